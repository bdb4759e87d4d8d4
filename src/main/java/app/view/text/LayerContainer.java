package app.view.text;

import app.render.effect2.SceneNode;
import render.ignorable.IgnorableRenderer;
import app.render.effect.RenderEffect;
import app.render.video.EffectRenderer;

import java.util.List;

/**
 * LayerContainer is an interface that provides an extensible way
 * to insert new components to the target node. The components must
 * extend {@link LayerComponent}.
 */
public interface LayerContainer extends SceneNode {
    /**
     * May be null when no effect is attached.
     */
    RenderEffect getEffect();

    /**
     * May be null; CompositeLayer always returns null.
     */
    EffectRenderer getLayout();

    void addChild(int index, IgnorableRenderer renderer);

    List<IgnorableRenderer> getChildren();

    /**
     * Implementations may throw UnsupportedOperationException, as CompositeLayer does.
     */
    void setLayout(EffectRenderer layout);

    /**
     * Returns the previously attached effect, or null if none.
     */
    RenderEffect setEffect(RenderEffect effect);

    void append(IgnorableRenderer renderer);
}
