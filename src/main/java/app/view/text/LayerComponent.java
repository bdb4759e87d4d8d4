package app.view.text;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import app.render.effect2.SceneNode;

/**
 * LayerComponent is a component that belongs to a specific layer.
 */
public abstract class LayerComponent {
    /**
     * Uses the runtime subclass name, not LayerComponent.
     */
    protected final String tag = this.getClass().getSimpleName();
    private LayerContainer layer;

    /**
     * Attaches the component to the layer.
     *
     * @param layer the layer to attach
     * @throws IllegalStateException if already attached to a layer
     */
    public final void attachLayer(LayerContainer layer) {
        if (this.layer != null) {
            throw new IllegalStateException("has attached to " + this.layer +
                    ", can't attach to " + layer);
        }
        this.layer = layer;
    }

    /**
     * Detaching an unattached component throws, so each detach must pair with one attach.
     */
    public final void detachLayer() {
        if (layer == null) {
            throw new IllegalStateException("no layer attached to.");
        }
        this.layer = null;
    }

    /**
     * @return layer which this component belongs to, or null if none.
     */
    protected LayerContainer getLayer() {
        return layer;
    }

    /**
     * Does nothing while unattached; otherwise marks the owning layer's cache dirty so it
     * re-renders.
     */
    public final void invalidateLayer() {
        SceneNode layer = getLayer();
        if (layer != null) {
            layer.markCacheDirty();
        }
    }

    /**
     * Containers call this after detaching a component and when releasing their own resources.
     */
    public abstract void release(@NonNull FramebufferPool renderer);
}
