/*
 * A scene layer that draws its content once into a pooled framebuffer cache and then composes that
 * cache onto an output with a 3D transform. render checks renderCacheValid, and when it is false
 * or no cache exists it calls renderAtCache. That call sizes the buffer through
 * prepareRenderCache, clears it and lets drawToCache fill it; renderAtPosition then maps the cache
 * texture into the viewport. Two flags drive this: cacheDirty asks for the buffer size to be
 * rechecked, while renderCacheValid says the cached pixels are current. Setters that change
 * content clear renderCacheValid through markCacheDirty, which also tells the parent group.
 */
package app.render.effect2;

import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.filter.TileSampleFilter;
import app.render.geometry.TextureQuad;
import app.render.geometry.Vertices4D;
import app.render.pool.FramebufferPool;
import app.util.AspectUtil.FloatUtils;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

public class SceneItem implements SceneNode {

    protected final String logTag = getClass().getSimpleName();

    /**
     * 锁定标记
     */
    private boolean locked = false;

    /**
     * 禁用标记
     */
    private boolean disabled = false;

    private float opacity = 1f;

    /**
     * 选中标记
     */
    private boolean selected = false;

    private float posX;
    private float posY;

    private float width;
    private float height;

    /**
     * 默认比例
     */
    private float scale = 1.0f;

    /**
     * Starts at 0, unlike scale and depthScale, which start at 1.
     */
    private float scaleX;
    private float depthScale = 1.0f;

    /**
     * Z轴，顺时针或逆时针旋转
     */
    private float rotationZ = 0.0f;
    /**
     * 绕Y轴旋转
     */
    private float rotationY = 0.0f;
    /**
     * 绕X轴旋转
     */
    private float rotationX = 0.0f;

    private float contrast = 1;
    private float saturation = 1;
    private float blur = 1f;

    private int blendMode = 0;

    private float anchorX;
    private float anchorY;

    /**
     * True asks prepareRenderCache to recompute the cache size; after the first sizing only
     * setWidth and setHeight set it again.
     */
    private boolean cacheDirty = true;

    protected boolean visible = true;
    /**
     * When true, hiding the item frees its filters and cache at once; see setVisible and
     * setAutoHide.
     */
    private boolean autoHide = true;

    boolean renderCacheValid = false; // 渲染缓存是否有效，为true无需重新渲染

    /**
     * 渲染缓存
     */
    Framebuffer renderCache;
    private String debugName;
    private Object tag;
    /**
     * 该item所属的组，null表示没有组
     */
    SceneGroup parent;

    private GlBuffer renderTarget;
    /**
     * Draws the cache texture into the output in renderAtPosition; releaseResources destroys it
     * and ensureInitialized sets it up again on the next draw.
     */
    private final AntiAliasBlackMaskFilter drawFilter = new AntiAliasBlackMaskFilter();
    private boolean mirrorY = false;
    private boolean flipY = false;
    private boolean mirrorX = false;
    /**
     * Second pass used only when blendMode is nonzero; it reads the temporary buffer that
     * drawFilter drew into.
     */
    private final TileSampleFilter tileFilter = new TileSampleFilter();
    /**
     * Pool that supplies both the cache and the temporary tile buffer; buffers obtained here go
     * back through recycleFramebuffer.
     */
    protected FramebufferPool renderer;
    /**
     * When true the cache area is snapped to a TextureSizes step, so nearby sizes share one pooled
     * size; when false the exact area is used.
     */
    private boolean areaBucketed = true;
    /**
     * Reused by renderFullSize on each call instead of allocating a new viewport.
     */
    private final AreaF bounds = new AreaF();
    /**
     * Scratch 4x4 matrices in android.opengl.Matrix layout, refilled on every renderAtPosition
     * call.
     */
    private final float[] modelMatrix = new float[16];
    private final float[] inverseMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    public SceneItem(@NonNull FramebufferPool renderer) {
        this.renderer = renderer;
    }

    /**
     * Makes sure renderCache exists with a size that matches the current width, height and aspect,
     * and returns false when no usable size or buffer can be had. The size keeps the aspect but
     * takes its area from area. With width 400 and height 300, area 120000 snaps to 90000, giving
     * acquireH = sqrt(90000 / 1.333) ≈ 259.8 and acquireW ≈ 346.4, so a 346x260 buffer; without
     * bucketing it would be 400x300.
     */
    private boolean prepareRenderCache() {
        // A cache that exists but reports itself invalid is treated as a hard error, not rebuilt.
        if (renderCache != null && !renderCache.isValid()) {
            throw new IllegalStateException("checkAndInitRenderCache: frame buffer init fail.");
        }

        // Fast path: the size was already checked since the last width or height change.
        if (renderCache != null && !cacheDirty) return true;

        final int maxGLTextureSize = GlHelper.getMaxTextureSize(true);
        float w = getWidth();
        float h = getHeight();

        float acquireW, acquireH;
        double aspect = getWidth() * 1.0 / getHeight();

        int area = areaBucketed ?
                TextureSizes.roundToStep(Math.round(w * h)) :
                Math.round(w * h);
        acquireH = (float) Math.sqrt(area / aspect);
        acquireW = (float) (acquireH * aspect);
        // Only the longer side can pass the limit first, so that side is clamped and the other is
        // rebuilt from aspect to keep proportions; with max 4096, aspect 4 and acquireW 6000, the
        // result is 4096x1024.
        if (acquireW >= acquireH) {
            if (acquireW > maxGLTextureSize) {
                acquireW = maxGLTextureSize;
                acquireH = (float) (acquireW / aspect);
            }
        } else {
            if (acquireH > maxGLTextureSize) {
                acquireH = maxGLTextureSize;
                acquireW = (float) (acquireH * aspect);
            }
        }

        if (acquireW > maxGLTextureSize || acquireH > maxGLTextureSize) {
            Log.e(logTag, "checkAndInitRenderCache: acquireW->" + acquireW + "acquireH->" + acquireH + " maxGLTextureSize->" + maxGLTextureSize);
            return false;
        }

        // A side that came out zero or negative cannot back a framebuffer.
        if (acquireW <= 0 || acquireH <= 0) {
            Log.e(logTag, "checkAndInitRenderCache: w->" + acquireW + " h->" + acquireH);
            return false;
        }

        if (renderCache == null) {
            renderCache = renderer.obtainFramebuffer(1, Math.round(acquireW), Math.round(acquireH));
            if (renderCache == null) {
                Log.e(logTag, "checkAndInitRenderCache: create renderCache failed.");
                return false;
            }
        } else {
            // 面积档位或宽高比不一致时重建缓存
            boolean sizeChanged = TextureSizes.roundToStep(renderCache.getArea()) != area;
            // Aspect differences up to 0.01, such as those from rounding the buffer sides to whole
            // pixels, keep the existing buffer.
            boolean aspectChanged = Math.abs(renderCache.getAspect() - aspect) > 0.01;
            if (sizeChanged || aspectChanged) {
                if (DebugFlags.debugResize) {
                    Log.i(logTag, "checkAndInitRenderCache: resize from (" + renderCache.getWidth() + ", " +
                            renderCache.getHeight() + ") to (" + acquireW + ", " + acquireH + ") " +
                            "areaDelta->" + (TextureSizes.roundToStep(renderCache.getArea()) - area) + " " +
                            "aspectDelta->" + (renderCache.getAspect() - aspect));
                }
                // The old buffer goes back to the pool before the new one is requested.
                renderer.recycleFramebuffer(renderCache);
                renderCache = null;
                renderCache = renderer.obtainFramebuffer(1, Math.round(acquireW), Math.round(acquireH));
                if (renderCache == null) {
                    Log.e(logTag, "checkAndInitRenderCache: create renderCache failed 2.");
                    return false;
                }
            }
        }
        // Cleared only on success, so a failed sizing is tried again on the next renderAtCache.
        cacheDirty = false;
        return true;
    }

    @Override
    public void setOpacity(float v) {
        // Values equal within FloatUtils' tolerance return early, so the cache is not invalidated
        // for a no-op.
        if (FloatUtils.isEqual(v, this.opacity)) return;
        this.opacity = v;
        markCacheDirty();
    }

    @Override
    public float getRotationX() {
        return rotationX;
    }

    @Override
    public final void invalidateParent() {
        // Only the parent's cache is invalidated; this item's own cached pixels stay as they are.
        if (parent != null) parent.markCacheDirty();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public float getRotationZ() {
        return rotationZ;
    }

    @Override
    public void setHeight(float height) {
        // Changes under 1e-6 are ignored. A real change sets cacheDirty so the buffer size is
        // rechecked, and calls markCacheDirty so the pixels are redrawn.
        if (Math.abs(this.height - height) < 1e-6F) return;
        this.height = height;
        cacheDirty = true;
        markCacheDirty();
    }

    @Override
    public void setMirrorY(boolean mirrorY) {
        if (this.mirrorY == mirrorY) return;
        this.mirrorY = mirrorY;
        markCacheDirty();
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        // Hiding with autoHide on frees the filters and the cache; the next visible render
        // rebuilds them. The parent is marked either way, because the item appears or vanishes in
        // it.
        if (!visible && autoHide) {
            releaseResources();
        }
        invalidateParent();
    }

    @Override
    public float getRotationY() {
        return rotationY;
    }

    @Override
    public boolean isRenderCacheValid() {
        return renderCacheValid;
    }

    @Override
    public void setRenderCacheValid(boolean valid) {
        renderCacheValid = valid;
    }

    @Override
    public void setScaleX(float v) {
        // Like the position and anchor setters, this only marks the parent and keeps this item's
        // cached pixels.
        if (Math.abs(this.scaleX - v) < 1e-6F) return;
        this.scaleX = v;
        invalidateParent();
    }

    /**
     * A hidden item clears output to 0, or clears whatever buffer is bound when output is null. A
     * visible one draws its cache texture using the viewport's r as Z rotation around (cx, cy),
     * with no X or Y tilt, opacity 1 and anti-aliasing off.
     */
    @Override
    public final void render(Framebuffer2 output, AreaF viewport) {
        if (!visible) {
            if (output != null) output.bind();
            GlHelper.clear(0);
            if (output != null) output.unbind();
            return;
        }

        long renderTime = System.currentTimeMillis();
        // The cache is redrawn lazily, only after it has been invalidated or while it was never
        // drawn (a layer rendered on its own before any preview frame, as with no window surface).
        if (!renderCacheValid || renderCache == null) renderAtCache();
        // renderAtCache could not get a buffer, so nothing is drawn into output.
        if (renderCache == null) return;

        renderAtPosition(output, renderCache.getTexture(),
                viewport.x(), viewport.y(), viewport.w(), viewport.h(),
                viewport.r(), viewport.cx(), viewport.cy(), 0, 0,
                mirrorX, mirrorY,
                1, false, getBlendMode());

        if (DebugFlags.debugSpeed) {
            Log.e(logTag + " debugRenderSpeed", "render: \t" + getDebugName() + "\t " + (System.currentTimeMillis() - renderTime));
        }
    }

    @Override
    public void setWidth(float width) {
        if (Math.abs(this.width - width) < 1e-6F) return;
        this.width = width;
        cacheDirty = true;
        markCacheDirty();
    }

    @Override
    public boolean isMirrorX() {
        return mirrorX;
    }

    @Override
    public void setDebugName(String name) {
        debugName = name;
    }

    @Override
    public void setPosY(float posY) {
        if (Math.abs(this.posY - posY) < 1e-6F) return;
        this.posY = posY;
        invalidateParent();
    }

    @Override
    public float getAnchorX() {
        return this.anchorX;
    }

    @Override
    public final void markCacheDirty() {
        // Acts only on the change from valid to invalid, so repeated calls do nothing and the
        // parent is told once until the cache is redrawn.
        if (renderCacheValid) {
            renderCacheValid = false;
            invalidateParent();
        }
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public void setAnchor(float anchorX, float anchorY) {
        // Returns early only when both values are within 1e-6 of the current ones.
        if (Math.abs(anchorX - this.anchorX) < 1e-6F
                && Math.abs(anchorY - this.anchorY) < 1e-6F) {
            return;
        }
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        invalidateParent();
    }

    @Override
    public void setPosX(float posX) {
        if (Math.abs(this.posX - posX) < 1e-6F) return;
        this.posX = posX;
        invalidateParent();
    }

    @Override
    public void releaseResources() {
        // Programs are unbound before they are destroyed if they are in use. markCacheDirty at the
        // end makes the next render rebuild the cache into a fresh pooled buffer.
        if (drawFilter.isProgramInUse()) drawFilter.unbindProgram();
        drawFilter.destroy();
        if (tileFilter.isProgramInUse()) tileFilter.unbindProgram();
        tileFilter.destroy();
        if (renderCache != null) {
            renderer.recycleFramebuffer(renderCache);
            renderCache = null;
        }
        markCacheDirty();
    }

    @Override
    public float getPosX() {
        return posX;
    }

    @Override
    public int getBlendMode() {
        return blendMode;
    }

    @Override
    public SceneGroup getParent() {
        return parent;
    }

    @Override
    public void setParent(SceneGroup parent) {
        this.parent = parent;
    }

    @Override
    public void bringToFront() {
        SceneNodeHelper.bringToFront(this);
    }

    @Override
    public boolean isMirrorY() {
        return mirrorY;
    }

    @Override
    public void removeFromParent(boolean releaseResources) {
        SceneNodeHelper.removeFromParent(this, releaseResources);
    }

    @Override
    public float getAnchorY() {
        return this.anchorY;
    }

    @Override
    public final void renderAtCache() {
        if (!prepareRenderCache()) {
            Log.e(logTag, "renderAtCache: init render cache fail.");
            renderCacheValid = false;
            return;
        }

        long renderTime = System.currentTimeMillis();
        renderCache.bind();
        GlHelper.clear(0);
        renderCache.unbind();

        drawToCache(renderer, renderCache);
        renderCacheValid = true;

        if (DebugFlags.debugSpeed) {
            Log.e(logTag + " debugRenderSpeed", "renderAtCache: \t" + getDebugName() + "\t " + (System.currentTimeMillis() - renderTime));
        }
    }

    @Override
    public float getDepthScale() {
        return depthScale;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public float getPosY() {
        return posY;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setDisabled(boolean v) {
        if (this.disabled == v) return;
        this.disabled = v;
        markCacheDirty();
    }

    public String getDebugName() {
        return debugName;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public GlBuffer getRenderTarget() {
        return renderTarget;
    }

    /**
     * 绘制自身缓存内容，默认只清空画布。
     *
     * @param recycler 如果有需要，用于申请临时FBO
     * @param output   缓存画布
     */
    protected void drawToCache(@NonNull FramebufferPool recycler, @NonNull Framebuffer2 output) {
        output.bind();
        GlHelper.clear(0);
        output.unbind();
    }

    @Override
    public void setRenderTarget(GlBuffer buf) {
        // Changing the target invalidates this item's cache and, through markCacheDirty, the
        // parent's.
        renderTarget = buf;
        markCacheDirty();
    }

    public final void renderFullSize(Framebuffer2 output) {
        // The viewport is the whole output, or the item's own size when output is null.
        bounds.setPos(0, 0);
        if (output != null) bounds.setSize(output.getWidth(), output.getHeight());
        else bounds.setSize(getWidth(), getHeight());
        render(output, bounds);
    }

    @Override
    public float getContrast() {
        return contrast;
    }

    /**
     * Draws texture as a w by h quad at (posX, posY) in output pixel space, rotated by rotZ around
     * (pivotX, pivotY), tilted by rotX and rotY, and seen through a 45-degree perspective camera.
     * blendMode 0 draws straight into output. Modes 1 and 2 first draw into a temporary pooled
     * buffer of output's size, then let tileFilter repeat it into output, so output must be
     * non-null for them. Any other mode throws.
     */
    final void renderAtPosition(Framebuffer2 output, Texture texture,
                                                float posX, float posY, float w, float h, float rotZ, float pivotX, float pivotY, float rotX, float rotY,
                                                boolean mirrorX, boolean mirrorY,
                                                float opacity,
                                                boolean enableAA, int blendMode) {
        long renderTime = DebugFlags.debugSpeed ? System.currentTimeMillis() : 0;
        Framebuffer2 targetBuffer = output;
        boolean tileDraw = blendMode != 0;
        if (tileDraw) targetBuffer = renderer.obtainFramebuffer(1, output.getWidth(), output.getHeight());

        drawFilter.ensureInitialized();
        drawFilter.useProgram();
        drawFilter.bindTexture(drawFilter.getInputTextureName(), texture);
        drawFilter.getTextureMatrix().setIdentity();
        // Flipping between the two translations mirrors about the texture centre (0.5, 0.5)
        // instead of the origin, so coordinates stay in 0..1.
        if (mirrorX) {
            GlBuffer mat = drawFilter.getTextureMatrix();
            mat.translate(.5f, .5f, 0);
            mat.flipX();
            mat.translate(-.5f, -.5f, 0);
        }
        if (mirrorY) {
            GlBuffer mat = drawFilter.getTextureMatrix();
            mat.translate(.5f, .5f, 0);
            mat.flipY();
            mat.translate(-.5f, -.5f, 0);
        }
        // Without output, the draw space falls back to the item's own rounded size.
        int W = output == null ? Math.round(getWidth()) : output.getWidth();
        int H = output == null ? Math.round(getHeight()) : output.getHeight();

        // 平铺时裁剪参数使用传入的原始区域
        float cropX = posX, cropY = posY, cropW = w, cropH = h, cropRotZ = rotZ, cropPivotX = pivotX, cropPivotY = pivotY;

        Vertices4D v;
        TextureQuad tq;
        // A tile draw renders an unrotated copy centred in the target and no larger than it; a
        // 2000x500 quad on a 1080x1920 target becomes 1080x500 at (0, 710) with pivot (540, 960).
        if (tileDraw) {
            w = Math.min(w, W);
            h = Math.min(h, H);
            posX = (W - w) / 2;
            posY = (H - h) / 2;

            pivotX = posX + w / 2;
            pivotY = posY + h / 2;
            rotZ = 0;
        }
        v = drawFilter.getQuad();
        // Corners are given as the left edge from y = posY + h to y = posY, then the right edge in
        // the same order.
        v.setValues(
                posX, posY + h, 0, 1,
                posX, posY, 0, 1,
                posX + w, posY + h, 0, 1,
                posX + w, posY, 0, 1);
        tq = drawFilter.getAttribBinder();
        tq.updateRotated(W, H, 0, 0, W, H, 0);

        GlBuffer mat = drawFilter.getVertexMatrix();
        mat.setIdentity();
        // inverseMatrix undoes a move to the target centre plus a Y flip, so pixel (x, y) maps to
        // (x - W/2, H/2 - y); with W = 1080 and H = 1920 the top-left pixel becomes (-540, 960),
        // with Y pointing up.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, W / 2f, H / 2f, 0);
        Matrix.scaleM(modelMatrix, 0, 1, -1, 1);
        Matrix.invertM(inverseMatrix, 0, modelMatrix, 0);

        mat.multiply(inverseMatrix);

        mat.rotateZ(pivotX, pivotY, rotZ);

        mat.rotateX(posY + h / 2, 0, rotX);
        mat.rotateY(posX + w / 2, 0, rotY);

        // Camera distance at which a 45-degree vertical view spans exactly H units: H/2 /
        // tan(22.5°). For H = 1920 that is about 2317.6, so an untilted quad keeps its pixel size.
        float gap = (float) (H / 2f / Math.tan(Math.toRadians(45 / 2f)));
        // Camera at (0, 0, gap) looking toward negative Z, with Y up.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, gap, 0, 0, -1, 0.0f, 1.0f, 0.0f);
        mat.multiply(viewMatrix); // 注意不要误改顺序
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.perspectiveM(projectionMatrix, 0,
                45, W * 1f / H, 0, gap * 2); //设置3D坐标中可视的最大和最小距离
        mat.multiply(projectionMatrix);

        drawFilter.setOpacity(opacity);
        // Anti-aliasing applies only to direct draws, never to the first pass of a tile draw.
        drawFilter.setAntiAliasingEnabled(!tileDraw && enableAA);
        drawFilter.setViewport(0, 0, W, H);
        long drawStartTime = DebugFlags.debugSpeed ? System.currentTimeMillis() : 0;
        drawFilter.runWithState(targetBuffer);
        drawFilter.unbindProgram();

        if (tileDraw) {
            // The temporary buffer came from the pool, so it is cast back to Framebuffer to read
            // its texture and to return it below.
            Framebuffer src = (Framebuffer) targetBuffer;
            Texture input = src.getTexture();
            int srcW = input.getWidth();
            int srcH = input.getHeight();

            tileFilter.ensureInitialized();
            tileFilter.useProgram();

            tileFilter.setViewport(0, 0, W, H);
            // tileFilter gets both the requested placement, saved before centring, and the place
            // where the quad was actually drawn in the temporary buffer.
            tileFilter.setCrop(cropX, cropY, cropW, cropH, cropRotZ, cropPivotX, cropPivotY);
            tileFilter.setTargetParams(srcW, srcH, posX, posY, w, h, pivotX, pivotY, rotZ);
            // blendMode 1 selects tile mode 0 and blendMode 2 selects tile mode 1.
            if (blendMode == 1) tileFilter.setTileMode(0);
            else if (blendMode == 2) tileFilter.setTileMode(1);
            else throw new RuntimeException("??? " + blendMode);
            tileFilter.bindTexture(tileFilter.getInputTextureName(), input);
            tileFilter.runWithState(output);
            tileFilter.unbindProgram();
            // The temporary buffer is returned only after tileFilter has read it.
            renderer.recycleFramebuffer(src);
        }

        if (DebugFlags.debugSpeed) {
            long time = System.currentTimeMillis();
            Log.e(logTag, getDebugName() + " renderAtPos: " + (time - renderTime) + " " + (time - drawStartTime));
        }
    }

    @Override
    public Framebuffer getRenderCache() {
        return renderCache;
    }

    /**
     * Turning autoHide on while already hidden frees resources now, as setVisible would have done.
     */
    public void setAutoHide(boolean autoHide) {
        if (this.autoHide == autoHide) return;
        this.autoHide = autoHide;
        if (autoHide && !visible) {
            releaseResources();
        }
    }

    @Override
    public void setLocked(boolean locked) {
        if (this.locked == locked) return;
        this.locked = locked;
        markCacheDirty();
    }

    /**
     * Takes effect only when prepareRenderCache next recomputes the size, because this sets
     * neither cacheDirty nor renderCacheValid.
     */
    public final void setAreaBucketed(boolean areaBucketed) {
        this.areaBucketed = areaBucketed;
    }

    @Override
    public boolean isFlipY() {
        return flipY;
    }

    @Override
    public float getBlur() {
        return blur;
    }

    @Override
    public void setCenterPosition(float centerX, float centerY) {
        // Goes through setPosX and setPosY, so their parent invalidation still runs.
        SceneNodeHelper.setCenterPosition(this, centerX, centerY);
    }

    @Override
    public float getCenterY() {
        return SceneNodeHelper.centerY(this);
    }

    @Override
    public float getCenterX() {
        return SceneNodeHelper.centerX(this);
    }

    @Override
    public void setPosition(float posX, float posY) {
        SceneNodeHelper.setPosition(this, posX, posY);
    }

    @Override
    public void setSize(float width, float height) {
        SceneNodeHelper.setSize(this, width, height);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' +
                "debugName='" + debugName + '\'' +
                ", visible=" + visible +
                ", renderCacheValid=" + renderCacheValid +
                ", tag=" + tag +
                '}';
    }
}
