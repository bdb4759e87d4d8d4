/*
 * Draws an EffectGroup's content and then passes it through an ordered chain of child renderers,
 * with an optional render effect attached alongside. drawOverlay clears a target and lets the base
 * class draw into it. When the child at cursor is a LayerContainer whose effect exists and is not
 * ready, that effect renders instead. On the last cursor step with active children, the result is
 * fed through each non-ignored child in turn. Children and the effect stay attached to this layer
 * while held and are released with this group's pool.
 */
package app.view.text;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;

import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import app.render.effect2.DebugFlags;
import app.render.effect2.EffectGroup;
import app.view.scene.MergeRenderNode;
import app.render.effect2.SceneNode;
import render.ignorable.IgnorableRenderer;
import app.render.effect.RenderEffect;
import app.render.video.EffectRenderer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * CompositeLayer is a {@link EffectGroup} combined with
 * an optional render effect, similar to {@link DrawGroup},
 * you can also add child renderers to the group.
 */
public class CompositeLayer extends EffectGroup implements LayerContainer, MergeRenderNode {
    /**
     * Draw-order chain; each entry is attached to this layer while it is held here.
     */
    private final List<IgnorableRenderer> renderers;
    private RenderEffect effect;

    public CompositeLayer(@NonNull FramebufferPool renderer) {
        super(renderer);
        renderers = new LinkedList<>();
    }

    /**
     * Detach runs before release and the field is cleared last, so a second call sees null and
     * returns null instead of hitting detachLayer's no-layer exception.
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

    @Override
    public RenderEffect getEffect() {
        return this.effect;
    }

    /**
     * Returns a copy and empties the list without detaching or releasing the children, so each
     * still reports this layer and attachLayer on another layer would throw.
     */
    public List<IgnorableRenderer> drainChildren() {
        List<IgnorableRenderer> allChildren = new ArrayList<>(renderers);
        renderers.clear();
        return allChildren;
    }

    /**
     * Detaches and releases before removing, then marks the cache dirty so the next draw no longer
     * runs it.
     */
    public void removeChild(@NonNull IgnorableRenderer renderer) {
        renderer.detachLayer();
        renderer.release(this.renderer);
        renderers.remove(renderer);

        markCacheDirty();
    }

    @Override
    public void addChild(int index, @NonNull IgnorableRenderer renderer) {
        // Attaching first means a renderer already in another layer throws before the list
        // changes.
        renderer.attachLayer(this);
        renderers.add(index, renderer);
        markCacheDirty();
    }

    @Override
    public List<IgnorableRenderer> getChildren() {
        return renderers;
    }

    @Override
    public void setLayout(EffectRenderer layout) {
        // This layer has no layout: setLayout always throws and getLayout returns null.
        throw new UnsupportedOperationException();
    }

    @Override
    public RenderEffect setEffect(RenderEffect effect) {
        // The returned effect is already detached and released; the new one must be non-null
        // because attachLayer is called on it.
        RenderEffect old = detachEffect();
        effect.attachLayer(this);
        this.effect = effect;

        invalidateParent();
        return old;
    }

    @Override
    public void releaseResources() {
        for (IgnorableRenderer child : renderers) {
            child.release(renderer);
        }
        LayerComponent effect = this.effect;
        if (effect != null) {
            effect.release(renderer);
        }
        super.releaseResources();
    }

    @Override
    protected void drawOverlay(FramebufferPool renderer, Framebuffer2 dest, Texture baseTexture, Texture lutTexture, int cursor, int maxCursor) {
        long renderStartTime = 0L;
        if (DebugFlags.debugSpeed) {
            renderStartTime = System.currentTimeMillis();
        }
        SceneNode effectNode = getChildAt(cursor);

        int destWidth = dest.getWidth();
        int destHeight = dest.getHeight();

        // Counting active children up front tells the chain which one is last and must write into
        // dest.
        int activeChildren = 0;
        for (IgnorableRenderer child : renderers) {
            if (!child.isIgnored()) {
                activeChildren++;
            }
        }

        Framebuffer2 targetBuffer;
        // Only the final cursor step with active children uses a pooled intermediate buffer;
        // otherwise the group draws straight into dest.
        if (cursor == maxCursor && activeChildren > 0) {
            targetBuffer = renderer.obtainFramebuffer(1, destWidth, destHeight);
        } else {
            targetBuffer = dest;
        }

        // Pooled buffers may hold old pixels, so the target is cleared first.
        targetBuffer.bind();
        GlHelper.clear(Color.TRANSPARENT);
        targetBuffer.unbind();

        if (effectNode instanceof LayerContainer) {
            RenderEffect baseEffect = ((LayerContainer) effectNode).getEffect();
            if (baseEffect == null || baseEffect.isReady()) {
                super.drawOverlay(renderer, targetBuffer, baseTexture, lutTexture, cursor, maxCursor);
            } else {
                baseEffect.render(renderer,
                        targetBuffer,
                        baseTexture,
                        lutTexture);
            }
        } else {
            super.drawOverlay(renderer, targetBuffer, baseTexture, lutTexture, cursor, maxCursor);
        }

        // Each active child reads the previous buffer's texture, and that buffer is recycled right
        // after. Example with active children A, B, C: group into fb0, A from fb0 to fb1, B from
        // fb1 to fb2, C from fb2 to dest.
        if (cursor == maxCursor && activeChildren > 0) {
            // The cast holds because in this branch the target came from obtainFramebuffer.
            Framebuffer currentBuffer = (Framebuffer) targetBuffer;
            int index = renderers.size();
            int processed = 0;
            for (int i = 0; i < index; i++) {
                // Stops once all active children have run, so trailing ignored children are not
                // visited.
                if (processed >= activeChildren) {
                    break;
                }

                IgnorableRenderer child = renderers.get(i);
                if (!child.isIgnored()) {
                    if (processed == activeChildren - 1) {
                        child.render(renderer, dest, currentBuffer.getTexture());
                        renderer.recycleFramebuffer(currentBuffer);
                    } else {
                        Framebuffer fb2 = renderer.obtainFramebuffer(1, destWidth, destHeight);
                        fb2.bind();
                        GlHelper.clear(Color.TRANSPARENT);
                        fb2.unbind();
                        child.render(renderer, fb2, currentBuffer.getTexture());
                        renderer.recycleFramebuffer(currentBuffer);
                        currentBuffer = fb2;
                    }
                    processed++;
                }
            }
        }
        if (DebugFlags.debugSpeed) {
            long renderCost = System.currentTimeMillis() - renderStartTime;
            Log.e(this.logTag, "onMergeRender: " +
                    "debugRenderSpeed " + this.getDebugName() + " cost: " + renderCost);
        }
    }

    @Override
    public EffectRenderer getLayout() {
        return null;
    }

    @Override
    public void append(IgnorableRenderer renderer) {
        LayerHelper.appendChild(this, renderer);
    }
}
