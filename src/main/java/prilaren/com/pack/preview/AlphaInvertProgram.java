/*
 * Compiles a small GLES 2.0 program that copies a texture while replacing each pixel's alpha with
 * one minus alpha, so an alpha of 0.25 becomes 0.75 and the color channels pass through unchanged.
 * The constructor builds the program and looks up its locations, so it must run with a GL context
 * current. draw then renders a four-vertex strip with blending on, and release deletes the
 * program.
 */
package prilaren.com.pack.preview;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import gl.GlHelper;
import prilaren.com.pack.opengl.filter.GlUtils;

public class AlphaInvertProgram {

    /**
     * -1 marks that no program exists, which release uses to skip a second delete.
     */
    private int program = -1;
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int textureLocation = -1;

    private static final String NO_ROTATION_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "   textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String ALPHA_INVERT_FRAGMENT_SHADER = " precision highp float;\n" +
            " precision mediump int;\n" +
            "\n" +
            " varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            "\n" +
            " void main() {\n" +
            "     vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     textureColor.a = 1.0 - textureColor.a;\n" +
            "     gl_FragColor = textureColor;\n }";

    public AlphaInvertProgram() {
        program = GlHelper.createProgram(NO_ROTATION_VERTEX_SHADER, ALPHA_INVERT_FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /**
     * Null buffers fall back to the shared GlUtils quad; each buffer is read as two floats per
     * vertex for four vertices.
     */
    public void draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoord) {
        if (vertexBuffer == null){
            vertexBuffer = GlUtils.VERTEX_BUFFER;
        }
        if (texCoord == null){
            texCoord = GlUtils.TEX_COORD_BUFFER;
        }

        GLES20.glUseProgram(program);
        // Blending is enabled but no blend function is set here, so the output mixes with the
        // target using whatever function is current; it is disabled after the draw regardless of
        // its earlier state.
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        // Rewinds the buffer because glVertexAttribPointer reads from its current position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);
        texCoord.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    public void release(){
        if (this.program == -1){
            return;
        }
        GLES20.glDeleteProgram(this.program);
        this.program = -1;
    }
}
