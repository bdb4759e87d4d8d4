package prilaren.com.pack.opengl.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import gl.GlHelper;

/**
 * A single-texture filter program: it draws a texture over a quad given as vertex and texture
 * coordinate buffers. The vertex shader reads the attributes position and inputTextureCoordinate,
 * the fragment shader samples inputImageTexture. Subclasses add uniforms in onInit,
 * onInitialized and onDraw. All calls need the GL context current.
 */
public class GlProgram {
    /**
     * Copies the texture unchanged.
     */
    private static final String PASS_THROUGH_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    private static final String PASS_THROUGH_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String vertexShader;
    private final String fragmentShader;
    protected int programId;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    public GlProgram() {
        this(PASS_THROUGH_VERTEX_SHADER, PASS_THROUGH_FRAGMENT_SHADER);
    }

    public GlProgram(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program: onInit, then onInitialized.
     */
    public void init() {
        onInit();
        onInitialized();
    }

    /**
     * Compiles and links the program and looks up the standard locations.
     */
    public void onInit() {
        programId = GlHelper.createProgram(vertexShader, fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programId, "position");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        textureHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        initialized = true;
    }

    /**
     * Runs once the program exists; subclasses upload their initial uniforms here.
     */
    public void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getProgramId() {
        return programId;
    }

    public void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getWidth() {
        return outputWidth;
    }

    public int getHeight() {
        return outputHeight;
    }

    /**
     * Draws textureId (unit 0) into the bound framebuffer as a triangle strip of four vertices,
     * two floats each in both buffers; -1 leaves the texture unbound. Returns 1 when drawn, -1 when
     * the program is not initialized.
     */
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return -1;
        }
        GLES20.glUseProgram(programId);
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        if (textureId != TextureUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureHandle, 0);
        }
        onDraw();
        bindSecondTexture();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    /**
     * Runs with the program in use and the input bound, right before the quad is drawn.
     */
    protected void onDraw() {
    }

    /**
     * Two-input subclasses bind their second texture here, after onDraw.
     */
    protected void bindSecondTexture() {
    }

    // The setters below use the program and upload at once.

    protected void setInt(int location, int value) {
        GLES20.glUseProgram(programId);
        GLES20.glUniform1i(location, value);
    }

    protected void setFloat(int location, float value) {
        GLES20.glUseProgram(programId);
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatArray(int location, float[] values) {
        GLES20.glUseProgram(programId);
        GLES20.glUniform1fv(location, values.length, values, 0);
    }

    protected void setVec2(int location, float[] values) {
        GLES20.glUseProgram(programId);
        GLES20.glUniform2fv(location, 1, values, 0);
    }

    protected void setVec3(int location, float[] values) {
        GLES20.glUseProgram(programId);
        GLES20.glUniform3fv(location, 1, values, 0);
    }

    protected void setMatrix4(int location, float[] matrix) {
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }
}
