/*
 * Base for per-layer passes that draw a source texture into a destination framebuffer and that
 * callers can skip when isIgnored returns true.
 */
package render.ignorable;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.view.text.LayerComponent;

public abstract class IgnorableRenderer extends LayerComponent {
    public boolean ignore = false;

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
        // When a layer is attached, every call marks its cache dirty, even if the flag did not
        // change.
        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    public abstract boolean isIgnored();

    @Override
    public String toString() {
        // Reports isIgnored rather than the field, since subclasses may combine the flag with
        // other state.
        return getClass().getSimpleName() + "{" +
                "ignore=" + isIgnored() +
                '}';
    }

    public abstract void render(@NonNull FramebufferPool pool,
                                @NonNull Framebuffer2 dst,
                                @NonNull Texture src);
}
