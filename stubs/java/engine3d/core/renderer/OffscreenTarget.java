/*
 * Stand-in for the 3D engine's render target (engine3d.core, a fork of Rajawali that no registry
 * serves): a GL framebuffer with an RGBA colour texture and a depth buffer, created once the target
 * is attached to a renderer (on its GL thread) and rebuilt on resize.
 */
package engine3d.core.renderer;

import android.opengl.GLES20;

import engine3d.core.material.texture.BaseTexture;

public class OffscreenTarget {

    /** The colour texture of a target; it lives and dies with the target. */
    public static class TargetTexture extends BaseTexture {
        TargetTexture(String name) {
            super(Type.RENDER_TARGET, name);
        }

        @Override
        protected void add() {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        @Override
        protected void remove() {
            if (textureId > 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            textureId = -1;
        }

        @Override
        protected void replace() {
            remove();
            add();
        }

        @Override
        public BaseTexture clone() {
            TargetTexture copy = new TargetTexture(textureName);
            copy.setWidth(width);
            copy.setHeight(height);
            copy.setTextureId(textureId);
            return copy;
        }
    }

    private final TargetTexture texture;
    private int width;
    private int height;
    private int framebufferId;
    private int depthBufferId;
    private BaseRenderer renderer;

    public OffscreenTarget(String name, int width, int height) {
        this.width = width;
        this.height = height;
        this.texture = new TargetTexture(name + "-texture");
    }

    public BaseTexture getTexture() {
        return texture;
    }

    public void attach(BaseRenderer renderer) {
        this.renderer = renderer;
        create();
    }

    /**
     * Rebuilds the buffers at the new size; nothing happens when the size is unchanged.
     */
    public void resize(int width, int height) {
        if (width == this.width && height == this.height && framebufferId != 0) {
            return;
        }
        this.width = width;
        this.height = height;
        if (renderer != null) {
            destroy();
            create();
        }
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        destroy();
        renderer = null;
    }

    private void create() {
        texture.setWidth(width);
        texture.setHeight(height);
        texture.add();
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glGenRenderbuffers(1, ids, 0);
        depthBufferId = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, depthBufferId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

    private void destroy() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = 0;
        }
        if (depthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
            depthBufferId = 0;
        }
        texture.remove();
    }
}
