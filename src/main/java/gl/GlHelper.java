package gl;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Static GL helpers shared by the render code: clearing, program building, error checks, texture
 * limits, pixel readback and the default full-screen quad.
 */
public final class GlHelper {
    private static final String TAG = "GlHelper";

    /**
     * Flip modes handed to the format filter.
     */
    public static final int FLIP_NONE = 0;
    public static final int FLIP_HORIZONTAL = 1;
    public static final int FLIP_VERTICAL = 2;

    /**
     * Shared identity matrix; callers must not write into it.
     */
    public static final float[] IDENTITY_MATRIX = createIdentityMatrix();

    /**
     * Full-screen quad as a triangle strip: bottom left, bottom right, top left, top right.
     */
    public static final float[] DEFAULT_VERTEX_COORDS = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f,
    };

    /**
     * Texture coordinates matching DEFAULT_VERTEX_COORDS corner for corner.
     */
    public static final float[] DEFAULT_TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    /**
     * Used when no context is current to answer GL_MAX_TEXTURE_SIZE.
     */
    private static final int FALLBACK_MAX_TEXTURE_SIZE = 4096;
    private static int maxTextureSize;

    private GlHelper() {
    }

    /**
     * Clears the colour buffer of the bound framebuffer to an ARGB colour.
     */
    public static void clear(int color) {
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Writes an ARGB colour into out as r, g, b, a in 0..1.
     */
    public static void colorToVec4(float[] out, int color) {
        out[0] = Color.red(color) / 255f;
        out[1] = Color.green(color) / 255f;
        out[2] = Color.blue(color) / 255f;
        out[3] = Color.alpha(color) / 255f;
    }

    public static float[] createIdentityMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    /**
     * A direct, native-order buffer holding the values, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Selects texture unit GL_TEXTURE0 + unit.
     */
    public static void activateTexture(int unit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
    }

    /**
     * Compiles and links the two sources. Returns 0 when either stage fails; the log says why.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vs == 0) {
            return 0;
        }
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fs == 0) {
            GLES20.glDeleteShader(vs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "createProgram: glCreateProgram failed");
        } else {
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "createProgram: link failed " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // The linked program keeps what it needs; the shader objects are no longer used.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return program;
    }

    private static int loadShader(int type, String source) {
        if (source == null) {
            Log.e(TAG, "loadShader: no source for shader type " + type);
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            Log.e(TAG, "loadShader: glCreateShader failed " + type);
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "loadShader: compile failed " + type + " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Logs every pending GL error. Returns true if there was one.
     */
    public static boolean checkGlError(String op) {
        boolean hasError = false;
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
            hasError = true;
        }
        return hasError;
    }

    /**
     * Throws on a pending GL error; used by debug builds.
     */
    public static void assertNoGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IllegalStateException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Run before a draw: errors left by earlier calls are logged under the caller's stage, so
     * they are not blamed on this draw.
     */
    public static void prepareDraw(int stage) {
        checkGlError("before draw, stage " + stage);
    }

    /**
     * GL_MAX_TEXTURE_SIZE of the current context. With cached, the first answer is kept; without
     * a current context GL answers 0 and FALLBACK_MAX_TEXTURE_SIZE is used.
     */
    public static int getMaxTextureSize(boolean cached) {
        if (cached && maxTextureSize > 0) {
            return maxTextureSize;
        }
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        if (size[0] <= 0) {
            return FALLBACK_MAX_TEXTURE_SIZE;
        }
        maxTextureSize = size[0];
        return size[0];
    }

    /**
     * True for a positive size within the maximum texture size.
     */
    public static boolean isSizeSupported(int width, int height, boolean cached) {
        int max = getMaxTextureSize(cached);
        return width > 0 && height > 0 && width <= max && height <= max;
    }

    /**
     * Reads RGBA pixels of the bound framebuffer, bottom row first, as GL returns them.
     */
    public static ByteBuffer readRegion(int x, int y, int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        return buffer;
    }
}
