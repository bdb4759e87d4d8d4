/*
 * Renders one layout and then passes it through an ordered chain of child renderers. drawToCache
 * draws the layout into a cleared pooled framebuffer. Each non-ignored child then reads the
 * previous buffer's texture into a new one, and the last active child writes into dest. With no
 * active children, the layout draws straight into dest. The layout, effect and children are
 * attached to this group through LayerComponent, and replacing the layout or effect detaches and
 * releases the old one first.
 */
package app.view.text;

import android.graphics.Color;

import androidx.annotation.NonNull;

import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import app.render.pool.FramebufferPool;
import app.render.effect2.SceneItem;
import render.ignorable.IgnorableRenderer;
import app.render.effect.RenderEffect;
import app.render.video.EffectRenderer;
import app.util.function.Preconditions;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * DrawGroup combines a layout with multiple child renderers to draw contents.
 * It's mainly used to composite a text layer.
 */
public class DrawGroup extends SceneItem implements LayerContainer {
    private final List<IgnorableRenderer> children;
    /**
     * Must be non-null when drawing; drawToCache checks it, and the constructor sets it through
     * setLayout.
     */
    private EffectRenderer layout;
    private RenderEffect effect;

    public DrawGroup(@NonNull FramebufferPool renderer, @NonNull EffectRenderer layout) {
        super(renderer);
        children = new LinkedList<>();
        setLayout(layout);
    }

    /**
     * Detaches the current effect, calls its release with this group's renderer and clears the field.
     * Returns the previous effect, or null if there was none.
     */
    private RenderEffect detachEffect() {
        RenderEffect old = effect;
        if (old != null) {
            old.detachLayer();
            old.release(renderer);
            effect = null;
        }
        return old;
    }

    /**
     * Same order as detachEffect, so a missing layout is skipped rather than hitting detachLayer's
     * no-layer exception.
     */
    private void detachLayout() {
        LayerComponent old = layout;
        if (old != null) {
            old.detachLayer();
            old.release(renderer);
            layout = null;
        }
    }

    @Override
    public RenderEffect getEffect() {
        return this.effect;
    }

    @Override
    public EffectRenderer getLayout() {
        return this.layout;
    }

    @Override
    public void addChild(int index, @NonNull IgnorableRenderer renderer) {
        // Attaching first makes a renderer already owned by another layer throw before the list
        // changes.
        renderer.attachLayer(this);
        children.add(index, renderer);
        markCacheDirty();
    }

    @Override
    public List<IgnorableRenderer> getChildren() {
        return children;
    }

    @Override
    public void setLayout(EffectRenderer layout) {
        // The old layout is detached and released before the new one is attached; layout must be
        // non-null since attachLayer is called on it.
        detachLayout();
        layout.attachLayer(this);
        this.layout = layout;
        markCacheDirty();
    }

    @Override
    public RenderEffect setEffect(RenderEffect effect) {
        RenderEffect old = detachEffect();
        // A null effect only removes the current one; either way the parent is invalidated and the
        // released previous effect is returned.
        if (effect == null) {
            invalidateParent();
            return old;
        }
        effect.attachLayer(this);
        this.effect = effect;

        invalidateParent();
        return old;
    }

    @Override
    public void releaseResources() {
        // Layout, children and effect are released with this group's pool but stay attached.
        LayerComponent layout = this.layout;
        if (layout != null) {
            layout.release(renderer);
        }
        for (IgnorableRenderer child : children) {
            child.release(renderer);
        }
        LayerComponent effect = this.effect;
        if (effect != null) {
            effect.release(renderer);
        }
        super.releaseResources();
    }

    @Override
    protected void drawToCache(@NonNull FramebufferPool renderer, @NonNull Framebuffer2 dest) {
        Preconditions.checkState(() -> layout != null);
        FramebufferPool pool = renderer;
        int width = dest.getWidth();
        int height = dest.getHeight();

        // Counting first tells the loop which active child is last and must write into dest.
        int activeCount = 0;
        for (IgnorableRenderer child : children) {
            if (!child.isIgnored()) {
                activeCount++;
            }
        }

        // Example with children [A ignored, B, C]: activeCount is 2, the layout draws into fb0, B
        // reads fb0 into fb1 and fb0 is recycled, then C reads fb1 into dest and fb1 is recycled.
        if (activeCount != 0) {
            // Since the frame buffer might be reused with garbage data inside, we clear it up.
            Framebuffer fb = pool.obtainFramebuffer(1, width, height);
            fb.bind();
            GlHelper.clear(Color.TRANSPARENT);
            fb.unbind();

            // This group's locked, disabled and opacity state reach the layout on both paths.
            layout.render(renderer, fb, isLocked(), isDisabled(), getOpacity());
            int cursor = children.size();
            int processed = 0;
            for (int i = 0; i < cursor; i++) {
                // Stops once every active child has run, skipping trailing ignored ones.
                if (processed >= activeCount) {
                    break;
                }

                IgnorableRenderer child = children.get(i);
                if (!child.isIgnored()) {
                    if (processed == activeCount - 1) {
                        child.render(renderer, dest, fb.getTexture());
                        pool.recycleFramebuffer(fb);
                    } else {
                        Framebuffer fb2 = pool.obtainFramebuffer(1, width, height);
                        fb2.bind();
                        GlHelper.clear(Color.TRANSPARENT);
                        fb2.unbind();
                        child.render(renderer, fb2, fb.getTexture());
                        pool.recycleFramebuffer(fb);
                        fb = fb2;
                    }
                    processed++;
                }
            }
        } else {
            layout.render(renderer, dest, isLocked(), isDisabled(), getOpacity());
        }
    }

    /**
     * drainChildren removes all children of the group
     * and returns them.
     */
    public List<IgnorableRenderer> drainChildren() {
        // Children are removed without detachLayer or release, so they still report this group as
        // their layer.
        List<IgnorableRenderer> allChildren = new ArrayList<>(children);
        children.clear();
        return allChildren;
    }

    /**
     * removeChild removes child of the group.
     *
     * @param renderer a child to be removed
     */
    public void removeChild(@NonNull IgnorableRenderer renderer) {
        renderer.detachLayer();
        renderer.release(this.renderer);
        children.remove(renderer);

        markCacheDirty();
    }

    @Override
    public void append(IgnorableRenderer renderer) {
        LayerHelper.appendChild(this, renderer);
    }
}
