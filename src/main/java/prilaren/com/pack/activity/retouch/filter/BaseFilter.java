/*
 * Base class for single-pass OpenGL ES 2.0 filters that draw one textured quad with one shader
 * program. A subclass passes a fragment shader to init, which links it with the shared vertex
 * shader and then calls findLocations to cache attribute and uniform locations. drawFrame and
 * drawFrameWithExtras make the program current, attach both coordinate buffers and both matrices,
 * and call the hooks for subclass uniforms and extra textures. They then draw, unbind, and call
 * onAfterDraw. destroy deletes the program and puts the handle back to -1.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

import gl.GlHelper;
import prilaren.com.pack.App;

public class BaseFilter {

    /**
     * GL program handle. -1 means it has not been created yet or was already destroyed, and
     * destroy uses this as its guard.
     */
    protected int program = -1;
    /**
     * drawFrame reads this as two floats per vertex. setVertexBuffer replaces it as a whole.
     */
    protected FloatBuffer vertexBuffer = GlHelper.createFloatBuffer(GlHelper.DEFAULT_VERTEX_COORDS);
    protected FloatBuffer texCoordBuffer = GlHelper.createFloatBuffer(GlHelper.DEFAULT_TEXTURE_COORDS);
    public int positionLocation;
    public int texCoordLocation;
    public int textureLocation;

    /**
     * Both matrices start as the GlHelper.IDENTITY_MATRIX array reference itself. They are
     * uploaded as 4x4 uniforms on every draw.
     */
    protected float[] vertexMatrix = GlHelper.IDENTITY_MATRIX;
    protected float[] textureMatrix = GlHelper.IDENTITY_MATRIX;

    /**
     * Vertex shader source, loaded once when the class is initialized and linked into every
     * program that init builds.
     */
    static public String vertexShader = ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.base_vs);

    static {
        ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.base_fs);
    }

    // vertex shader uniforms
    public int vertexMatrixLocation;
    public int textureMatrixLocation;

    /**
     * Pairs fs with the shared vertexShader. Subclass constructors call this, so the program
     * exists as soon as the object does.
     */
    public void init(String fs) {
        initProgram(vertexShader, fs);
    }

    /**
     * findLocations must run after linking, since every location is queried from this handle.
     */
    public void initProgram(String vs, String fs) {
        program = GlHelper.createProgram(vs, fs);
        findLocations();
    }

    public void render(int inputTexture) {
        drawFrame(inputTexture, -1);
    }

    public void drawFrame(int inputTexture, int inputTexture2) {
        // The program is made current first because glUniform calls only affect the program in
        // use, including those the hooks make through setFloat and setVec2.
        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);

        // This hook runs after the matrices are uploaded and before the textures are bound, so
        // subclasses set their own uniforms here.
        onBeforeDraw();
        // -1 skips binding unit 0, which leaves the unit with whatever it already holds.
        if (inputTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        // Only a real second texture reaches the hook, and every shown override binds it to unit
        // 1.
        if (inputTexture2 != -1) {
            onBindExtraTexture(inputTexture2);
        }

        // Four vertices drawn as a triangle strip form one quad from the first four coordinate
        // pairs.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        // Clears the 2D binding on the active texture unit only, which is the unit last selected
        // above.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        onAfterDraw();

        GLES20.glUseProgram(0);
    }

    /**
     * Same sequence as drawFrame, but a third texture is handed to onBindExtraTexture2 when it is
     * not -1. MaskTexFilter needs this path to bind its mask.
     */
    public void drawFrameWithExtras(int inputTexture, int inputTexture2, int inputTexture3) {
        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);

        onBeforeDraw();
        if (inputTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
            GLES20.glUniform1i(textureLocation, 0);
        }

        if (inputTexture2 != -1) {
            onBindExtraTexture(inputTexture2);
        }

        if (inputTexture3 != -1) {
            onBindExtraTexture2(inputTexture3);
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        onAfterDraw();

        GLES20.glUseProgram(0);
    }

    /**
     * Subclass hook for the second input. It is called only when the draw call received a value
     * other than -1.
     */
    public void onBindExtraTexture(int texture) {
        // template method
    }

    public void onBindExtraTexture2(int texture) {
        // template method
    }

    public void onAfterDraw() {
        // template method
    }

    public void onBeforeDraw() {
        // template method
    }

    /**
     * A name the linked shader lacks yields -1, and a later glUniform call at -1 is ignored. Only
     * the missing input texture name gets logged.
     */
    public void findLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");

        textureMatrixLocation = GLES20.glGetUniformLocation(program, "textureMatrix");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "vertexMatrix");

        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        if (textureLocation < 0) {
            Log.e("BaseFilter", "initLoc: error textureLoc");
        }
        // Both matrices are reset to identity on every init, so any matrix assigned earlier is
        // replaced.
        vertexMatrix = textureMatrix = GlHelper.IDENTITY_MATRIX;
    }

    /**
     * The -1 sentinel means a second call deletes nothing.
     */
    public void destroy() {
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /**
     * The location is looked up on every call, and the call must run while this program is
     * current, which is why subclasses call it from onBeforeDraw. An unknown name only logs.
     */
    public void setFloat(String key, float value) {
        int loc = GLES20.glGetUniformLocation(program, key);
        if (loc < 0) {
            Log.e("BaseFilter", "setFloat: can't find loc: " + key + " " + this.toString());
        } else {
            GLES20.glUniform1f(loc, value);
        }
    }

    public void setVec2(String key, float v1, float v2) {
        int loc = GLES20.glGetUniformLocation(program, key);
        if (loc < 0) {
            Log.e("BaseFilter", "setFloat2: can't find loc: " + key + " " + this.toString());
        } else {
            GLES20.glUniform2f(loc, v1, v2);
        }
    }

    /********************************************************/
    /******************	Getter Setter	 ******************/
    /********************************************************/
    public void setVertexMatrix(float[] vertexMatrix) {
        // Only a 16-float array, a 4x4 matrix for glUniformMatrix4fv, is stored. Any other length
        // logs and keeps the previous matrix.
        if (vertexMatrix.length == 16)
            this.vertexMatrix = vertexMatrix;
        else
            Log.e("BaseFilter", "setVertexMatrix: length error");
    }

    /**
     * drawFrame reads two floats for each of four vertices, so coords is expected to hold eight
     * floats.
     */
    public void setVertexBuffer(float[] coords) {
        vertexBuffer = GlHelper.createFloatBuffer(coords);
    }
}
