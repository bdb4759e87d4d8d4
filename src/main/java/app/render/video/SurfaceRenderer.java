/*
 * Builds an external OES texture, a SurfaceTexture that feeds it, a Surface wrapping that, and an
 * anti-aliasing filter for subclasses that draw from such a surface. init can be called repeatedly
 * and tears everything down if any step fails. release frees the same set.
 */
package app.render.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.render.filter.AntiAliasFilter;
import app.render.pool.FramebufferPool;
import gl.render.OesTexture;

abstract class SurfaceRenderer extends EffectRenderer {
    protected final OesTexture texture = new OesTexture();
    protected final AntiAliasFilter shader = new AntiAliasFilter();

    protected SurfaceTexture surfaceTexture;
    protected Surface surface;

    @Override
    public void release(@NonNull FramebufferPool pool) {
        releaseResources();
    }

    protected final boolean init() {
        // An initialized texture means setup has already completed.
        if (texture.isInitialized()) {
            return true;
        }

        if (!texture.init(null)) {
            releaseResources();
            return false;
        }

        if (!shader.ensureInitialized()) {
            releaseResources();
            return false;
        }

        // The surface objects are created only after both GL steps have succeeded.
        surfaceTexture = new SurfaceTexture(texture.id());
        surface = new Surface(surfaceTexture);

        return true;
    }

    protected final void releaseResources() {
        shader.destroy();
        // Nulled after release so that a repeated teardown skips them.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        texture.destroy();
    }
}
