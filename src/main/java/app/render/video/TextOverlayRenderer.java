/*
 * Draws text onto a Surface canvas each frame, then copies that Surface's texture into the
 * destination framebuffer with a shader. render() locks the canvas and builds or reuses a cached
 * StaticLayout. It then either draws the text straight, scaled to fit the canvas with a filled
 * rectangle behind each line, or hands off to the inner CircularTextLayout, which bends each line
 * around a circle with a filled arc band behind it. Setters that change glyph shape or line
 * breaking clear the cached layout so the next render() rebuilds it, and most setters also mark
 * the owning layer's cache dirty. After the canvas is posted, updateTexImage latches the frame,
 * and its transform becomes the shader's texture matrix.
 */
package app.render.video;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SizeF;

import androidx.annotation.NonNull;

import app.render.effect2.TextureSizes;
import app.util.function.ObjectUtils;
import common.text.TextMeasureUtils;
import gl.GlHelper;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;

/**
 * 在surface的画布上绘制文字，每次绘制时锁定画布，绘制完成后把surface最新的纹理绘制到framebuffer上
 */
public class TextOverlayRenderer extends SurfaceRenderer {
    /**
     * Applies the stroke, style, size, typeface and letter spacing to the given paint, so the
     * caller's paint keeps these settings afterwards, then lays out the whole text at
     * limitedWidth. When outSize is non-null, its first slot receives the widest line's width and
     * the layout's height; render() passes null and measures separately.
     */
    public static StaticLayout createLayout(SizeF[] outSize, String text,
                                            @NonNull TextPaint textPaint,
                                            int limitedWidth,
                                            Layout.Alignment alignment,
                                            float lineSpacingMultiplier,
                                            float lineSpacingExtra,
                                            boolean shrinkToFit,
                                            float textSize,
                                            Typeface typeface,
                                            float letterSpacing,
                                            float strokeWidth,
                                            Paint.Style style) {
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(style);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setLetterSpacing(letterSpacing);

        StaticLayout staticLayout = new StaticLayout(text, 0, text.length(), textPaint, limitedWidth, alignment, lineSpacingMultiplier, lineSpacingExtra, shrinkToFit);
        if (outSize != null) {
            outSize[0] = new SizeF(TextMeasureUtils.maxLineWidth(staticLayout), staticLayout.getHeight());
        }
        return staticLayout;
    }

    /**
     * Null means render() must rebuild the layout; the alignment, text, size, typeface, spacing,
     * stroke and style setters clear it.
     */
    private StaticLayout layoutCache = null;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "Test";
    /**
     * Zero draws straight text. A negative value centres each line on the bottom of a circle and a
     * positive value on the top. Exactly -100 or 100 lets a line longer than 340° close into a
     * 359° band.
     */
    private int curve;
    private float shadowRadius;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean shrinkToFit = true;
    private float letterSpacing = 0f;
    private float strokeWidth = 0f;
    private Style paintStyle = Style.FILL;
    /**
     * Buffer size last given to the SurfaceTexture; zero forces a resize on the next render().
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Lines split on newline for the circular path; setText refreshes it on every call, even when
     * the text is unchanged.
     */
    private String[] lines = "Test".split("\n");
    /**
     * Reused per line and reset before each use to avoid allocating paths every frame.
     */
    private Path arcPath = new Path();
    private Path arcStrokePath = new Path();
    /**
     * Fill colour of the background shapes drawn with outlinePaint, not of the glyphs; render()
     * draws the glyphs in shadowColor.
     */
    private int color = Color.TRANSPARENT;
    private final Rect lineBounds = new Rect();

    public void setAlignment(Layout.Alignment alignment) {
        // Equality checks in the setters keep an unchanged value from forcing a relayout or a
        // layer redraw.
        if (this.alignment == alignment) return;
        this.alignment = alignment;
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    /**
     * The curve does not affect line breaking, so the cached layout is kept and only the layer is
     * marked dirty.
     */
    public void setCurve(int curve) {
        this.curve = curve;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    /**
     * Radius, size and anchoring only change circularLayout and do not mark the layer dirty.
     */
    public void setRadius(float radius) {
        if (circularLayout != null) circularLayout.radius = radius;
    }

    public void setScaleAnchored(boolean scaleAnchored) {
        if (circularLayout != null) {
            circularLayout.scaleAnchored = scaleAnchored;
            // Turning anchoring off folds the current width-based scale factor into baseRadius at
            // once, so the size at that moment becomes the new base.
            if (!scaleAnchored) {
                circularLayout.anchorScale();
            }
        }
    }

    public void setSize(float width, float height) {
        if (circularLayout != null) {
            circularLayout.width = width;
            circularLayout.height = height;
        }
    }

    public void setLetterSpacing(float letterSpacing) {
        // Float setters treat a difference under 1e-6 as no change.
        if (Math.abs(this.letterSpacing - letterSpacing) < 0.000001f) return;
        this.letterSpacing = letterSpacing;
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    public void setLineSpacingExtra(float lineSpacingExtra) {
        if (Math.abs(this.lineSpacingExtra - lineSpacingExtra) < 0.000001f) return;
        this.lineSpacingExtra = lineSpacingExtra;
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    /**
     * Shadow radius and the colour setters only affect paints, so the layout cache survives them.
     */
    public void setShadowRadius(float radius) {
        if (Math.abs(this.shadowRadius - radius) < 0.000001f) return;
        this.shadowRadius = radius;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    public void setStrokeWidth(float strokeWidth) {
        if (Math.abs(this.strokeWidth - strokeWidth) < 0.000001f) return;
        this.strokeWidth = strokeWidth;
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    public void setStyle(Style paintStyle) {
        if (this.paintStyle == paintStyle) return;
        this.paintStyle = paintStyle;
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    public void setText(String text) {
        // Null is stored as an empty string, so later calls to split and length always have a
        // string to work on.
        if (text == null) {
            text = "";
        }
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            layoutCache = null;
            if (getLayer() != null) getLayer().markCacheDirty();
        }
        this.lines = text.split("\n");
    }

    /**
     * Used as both the glyph colour and the shadow colour in render(); defaults to white.
     */
    private int shadowColor = Color.WHITE;

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            if (getLayer() != null) getLayer().markCacheDirty();
        }
    }

    /**
     * Receives the SurfaceTexture transform after each frame is latched; render() multiplies it
     * into the texture matrix.
     */
    private final GlBuffer surfaceTransform = new GlBuffer();
    private Paint debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            if (getLayer() != null) getLayer().markCacheDirty();
        }
    }

    @Override
    public void setLevel(int level) {
    }

    private float textSize;

    public void setTextSize(float textSize) {
        if (Math.abs(this.textSize - textSize) < 0.000001f) return;
        this.textSize = textSize;
        // Also applied to paint right away, because render() reads the size back from paint when
        // it rebuilds the layout.
        paint.setTextSize(textSize);
        layoutCache = null;
        if (getLayer() != null) getLayer().markCacheDirty();
    }

    private Typeface typeface;

    public void setTypeface(Typeface typeface) {
        if (!ObjectUtils.equal(this.typeface, typeface)) {
            this.typeface = typeface;
            layoutCache = null;
            if (getLayer() != null) getLayer().markCacheDirty();
        }
    }

    public TextOverlayRenderer() {
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface = Typeface.DEFAULT);
        textSize = paint.getTextSize();
        // outlinePaint fills and strokes with width 10, so each background shape grows by 5 px on
        // every side; render() resets its colour from color each frame.
        outlinePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(color);
        outlinePaint.setStyle(Style.FILL_AND_STROKE);
        outlinePaint.setStrokeWidth(10f);
        circularLayout = new CircularTextLayout();
    }

    /**
     * State for curved text: a drawing box of width × height that is scaled to the canvas width,
     * the radius of the outermost line, and baseRadius with scaleFactor, which turn the layer's
     * width into a text scale. layoutValid is set once baseRadius has been derived, and render()
     * then skips its own fit.
     */
    public class CircularTextLayout {
        public boolean layoutValid;
        public float radius;
        private float baseRadius;
        public float width;
        public float height;
        private float scaleFactor = 1.0f;
        private float previousWidth;
        private boolean scaleAnchored;

        /**
         * Scales the paint's text size and the radius by computeScale's factor, and scales the
         * canvas so width spans the canvas width. Each line is drawn on its own concentric arc,
         * with a filled band from outlinePaint behind it. Canvas scale and text size are restored
         * at the end. Relies on layoutCache, which render() builds before calling this.
         */
        public void drawCircularText(Canvas canvas) {
            // The font height is read before the text size is scaled, and then scaled by hand.
            // lineStep is the radial step between lines.
            int baseFontHeight = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
            float baseFontSize = paint.getTextSize();
            // For example, a canvas 1000 px wide and a width of 500 give scaleX 2.
            float scaleX = canvas.getWidth() / width;
            float textScale = computeScale(canvas, scaleX);
            paint.setTextSize(baseFontSize * textScale);
            float scaledRadius = radius * textScale;
            int lineStep = (int) (baseFontHeight * textScale);
            float scaledLineSpacingExtra = lineSpacingExtra * textScale;
            canvas.scale(scaleX, scaleX);
            if (curve < 0) {
                // The circle's centre sits lineStep + scaledRadius above the bottom of the box.
                // The last line gets the full radius, and each earlier line moves inward by
                // lineStep plus the scaled extra spacing.
                PointF anchorPoint = new PointF(width / 2, height - lineStep - scaledRadius);
                for (int i = lines.length - 1; i >= 0; i--) {
                    arcPath.reset();
                    arcStrokePath.reset();
                    float radiusOffset = (lines.length - 1 - i) * (lineStep + scaledLineSpacingExtra);
                    float arcRadius = scaledRadius - radiusOffset;
                    RectF arcRect = new RectF(anchorPoint.x - arcRadius, anchorPoint.y - arcRadius, anchorPoint.x + arcRadius, anchorPoint.y + arcRadius);
                    //add the arc with angles instead of arcTo.
                    arcPath.addArc(arcRect, 269, -358);
                    paint.setTextAlign(Align.CENTER);
                    // The arc starts at 269° and runs 358° anticlockwise, leaving a 2° gap at the
                    // top. Centre alignment puts the text at the path's midpoint, 90°, the bottom
                    // of the circle, offset lineStep/2 from the path.
                    canvas.drawTextOnPath(lines[i], arcPath, -0, lineStep / 2F, paint);
                    float textOuterRadius = arcRadius + lineStep / 2F;
                    if (!TextUtils.isEmpty(lines[i])) {
                        // Glyph-bound height of the laid-out line, not the font height, so the
                        // band hugs the visible glyphs.
                        final float textHeight = getLineHeight(layoutCache, i);
                        // 5 px of padding around the band. The outer edge ends at
                        // textOuterRadius + 5.
                        float finalInnerRadius = (textOuterRadius + 5) - textHeight;
                        float finalOuterRadius = finalInnerRadius + textHeight;
                        // Arc angle covered by the line: a 200 px line at textScale 1 on an
                        // arcRadius of 100 spans 200 / 628.3 × 360 ≈ 114.6°.
                        float sweepAngle = (float) (layoutCache.getLineWidth(i) * textScale / (arcRadius * 2.0F * Math.PI)) * 360;
                        if (sweepAngle > 340 && curve == -100) {
                            sweepAngle = 359;
                        }

                        // 内部弧线
                        arcStrokePath.arcTo(new RectF(anchorPoint.x - finalInnerRadius, anchorPoint.y - finalInnerRadius, anchorPoint.x + finalInnerRadius, anchorPoint.y + finalInnerRadius), (360 - sweepAngle) / 2 - 90, sweepAngle);
                        // 外部弧线
                        arcStrokePath.arcTo(new RectF(anchorPoint.x - finalOuterRadius, anchorPoint.y - finalOuterRadius, anchorPoint.x + finalOuterRadius, anchorPoint.y + finalOuterRadius), (360 - sweepAngle) / 2 - 90 + sweepAngle, -sweepAngle);
                        // A start of (360 - sweep)/2 - 90 centres the band on 90°. For a 180°
                        // sweep, the inner arc runs 0°→180° and the outer arc comes back 180°→0°,
                        // and arcTo joins them into one closed band.
                        canvas.drawPath(arcStrokePath, outlinePaint);

                    }
                }

            } else {
                PointF anchorPoint = new PointF(width / 2, lineStep + scaledRadius);
                for (int i = 0; i < lines.length; i++) {
                    arcPath.reset();
                    arcStrokePath.reset();
                    float radiusOffset = (lineStep + scaledLineSpacingExtra) * i;
                    float arcRadius = scaledRadius - radiusOffset;
                    RectF arcRect = new RectF(anchorPoint.x - arcRadius, anchorPoint.y - arcRadius, anchorPoint.x + arcRadius, anchorPoint.y + arcRadius);
                    //add the arc with angles instead of arcTo.
                    arcPath.addArc(arcRect, 91, 358);
                    paint.setTextAlign(Align.CENTER);
                    // An arc from 91° running 358° clockwise has its midpoint at 270°, the top of
                    // the circle. The -10 vertical offset moves the glyphs 10 px off the path.
                    canvas.drawTextOnPath(lines[i], arcPath, -0, -10, paint);
                    if (!TextUtils.isEmpty(lines[i])) {
                        final float textHeight = getLineHeight(layoutCache, i);
                        // The band starts 5 px outside the arc and extends textHeight outward. Its
                        // start of (360 - sweep)/2 + 90 centres it on 270°.
                        float finalInnerRadius = arcRadius + 5;
                        float finalOuterRadius = finalInnerRadius + textHeight;
                        float sweepAngle = (float) (layoutCache.getLineWidth(i) * textScale / (arcRadius * 2.0F * Math.PI)) * 360;
                        if (sweepAngle > 340 && curve == 100) {
                            sweepAngle = 359;
                        }
                        // 内部弧线
                        arcStrokePath.arcTo(new RectF(anchorPoint.x - finalInnerRadius, anchorPoint.y - finalInnerRadius, anchorPoint.x + finalInnerRadius, anchorPoint.y + finalInnerRadius), (360 - sweepAngle) / 2 + 90, sweepAngle);
                        // 外部弧线
                        arcStrokePath.arcTo(new RectF(anchorPoint.x - finalOuterRadius, anchorPoint.y - finalOuterRadius, anchorPoint.x + finalOuterRadius, anchorPoint.y + finalOuterRadius), (360 - sweepAngle) / 2 + 90 + sweepAngle, -sweepAngle);
                        canvas.drawPath(arcStrokePath, outlinePaint);

                    }
                }
            }
            float inverseScaleX = 1.0f / scaleX;
            // The canvas scale and the paint size are both undone, so the next layout rebuild in
            // render() reads the unscaled text size.
            canvas.scale(inverseScaleX, inverseScaleX);
            paint.setTextSize(baseFontSize);
        }

        /**
         * When anchored, scaleFactor follows the layer's width relative to the first width seen
         * after a reset; otherwise the factor is folded into baseRadius. The result turns
         * baseRadius into a text scale in the box's units, divided by scaleX because the canvas is
         * scaled separately.
         */
        public float computeScale(Canvas canvas, float scaleX) {
            float layerWidth = getLayer().getWidth();
            if (scaleAnchored) {
                if (previousWidth == 0) {
                    previousWidth = layerWidth;
                }
                // For example, a previousWidth of 400 and a layer now 600 wide give a scaleFactor
                // of 1.5.
                scaleFactor = layerWidth * 1.0f / previousWidth;
            } else {
                anchorScale();
            }
            return baseRadius / (getLayer().getWidth() / canvas.getWidth()) / scaleX * scaleFactor;
        }

        public void anchorScale() {
            // For example, baseRadius 0.8 with scaleFactor 1.5 becomes 1.2, the factor returns to
            // 1, and the current width becomes the new reference.
            baseRadius = baseRadius * scaleFactor;
            scaleFactor = 1.0f;
            previousWidth = getLayer().getWidth();
        }

        /**
         * For example, texWidth 1000, fitWidth 500 and area 0.4 give a baseRadius of 0.8. layoutValid
         * stops render() from recomputing this on later frames.
         */
        public void updateFromLayout(float texWidth, float fitWidth, float area) {
            baseRadius = texWidth / fitWidth * area;
            // Zero makes the next anchored computeScale take the current layer width as its
            // reference, so scaleFactor starts at 1.
            previousWidth = 0;
            layoutValid = true;
        }

        /**
         * All three of width, height and radius must be non-zero.
         */
        public boolean isConfigured() {
            return width != 0 && height != 0 && radius != 0;
        }

        /**
         * Called on every straight-mode frame. baseRadius therefore follows the straight fit, and
         * a later switch to a curve skips render()'s own fit because layoutValid is already true.
         */
        public void updateFromView(int width, float area) {

            baseRadius = getLayer().getWidth() / width * area;
            previousWidth = 0;
            layoutValid = true;
        }
    }

    private CircularTextLayout circularLayout;
    private final TextPaint outlinePaint;

    @Override
    public void release(FramebufferPool pool) {
        // Zeroing the surface size makes the next render() set the buffer size again, and the
        // layout is dropped to be rebuilt.
        super.release(pool);
        shader.destroy();
        surfaceWidth = 0;
        surfaceHeight = 0;
        layoutCache = null;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, boolean flipX, boolean flipY, float opacity) {
        if (!init()) {
            // When init() fails, the destination is cleared and no text is drawn this frame.
            dst.bind();
            GlHelper.clear(0);
            dst.unbind();
            Log.e(tag, "onRender: init st res failed.");
            return;
        }
        //让surface纹理和framebuffer大小一样大
        if (surfaceWidth != dst.getWidth() || surfaceHeight != dst.getHeight()) {
            surfaceWidth = dst.getWidth();
            surfaceHeight = dst.getHeight();
            this.surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
        }

        debugPaint.setColor(Color.RED);
        debugPaint.setStyle(Style.STROKE);
        debugPaint.setStrokeWidth(1);
        Canvas canvas = surface.lockCanvas(null);
        try {
            // CLEAR mode wipes the previous frame's pixels to transparent instead of blending over
            // them.
            canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            paint.setColor(shadowColor);
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);//设置阴影颜色和半径
            outlinePaint.setColor(color);
            // With shrinkToFit, text may use 70% of the width: 1000 px gives 700.
            int canvasWidth = (int) (canvas.getWidth() * (shrinkToFit ? 0.7 : 1.0));
            float layoutWidth;
            if (layoutCache == null) {
                // First pass at unbounded width, so only explicit newlines break lines. The widest
                // line is measured, and the second pass lays out at that width plus 1, rounded up,
                // so alignment has a real width: 412.3 becomes 414.
                layoutCache = TextOverlayRenderer.createLayout(null,
                        text,
                        paint,
                        Integer.MAX_VALUE,
                        alignment,
                        lineSpacingMultiplier,
                        lineSpacingExtra,
                        shrinkToFit,
                        paint.getTextSize(),
                        typeface,
                        letterSpacing,
                        strokeWidth,
                        paintStyle);
                layoutWidth = TextMeasureUtils.maxLineWidth(layoutCache) + 1;
                layoutCache = TextOverlayRenderer.createLayout(null,
                        text,
                        paint,
                        (int) Math.ceil(layoutWidth),
                        alignment,
                        lineSpacingMultiplier,
                        lineSpacingExtra,
                        shrinkToFit,
                        paint.getTextSize(),
                        typeface,
                        letterSpacing,
                        strokeWidth,
                        paintStyle);
            } else {
                // The cached case measures the widest line without the extra 1 px.
                layoutWidth = TextMeasureUtils.maxLineWidth(layoutCache);
            }

            if (curve == 0) {
                paint.setTextAlign(Align.LEFT);
                float textHeight = layoutCache.getHeight();

                float i = 1f * canvasWidth;
                float ratio;
                // The text is fitted by its tighter side. Text 400×100 (aspect 4) in a 700×500 box
                // (aspect 1.4) is limited by width, so ratio = 700 / 400 = 1.75.
                if (1f * layoutWidth / textHeight > i / canvas.getHeight()) {
                    ratio = i / layoutWidth;
                } else {
                    ratio = 1f * canvas.getHeight() / textHeight;
                }
                if (circularLayout != null)
                    circularLayout.updateFromView(canvas.getWidth(), ratio);
                // Holds the horizontal slack only when the alignment matches none of the cases
                // below.
                float drawX = canvas.getWidth() - canvasWidth;
                if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                    drawX = 0;
                } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                    // Shifts left by half the slack between the layout's width and the measured
                    // widest line, to cancel the rounding padding.
                    drawX = -(layoutCache.getWidth() - layoutWidth) / 2;
                } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                    drawX = -(layoutCache.getWidth() - layoutWidth);
                }
                float offsetX = (canvas.getWidth() - canvasWidth) / 2f;
                // Continuing the example on a 1000×500 canvas: offsetX = (1000 - 700) / 2 = 150
                // and offsetY = (500 - 175) / 2 = 162.5.
                float offsetY = (canvas.getHeight() - ratio * textHeight) / 2f;
                int lineCount = layoutCache.getLineCount();
                // The translate, scale and translate are undone in reverse order below, so the
                // canvas matrix ends as it began.
                canvas.translate(offsetX, offsetY);
                canvas.scale(ratio, ratio);
                canvas.translate(drawX, 0);


                // Backgrounds are drawn before the layout so the glyphs sit on top of them.
                for (int line = 0; line < lineCount; line++) {
                    getLineBounds(layoutCache, line, lineBounds);
                    canvas.drawRect(lineBounds, outlinePaint);
                }
                layoutCache.draw(canvas);
                canvas.translate(-drawX, 0);

                float scale = 1.0f / ratio;
                canvas.scale(scale, scale);
                canvas.translate(-offsetX, -offsetY);
            } else {
                if (!circularLayout.layoutValid) {
                    // Runs only until layoutValid is set. The text is scaled to the layer's width
                    // relative to the circle box, fitted with TextureSizes, and then the same
                    // aspect fit as straight mode gives the area passed to updateFromLayout.
                    float textWidth = TextMeasureUtils.maxLineWidth(layoutCache);
                    float textHeight = layoutCache.getHeight();
                    float width = (getLayer().getWidth()) * textWidth / circularLayout.width;
                    float height = textHeight / textWidth * width;
                    PointF fittedSize = TextureSizes.fitSize(width, height);
                    int canvasWidth2 = (int) (fittedSize.x * (shrinkToFit ? 0.7 : 1.0));
                    float textWidth1 = TextMeasureUtils.maxLineWidth(layoutCache);
                    float textHeight1 = layoutCache.getHeight();
                    float i = 1f * canvasWidth2;
                    float ratio;
                    if (1f * textWidth1 / textHeight1 > i / fittedSize.y) {
                        ratio = i / textWidth1;
                    } else {
                        ratio = 1f * fittedSize.y / textHeight1;
                    }
                    circularLayout.updateFromLayout(width, fittedSize.x, ratio);
                }
                circularLayout.drawCircularText(canvas);
            }
        } finally {
            // Posting in finally releases the locked canvas even if drawing throws.
            surface.unlockCanvasAndPost(canvas);
            // Latches the frame just posted into the texture before its transform is copied into
            // surfaceTransform.
            surfaceTexture.updateTexImage();
            surfaceTransform.setFromSurfaceTexture(this.surfaceTexture);
        }

        this.shader.ensureInitialized();
        this.shader.useProgram();
        this.shader.setViewport(0, 0, dst.getWidth(), dst.getHeight());
        GlBuffer textureMatrix = this.shader.getTextureMatrix();
        // Identity times the surface transform maps the shader's texture coordinates onto the
        // SurfaceTexture frame.
        textureMatrix.setIdentity();
        textureMatrix.multiply(surfaceTransform);
        // Vertex flips are applied from a fresh identity each frame, so flips from one call never
        // carry over.
        this.shader.getVertexMatrix().setIdentity();
        if (flipX) this.shader.getVertexMatrix().flipX();
        if (flipY) this.shader.getVertexMatrix().flipY();
        this.shader.setOpacity(opacity);


        // Samples the Surface's texture into dst at the full destination viewport with the given
        // opacity.
        this.shader.bindTexture(shader.getInputTextureName(), texture);
        this.shader.runWithState(dst);
        this.shader.unbindProgram();
    }

    /**
     * Glyph-bound height of layout line i, measured with the layout's paint; the line's range can
     * include its trailing newline. Returns 0 when the subsequence is not a String.
     */
    private float getLineHeight(StaticLayout textLayout, int i) {
        Rect rect = new Rect();
        int start = textLayout.getLineStart(i);
        int end = textLayout.getLineEnd(i);
        CharSequence lineText = textLayout.getText().subSequence(start, end);
        if (lineText instanceof String) {
            String lineString = (String) lineText;
            // 获取文本的边界信息
            textLayout.getPaint().getTextBounds(lineString, 0, lineString.length(), rect);
        }
        return rect.height();
    }

    /**
     * Writes line currentLine's glyph bounds into rect in layout coordinates. The
     * baseline-relative box is shifted down by the line's baseline and right by the line's left
     * edge; render() reuses one Rect for every line.
     */
    private static void getLineBounds(StaticLayout textLayout, int currentLine, Rect rect) {
        int start = textLayout.getLineStart(currentLine);
        int end = textLayout.getLineEnd(currentLine);
        CharSequence lineText = textLayout.getText().subSequence(start, end);
        if (lineText instanceof String)
            textLayout.getPaint().getTextBounds((String) lineText, 0, lineText.length(), rect);
        //top、bottom是与baseline的距离
        int baseline = textLayout.getLineBaseline(currentLine);
        rect.top += baseline;
        rect.bottom += baseline;
        float lineLeft = textLayout.getLineLeft(currentLine);
        rect.left += lineLeft;
        rect.right += lineLeft;
    }

    /**
     * True only when a CircularTextLayout exists and its width, height and radius are all
     * non-zero.
     */
    public boolean hasCircularLayout() {
        if (circularLayout == null) {
            return false;
        }
        return circularLayout.isConfigured();
    }
}
