/*
 * Base for layer components that draw a whole frame into a destination framebuffer with optional
 * flips and opacity, and take a detail level through setLevel.
 */
package app.render.video;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import app.view.text.LayerComponent;

public abstract class EffectRenderer extends LayerComponent {
    /**
     * Defaults to true; AsyncRenderer passes it to acquireTexture to decide whether to wait for
     * the exact target level.
     */
    private boolean strictWait = true;

    public boolean isStrictWait() {
        return strictWait;
    }

    public abstract void setLevel(int level);

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
                "strictWaitTargetAreaDecoded=" + strictWait +
                '}';
    }

    public abstract void render(@NonNull FramebufferPool pool,
                                @NonNull Framebuffer2 dst,
                                boolean flipX,
                                boolean flipY,
                                float opacity);
}
