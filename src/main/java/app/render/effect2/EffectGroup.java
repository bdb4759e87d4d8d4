/*
 * Composites an ordered list of child scene nodes into this group's render cache and keeps that
 * list. Every method that changes membership sets or clears the child's parent link and marks the
 * cache dirty, so the next drawToCache pass rebuilds it. drawToCache first refreshes stale child
 * caches. It then draws each visible child through drawLayer and stacks them in list order with
 * drawOverlay, using framebuffers borrowed from the shared FramebufferPool and returned to it once
 * used. Group lock, disable and opacity settings, and child mirroring in the single-child case,
 * add a full-size intermediate framebuffer before the target.
 */
package app.render.effect2;

import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import gl.GlHelper;
import app.render.filter.MotionBlurFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.util.AspectUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.SizeF2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectGroup extends SceneItem implements SceneGroup {

    /**
     * Draw order: index 0 is drawn first and ends up beneath every later child.
     */
    private final List<SceneNode> children = new ArrayList<>();

    /**
     * Stacks two full-canvas layers with source-over blending in drawOverlay.
     */
    private final OpacityOverlayFilter opacityFilter = new OpacityOverlayFilter();
    /**
     * Runs the blur pass in drawLayer for selected children whose scale lies strictly between 0
     * and 1.
     */
    private final MotionBlurFilter blendFilter = new MotionBlurFilter();
    /**
     * Scratch area and size objects are reused across draws to avoid allocating per frame; they
     * carry nothing between calls.
     */
    private final AreaF tempArea = new AreaF();
    private final SizeF2 tempSize = new SizeF2(0f, 0f);

    public EffectGroup(@NonNull FramebufferPool pool) {
        super(pool);
    }

    @Override
    public void releaseResources() {
        // Children release their resources before this group releases its own and its compositing
        // filters.
        forEachChild(SceneNode::releaseResources);
        super.releaseResources();
        opacityFilter.destroy();
        blendFilter.destroy();
    }

    @Override
    public void addChild(SceneNode child) {
        // If the child is already last, nothing changes. Otherwise it is detached from this group
        // if present and appended, so a child still held by another group makes addChildAt throw.
        replaceChildAt(getChildCount() - 1, child);
    }

    @Override
    public int indexOf(SceneNode child) {
        return children.indexOf(child);
    }

    public void replaceChildAt(int index, SceneNode child) {
        // On an empty list getChildAt is skipped. Otherwise the index is only compared against,
        // and any child not already at it is appended at the end.
        if (getChildCount() <= 0 || getChildAt(index) != child) {
            detachChild(child);
            appendChild(child);
        }
    }

    @Override
    public final void appendChild(SceneNode child) {
        // Appends the child at the end through addChildAt.
        addChildAt(children.size(), child);
    }

    @Override
    public final boolean detachChild(SceneNode child) {
        if (child == null) throw new IllegalArgumentException("child->null");
        // Detaches the child when present, clears its parent and dirties the cache. It returns
        // false if the child was absent.
        boolean remove = children.remove(child);
        if (remove) {
            child.setParent(null);
            markCacheDirty();
        }
        return remove;
    }

    @Override
    public boolean swapChildren(SceneNode first, SceneNode second) {
        // target and source hold the list positions of first and second, with -1 meaning not yet
        // found.
        int target = -1;
        int source = -1;

        for (int i = 0, size = children.size(); i < size; i++) {
            SceneNode node = children.get(i);
            // Because of the else-if, one node passed as both arguments fills only target, so the
            // call returns false.
            if (first == node) {
                target = i;
            } else if (second == node) {
                source = i;
            }
            // Scanning stops as soon as both positions are known.
            if (target != -1 && source != -1) {
                break;
            }
        }

        if (target != -1 && source != -1) {
            Collections.swap(children, target, source);
            markCacheDirty();
            return true;
        }

        return false;
    }

    @Override
    public final SceneNode getChildAt(int index) {
        // Out-of-range indices yield null instead of throwing.
        if (index < 0 || index >= children.size()) return null;
        return children.get(index);
    }

    @Override
    public final int getChildCount() {
        return children.size();
    }

    @Override
    public final void addChildAt(int index, SceneNode child) {
        int size = children.size();
        // index may equal size, which appends at the end.
        if (child == null || index < 0 || index > size) {
            throw new IllegalArgumentException("child->" + child + " index->" + index + " nChild->" + size);
        }
        // A node can belong to only one parent and must be detached before it is added here.
        if (child.getParent() != null) {
            throw new IllegalStateException("child parent->" + child.getParent());
        }
        children.add(index, child);
        child.setParent(this);
        markCacheDirty();
    }

    public final void forEachChild(@NonNull Consumer<SceneNode> consumer) {
        for (SceneNode child : children) {
            consumer.accept(child);
        }
    }

    public List<SceneNode> getChildNodes() {
        // Returns the live backing list, so changes made through it skip the parent links and
        // cache dirtying done by the methods above.
        return children;
    }

    public final SceneNode removeChildAt(int index) {
        int size = children.size();
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("index->" + index + " nChild->" + size);
        }
        SceneNode child = children.remove(index);
        if (child != null) {
            child.setParent(null);
            markCacheDirty();
        }
        return child;
    }

    /**
     * Renders all visible children into target, scaled from group coordinates to target pixels.
     */
    @Override
    protected final void drawToCache(@NonNull FramebufferPool pool, @NonNull Framebuffer2 target) {
        float tCx;
        int i;
        SceneNode child;

        // nVisible counts children that are visible with positive width and height, and firstIndex
        // and lastIndex bracket them so later passes skip hidden children at either end.
        int nChild = children.size();
        int nVisible = 0;
        int firstIndex, lastIndex;
        firstIndex = lastIndex = -1;

        long renderChildrenTime = DebugFlags.debugSpeed ? System.currentTimeMillis() : 0;
        // Stale child caches are refreshed before any compositing, since drawLayer reads each
        // child's render cache texture.
        for (i = 0; i < nChild; i++) {
            child = children.get(i);
            if (child.isVisible() && child.getWidth() > 0 && child.getHeight() > 0) {
                if (!child.isRenderCacheValid()) {
                    child.renderAtCache();
                }
                nVisible++;
                if (firstIndex == -1) {
                    firstIndex = i;
                }
                lastIndex = i;
            }
        }
        if (DebugFlags.debugSpeed)
            Log.e(logTag, "onRender: debugRenderSpeed " + getDebugName() + " renderChildren cost:" + (System.currentTimeMillis() - renderChildrenTime));

        //目标画布与当前效果内的缩放比
        float scale;
        int targetCanvasW = target.getWidth(), targetCanvasH = target.getHeight();
        float sRatio = (targetCanvasW * 1f / targetCanvasH);
        // A landscape target maps by width, any other by height. A 1920x1080 target over a group
        // 960 wide gives scale 2, and a 1080x1920 target over a group 960 high also gives 2.
        if (sRatio > 1) {
            scale = targetCanvasW * 1f / getWidth();
        } else {
            scale = targetCanvasH * 1f / getHeight();
        }

        // With nothing visible the target is still cleared, so an old cache image cannot remain.
        if (nVisible == 0) {
            target.bind();
            GlHelper.clear(Color.TRANSPARENT);
            target.unbind();
        } else if (nVisible == 1) {
            child = children.get(firstIndex);
            setArea(tempArea, child);
            tempArea.scale(scale, scale, 0, 0);
            // The anchor becomes a fraction of the child's width applied to the scaled area.
            // Anchor 50 on a 200-wide child gives 0.25, so an area at x 100, 400 wide, pivots at
            // 100 + 100 = 200.
            tCx = tempArea.x() + tempArea.w() * (child.getAnchorX() / child.getWidth());
            // In these cases the child is drawn at full opacity into a temporary full-size buffer,
            // and the group opacity is applied when that buffer is copied. Otherwise the child
            // goes straight to target with the group opacity.
            final boolean hasAdvanced = isLocked() || isDisabled() || child.isMirrorX() || child.isMirrorY();
            if (hasAdvanced) {
                //需要先绘制到临时画布上，再绘制到目标画布上
                Framebuffer tempFb = pool.obtainFramebuffer(1, target.getWidth(), target.getHeight());
                tempFb.bind();
                GlHelper.clear(Color.TRANSPARENT);
                tempFb.unbind();
                try {
                    drawLayer(pool, tempFb, child, tempArea, tCx, tempArea.y() + tempArea.h() * (child.getAnchorY() / child.getHeight()), child.isMirrorX(), child.isMirrorY(), 1f);
                    renderAtPosition(target, tempFb.getTexture(), 0, 0, target.getWidth(), target.getHeight(), 0f, target.getWidth() / 2f, target.getHeight() / 2f, 0, 0, isLocked(), isDisabled(), getOpacity(), false, 0);
                } finally {
                    pool.recycleFramebuffer(tempFb);
                }
            } else {
                drawLayer(pool, target, child, tempArea, tCx, tempArea.y() + tempArea.h() * (child.getAnchorY() / child.getHeight()), false, false, getOpacity());
            }
        } else {
            targetCanvasW = target.getWidth();
            targetCanvasH = target.getHeight();

            // tempA holds the running composite, starting with the first visible child drawn at
            // full opacity.
            child = children.get(firstIndex);
            setArea(tempArea, child);
            tempArea.scale(scale, scale, 0, 0);
            Framebuffer tempA = pool.obtainFramebuffer(1, targetCanvasW, targetCanvasH);
            tempA.bind();
            GlHelper.clear(Color.TRANSPARENT);
            tempA.unbind();
            float tempAAnchorX = child.getAnchorX() / child.getWidth();
            float tempAAnchorY = child.getAnchorY() / child.getHeight();
            drawLayer(pool, tempA, child, tempArea, tempArea.x() + tempArea.w() * tempAAnchorX, tempArea.y() + tempArea.h() * tempAAnchorY, child.isMirrorX(), child.isMirrorY(), 1f);
            Framebuffer tempB;
            float tempBAnchorX, tempBAnchorY;

            for (i = firstIndex + 1; i <= lastIndex; i++) {
                child = children.get(i);
                // Visibility is checked again because hidden children can lie between the first
                // and last visible ones.
                if (child.isVisible() && !(child.getWidth() <= 0) && !(child.getHeight() <= 0)) {
                    setArea(tempArea, child);
                    tempArea.scale(scale, scale, 0, 0);
                    tempB = pool.obtainFramebuffer(1, targetCanvasW, targetCanvasH);
                    tempB.bind();
                    GlHelper.clear(Color.TRANSPARENT);
                    tempB.unbind();

                    tempBAnchorX = child.getAnchorX() / child.getWidth();
                    tempBAnchorY = child.getAnchorY() / child.getHeight();
                    drawLayer(pool, tempB, child, tempArea, tempArea.x() + tempArea.w() * tempBAnchorX, tempArea.y() + tempArea.h() * tempBAnchorY, child.isMirrorX(), child.isMirrorY(), 1f);

                    // Group lock, disable or non-unit opacity is applied only once, to the final
                    // composite, through an extra framebuffer.
                    final boolean hasAdvanced = isLocked() || isDisabled() || !AspectUtil.FloatUtils.isEqual(getOpacity(), 1f);
                    // At the last visible child the composite is written to target, directly or
                    // through overlay, and both layer buffers go back to the pool.
                    if (i == lastIndex) {
                        if (hasAdvanced) {
                            Framebuffer overlay = pool.obtainFramebuffer(1, target.getWidth(), target.getHeight());
                            try {
                                overlay.bind();
                                GlHelper.clear(Color.TRANSPARENT);
                                overlay.unbind();
                                drawOverlay(pool, overlay, tempA.getTexture(), tempB.getTexture(), i, lastIndex);
                                renderAtPosition(target, overlay.getTexture(), 0, 0, target.getWidth(), target.getHeight(), 0f, target.getWidth() / 2f, target.getHeight() / 2f, 0, 0, isLocked(), isDisabled(), getOpacity(), false, 0);
                            } finally {
                                pool.recycleFramebuffer(overlay);
                            }
                        } else {
                            drawOverlay(pool, target, tempA.getTexture(), tempB.getTexture(), i, lastIndex);
                        }
                        pool.recycleFramebuffer(tempA);
                        pool.recycleFramebuffer(tempB);
                    } else {
                        // For earlier children the pair is merged into a fresh buffer that becomes
                        // the new tempA. With visible children A, B and C the result is C over (B
                        // over A).
                        Framebuffer dst = pool.obtainFramebuffer(1, targetCanvasW, targetCanvasH);
                        dst.bind();
                        GlHelper.clear(Color.TRANSPARENT);
                        dst.unbind();

                        drawOverlay(pool, dst, tempA.getTexture(), tempB.getTexture(), i, lastIndex);
                        pool.recycleFramebuffer(tempA);
                        pool.recycleFramebuffer(tempB);
                        tempA = dst;
                    }
                }
            }
        }
    }

    /**
     * Fills outAreaF with the child's unscaled size and position and puts the child's getScaleX()
     * value into the area's r field, which drawLayer passes as the r argument of renderAtPosition.
     */
    private static void setArea(AreaF outAreaF, SceneNode child) {
        outAreaF.setSize(child.getWidth(), child.getHeight());
        outAreaF.setPos(child.getPosX(), child.getPosY());
        outAreaF.r(child.getScaleX());
    }

    /**
     * Draws overlayTexture over baseTexture across the whole of dst at full opacity.
     */
    protected void drawOverlay(FramebufferPool pool, Framebuffer2 dst, Texture baseTexture, Texture overlayTexture, int index, int lastIndex) {
        opacityFilter.ensureInitialized();
        opacityFilter.useProgram();
        opacityFilter.setOpacity(1f);
        opacityFilter.bindTexture("inputImageTexture", baseTexture);
        opacityFilter.bindTexture("inputImageTexture2", overlayTexture);
        opacityFilter.setViewport(0, 0, dst.getWidth(), dst.getHeight());
        opacityFilter.getQuad().fillFullScreen();
        opacityFilter.runWithState(dst);
        opacityFilter.unbindProgram();
    }

    /**
     * Draws source's render cache into dst inside area, pivoting at (px, py). When blur applies,
     * the layer first goes through a reduced-size blur pass.
     */
    private void drawLayer(FramebufferPool pool, Framebuffer2 dst, SceneNode source, AreaF area, float px, float py, boolean mirrorX, boolean mirrorY, float opacity) {
        float scale = source.getScale();
        // needBlend needs a selected child whose scale is above 0 and below 1, each by more than
        // 0.0001. A scale of 0.5 qualifies, while 1.0 and 0.00005 do not.
        boolean needBlend = source.isSelected() && (scale - 0 > 0.0001f) && (1f - scale > 0.0001f);

        // Returning here, before any framebuffer is obtained, keeps a missing cache from holding a
        // pool buffer.
        if (source.getRenderCache() == null) return;
        Texture tex = source.getRenderCache().getTexture();
        final Framebuffer2 target;
        // When blurring, the layer is drawn into a cleared pooled buffer the size of dst, which
        // becomes the blur input and is recycled afterwards.
        if (needBlend) {
            target = pool.obtainFramebuffer(1, dst.getWidth(), dst.getHeight());
            target.bind();
            GlHelper.clear(Color.TRANSPARENT);
            target.unbind();
        } else {
            target = dst;
        }
        //区域映射
        if (AspectUtil.FloatUtils.isEqual(source.getRotationZ(), 0f) && AspectUtil.FloatUtils.isEqual(source.getRotationY(), 0f)) {
            //没有旋转时直接渲染
            renderAtPosition(target, tex, area.x(), area.y(), area.w(), area.h(), area.r(), px, py, source.getRotationZ(), source.getRotationY(), mirrorX, mirrorY, opacity, source.isFlipY(), source.getBlendMode());
        } else {
            //否则先渲染到一张临时纹理中，再绘制
            Framebuffer fb = pool.obtainFramebuffer(1, dst.getWidth(), dst.getHeight());
            fb.bind();
            GlHelper.clear(Color.TRANSPARENT);
            fb.unbind();
            // Centres the area in fb. With fb 1080 wide and area 400 wide, prefixX is 340, and
            // copying at area.x() - 340 puts that centred content back at area.x().
            float prefixX = (fb.getWidth() - area.w()) / 2;
            float prefixY = (fb.getHeight() - area.h()) / 2;
            renderAtPosition(fb, tex, prefixX, prefixY, area.w(), area.h(), area.r(), px, py, source.getRotationZ(), source.getRotationY(), mirrorX, mirrorY, opacity, source.isFlipY(), source.getBlendMode());
            //将临时纹理中的内容拷贝到目标的矩形位置中
            renderAtPosition(target, fb.getTexture(), area.x() - prefixX, area.y() - prefixY, dst.getWidth(), dst.getHeight(), 0, dst.getWidth() / 2f, dst.getHeight() / 2f, 0, 0, false, false, 1f, false, source.getBlendMode());
            pool.recycleFramebuffer(fb);
        }
        if (needBlend) {
            // The blur runs at reduced resolution: about a third of dst's pixel count, rounded by
            // TextureSizes.roundToStep and fitted to dst's aspect ratio, with each side at least
            // 1.
            final int pixels = TextureSizes.roundToStep(dst.getWidth() * dst.getHeight() / 3);
            AspectUtil.fitSize(tempSize, pixels, dst.getWidth() * 1.0 / dst.getHeight());
            int w = Math.max(1, Math.round(tempSize.getWidth()));
            int h = Math.max(1, Math.round(tempSize.getHeight()));
            Framebuffer tmpA = pool.obtainFramebuffer(1, w, h);
            Framebuffer tmpB = pool.obtainFramebuffer(1, w, h);

            tmpA.bind();
            GlHelper.clear(Color.TRANSPARENT);
            tmpA.unbind();

            Framebuffer finalResult;
            {
                Texture t0, t1;

                // target is a pool buffer on this path, so the cast to Framebuffer holds. t0 is
                // the cleared tmpA and t1 is the freshly drawn layer.
                Framebuffer backup = (Framebuffer) target;
                t0 = tmpA.getTexture();
                t1 = backup.getTexture();
                if (!blendFilter.ensureInitialized()) {
                    throw new RuntimeException("???");
                }

                blendFilter.useProgram();
                blendFilter.bindTexture("inputImageTexture", t0);
                blendFilter.bindTexture("inputImageTexture2", t1);

                blendFilter.setViewport(0, 0, tmpB.getWidth(), tmpB.getHeight());
                blendFilter.setProgress(source.getScale());
                blendFilter.setTexSize(tmpB.getWidth(), tmpB.getHeight());

                // The child's centre and size are divided by the group's size, and the centre is
                // then scaled to tmpB pixels. A child centred at 480 in a 960-wide group lands at
                // half of tmpB's width.
                float cx = source.getCenterX() / getWidth();
                float cy = source.getCenterY() / getHeight();
                float xscale = source.getWidth() / getWidth();
                float yscale = source.getHeight() / getHeight();

                float posX = tmpB.getWidth() * cx;
                float posY = tmpB.getHeight() * cy;
                blendFilter.setTexPos(posX, posY);
                blendFilter.setTexRotate(source.getScaleX());

                // The direction and the three accumulation settings come from the child's depth
                // scale, x rotation, contrast, saturation and blur values.
                blendFilter.setDirection(source.getDepthScale(), source.getRotationX());
                blendFilter.setMoveAcc(source.getContrast());
                blendFilter.setAngleAcc(source.getSaturation());
                blendFilter.setScaleAcc(source.getBlur());
                blendFilter.setCanvasSize(tmpB.getWidth(), tmpB.getHeight());
                float tw, th;
                // Blend mode 0 limits the blur target to the child's box scaled to tmpB. Any other
                // mode uses the whole tmpB canvas, centred.
                if (source.getBlendMode() == 0) {
                    tw = tmpB.getWidth() * xscale;
                    th = tmpB.getHeight() * yscale;
                } else {
                    tw = tmpB.getWidth();
                    th = tmpB.getHeight();
                    posX = tw / 2;
                    posY = th / 2;
                }
                blendFilter.setRealBlurTarget(posX, posY, tw, th);
                blendFilter.runWithState(tmpB);
                blendFilter.unbindProgram();

                finalResult = tmpB;
            }
            // The layer buffer and tmpA are no longer needed once the blur result is in tmpB.
            pool.recycleFramebuffer((Framebuffer) target);
            pool.recycleFramebuffer(tmpA);

            // The reduced-size result is stretched back over all of dst at full opacity.
            renderAtPosition(dst, finalResult.getTexture(), 0, 0, dst.getWidth(), dst.getHeight(), 0f, dst.getWidth() / 2f, dst.getHeight() / 2f, 0, 0, false, false, 1f, source.isFlipY(), 0);
            pool.recycleFramebuffer(tmpB);
        }
    }
}
