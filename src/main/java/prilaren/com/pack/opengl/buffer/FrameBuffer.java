package prilaren.com.pack.opengl.buffer;

import android.opengl.GLES20;

/**
 * One framebuffer object drawing into a ring of textures. setSize binds the next texture of the
 * ring at that size; flush unbinds and makes it the output. An output id stays unchanged for the
 * next count - 1 passes.
 */
public class FrameBuffer {
    private final int[] textures;
    private final int[] widths;
    private final int[] heights;
    private int framebufferId;
    private int next;
    private int current = -1;
    private int output = -1;

    public FrameBuffer() {
        this(1);
    }

    public FrameBuffer(int count) {
        textures = new int[count];
        widths = new int[count];
        heights = new int[count];
    }

    /**
     * Binds the framebuffer with the next texture of the ring attached, (re)allocated at
     * width x height when its size differs.
     */
    public void setSize(int width, int height) {
        if (framebufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
        }
        current = next;
        next = (next + 1) % textures.length;
        if (textures[current] == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textures[current] = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[current]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            widths[current] = 0;
            heights[current] = 0;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[current]);
        }
        if (widths[current] != width || heights[current] != height) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            widths[current] = width;
            heights[current] = height;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[current], 0);
    }

    /**
     * Unbinds the framebuffer; the texture drawn since setSize becomes the output.
     */
    public void flush() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (current != -1) {
            output = textures[current];
            current = -1;
        }
    }

    /**
     * The last output texture id, or -1 before the first flush.
     */
    public int getTexture() {
        return output;
    }

    public int flushAndGetTexture() {
        flush();
        return getTexture();
    }

    public void release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = 0;
        }
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != 0) {
                GLES20.glDeleteTextures(1, new int[]{textures[i]}, 0);
                textures[i] = 0;
            }
        }
        next = 0;
        current = -1;
        output = -1;
    }
}
