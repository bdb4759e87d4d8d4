/*
 * Draws a before and after split over the full-screen quad, using vertically flipped coordinates
 * suited to textures uploaded from bitmaps. draw(int, int) builds the program on first call,
 * stores the second id and then runs GlProgram.draw. That call uploads ratio in onDraw and puts
 * the second texture on unit 1 in bindSecondTexture.
 */
package prilaren.com.pack.opengl.filter;

import android.opengl.GLES20;

/**
 * Shows two bitmap textures side by side: the first left of the split at ratio (0..1 of the
 * width), the second right of it.
 */
public class CompareFilter extends GlProgram {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * The split tests s, which the vertical flip leaves running from 0 at the left to 1 at the
     * right, so ratio 0.3 shows the first image in the left 30 percent.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp float ratio;\n" +
            "void main()\n" +
            "{\n" +
            "    if (textureCoordinate.x < ratio) {\n" +
            "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    } else {\n" +
            "        gl_FragColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    }\n" +
            "}";

    private float ratio = 0.5f;
    /**
     * Only bindSecondTexture binds this; the base draw knows nothing of it.
     */
    private int secondTextureId = -1;

    public CompareFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Draws both textures into the bound framebuffer, building the program on first use.
     */
    public void draw(int firstTextureId, int secondTextureId) {
        if (!isInitialized()) {
            init();
        }
        // Stored before drawing because the base draw calls bindSecondTexture, which reads this
        // field.
        this.secondTextureId = secondTextureId;
        draw(firstTextureId, GlUtils.VERTEX_BUFFER, GlUtils.FLIP_TEX_COORD_BUFFER);
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgramId(), "ratio"), ratio);
    }

    @Override
    protected void bindSecondTexture() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Unit 1 leaves the first texture, which the base draw binds on unit 0, in place.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTextureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2"), 1);
    }
}
