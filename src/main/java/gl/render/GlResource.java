package gl.render;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A GL texture name with its sampler settings and the framebuffer it is attached to. Subclasses
 * give the target and binding query.
 */
public abstract class GlResource implements GlObject {
    protected final String tag = getClass().getSimpleName();
    private int id;
    private TextureParams params;
    private Framebuffer framebuffer;

    /**
     * Generates the texture and applies the sampler settings, the defaults when params is null.
     * Throws if already initialized.
     */
    public boolean init(TextureParams params) {
        if (isInitialized()) {
            throw new IllegalStateException("has initialized");
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        if (ids[0] == 0) {
            Log.e(tag, "init: glGenTextures failed");
            return false;
        }
        id = ids[0];
        this.params = params != null ? params : new TextureParams();
        this.params.applyTo(this);
        return true;
    }

    @Override
    public boolean isInitialized() {
        return id != 0;
    }

    @Override
    public int id() {
        return id;
    }

    @Override
    public void bind() {
        GLES20.glBindTexture(getTarget(), id);
    }

    @Override
    public void unbind() {
        GLES20.glBindTexture(getTarget(), 0);
    }

    /**
     * Initializes with params when not yet initialized. An initialized texture matches when no
     * params are asked for or they are the ones it was made with.
     */
    @Override
    public boolean matchesSampler(TextureParams params) {
        if (!isInitialized()) {
            return init(params);
        }
        return params == null || params == this.params;
    }

    @Override
    public Framebuffer getFramebuffer() {
        return framebuffer;
    }

    @Override
    public void attachFramebuffer(Framebuffer framebuffer) {
        this.framebuffer = framebuffer;
    }

    /**
     * True while a valid framebuffer has this texture as its colour attachment.
     */
    @Override
    public boolean isFramebufferReady() {
        return framebuffer != null && framebuffer.isValid() && framebuffer.getTexture() == this;
    }

    /**
     * Deletes the texture; it can be initialized again afterwards.
     */
    @Override
    public void destroy() {
        if (!isInitialized()) {
            return;
        }
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
        id = 0;
        params = null;
        framebuffer = null;
        resetSize();
    }

    /**
     * Called when the storage is gone, after destroy or a failed allocation. Subclasses that track
     * a size clear it here.
     */
    protected void resetSize() {
    }

    @Override
    public String toString() {
        return tag + "{id=" + id + '}';
    }
}
