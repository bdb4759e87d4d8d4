/*
 * Builds one text run from four DrawGroups, glow, blur, stroke and fill, each drawing its own
 * TextOverlayRenderer. Text-wide setters forward the same value to all four paints so the layers
 * lay out alike, while color, width and radius setters touch one layer. setContentSize and
 * setShadowPolar resize this composite so a blur layer offset from the others is not clipped. Both
 * then move the composite so the fill layer's absolute center stays where it was. setOffset
 * positions the composite so the fill layer lands at the given offset.
 */
package app.view.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import app.render.effect2.SceneNodeHelper;
import app.render.video.TextOverlayRenderer;
import app.util.AspectUtil;

/**
 * StyledText is a composite widget used to draw a single text run.
 * A single text run is composed of four {@link DrawGroup}s, each drawing
 * its own {@link TextOverlayRenderer}: the fill, stroke, blur and glow layers.
 */
public class StyledText extends CompositeLayer {
    /**
     * Each paint is the layout of the DrawGroup declared after it; the setters reach the paints
     * directly.
     */
    private final TextOverlayRenderer fillPaint;
    private final DrawGroup fillLayer;
    private final TextOverlayRenderer strokePaint;
    private final DrawGroup strokeLayer;
    private final TextOverlayRenderer blurPaint;
    private final DrawGroup blurLayer;
    private final TextOverlayRenderer glowPaint;
    private final DrawGroup glowLayer;
    /**
     * Last size given to setContentSize; a width of 0 marks the first call, when offsets are not
     * rescaled.
     */
    private float contentWidth;
    private float contentHeight;
    private float offsetX;
    private float offsetY;
    /**
     * Last polar shadow values, compared within 1e-6 so repeated calls can be skipped.
     */
    private float shadowRadius;
    private float shadowAngle;

    public StyledText(@NonNull FramebufferPool renderer) {
        super(renderer);
        fillPaint = new TextOverlayRenderer();
        fillLayer = new DrawGroup(renderer, fillPaint);
        strokePaint = new TextOverlayRenderer();
        strokeLayer = new DrawGroup(renderer, strokePaint);
        blurPaint = new TextOverlayRenderer();
        blurLayer = new DrawGroup(renderer, blurPaint);
        glowPaint = new TextOverlayRenderer();
        glowLayer = new DrawGroup(renderer, glowPaint);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        blurPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setShadowColor(Color.TRANSPARENT);
        // draw order: bottom to top
        addChild(glowLayer);
        addChild(blurLayer);
        addChild(strokeLayer);
        addChild(fillLayer);
    }

    /**
     * Fill layer center in this composite's local space; add getPosX for its absolute position.
     */
    public float getTextX() {
        return fillLayer.getCenterX();
    }

    public float getTextY() {
        return fillLayer.getCenterY();
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Returns true if all text layers are ready.
     */
    public boolean isReady() {
        return fillPaint.hasCircularLayout() &&
                strokePaint.hasCircularLayout() &&
                blurPaint.hasCircularLayout() &&
                glowPaint.hasCircularLayout();
    }

    /**
     * Like the other text-wide setters, this goes to all four paints so the four layers stay in
     * step.
     */
    public void setAlignment(Layout.Alignment alignment) {
        this.fillPaint.setAlignment(alignment);
        this.strokePaint.setAlignment(alignment);
        this.blurPaint.setAlignment(alignment);
        this.glowPaint.setAlignment(alignment);
    }

    public void setTextSize(float textSize) {
        this.fillPaint.setRadius(textSize);
        this.strokePaint.setRadius(textSize);
        this.blurPaint.setRadius(textSize);
        this.glowPaint.setRadius(textSize);
    }

    public void setShadowOffset(float dx, float dy) {
        this.fillPaint.setSize(dx, dy);
        this.strokePaint.setSize(dx, dy);
        this.blurPaint.setSize(dx, dy);
        this.glowPaint.setSize(dx, dy);
    }

    /**
     * setOffset specifies the location of the text in its container.
     */
    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Subtracting the fill layer's local position puts the fill layer, not this composite's
        // corner, at the offset. Example: offset (100, 50) with the fill at local (10, 0) places
        // the composite at (90, 50).
        float positionX = offsetX - fillLayer.getPosX();
        float positionY = offsetY - fillLayer.getPosY();
        setPosition(positionX, positionY);
    }

    public void setContentSize(float width, float height) {
        float scale;
        if (AspectUtil.FloatUtils.isEqual(contentWidth, 0)) {
            // The default width is 0, in this case, we
            // shouldn't scale up the text layers
            scale = 1;
        } else {
            // Example: an old width of 200 and a new width of 300 give a scale of 1.5, so a blur
            // offset of 10 becomes 15.
            scale = width / contentWidth;
        }
        contentWidth = width;
        contentHeight = height;

        // setSize changes the center position of the "fillLayer",
        // so we need to calculate the absolute location of its center and
        // restore it later.
        float absPosX = getTextX() + getPosX();
        float absPosY = getTextY() + getPosY();
        // On each axis at most one of the two margins becomes non-zero: padding shifts fill,
        // stroke and glow, and the blur margin shifts the blur layer.
        float paddingLeft = 0F, paddingTop = 0F;
        float blurLeft = 0F, blurTop = 0F;

        // The blur layer may be offset from the other layers. If this group
        // had the same size as the draw groups, the blur layer could be
        // clipped, so additional margins are added on the side it lies on.
        float offsetX = (fillLayer.getPosX() - blurLayer.getPosX()) * scale;
        float absOffsetX = Math.abs(offsetX);
        float offsetY = (fillLayer.getPosY() - blurLayer.getPosY()) * scale;
        float absOffsetY = Math.abs(offsetY);

        float layoutWidth, layoutHeight;
        // A non-negative offset means the blur sits left of the fill, so the other layers move
        // right instead. Example: fill x 20, blur x 5 and scale 1 give offsetX 15, paddingLeft 15
        // and a layout width of width + 15.
        if (offsetX >= 0) {
            paddingLeft += absOffsetX;
            layoutWidth = paddingLeft + width;
        } else {
            blurLeft += absOffsetX;
            layoutWidth = blurLeft + width;
        }
        if (offsetY >= 0) {
            paddingTop += absOffsetY;
            layoutHeight = paddingTop + height;
        } else {
            blurTop += absOffsetY;
            layoutHeight = blurTop + height;
        }

        SceneNodeHelper.setSize(this, layoutWidth, layoutHeight);
        // With the fill layer placed at paddingLeft and sized width, its center returns to the
        // saved absolute point: (absPosX - width/2 - paddingLeft) + paddingLeft + width/2.
        float positionX = absPosX - width / 2 - paddingLeft;
        float positionY = absPosY - height / 2 - paddingTop;
        setPosition(positionX, positionY);
        fillLayer.setSize(width, height);
        strokeLayer.setSize(width, height);
        blurLayer.setSize(width, height);
        glowLayer.setSize(width, height);
        fillLayer.setPosition(paddingLeft, paddingTop);
        strokeLayer.setPosition(paddingLeft, paddingTop);
        glowLayer.setPosition(paddingLeft, paddingTop);
        // Only the blur layer uses the blur margins, which keeps it offset from the other three by
        // the scaled amount.
        blurLayer.setPosition(blurLeft, blurTop);
    }

    public void setLetterSpacing(float spacing) {
        this.fillPaint.setLetterSpacing(spacing);
        this.strokePaint.setLetterSpacing(spacing);
        this.blurPaint.setLetterSpacing(spacing);
        this.glowPaint.setLetterSpacing(spacing);
    }

    /**
     * setLineSpacing changes the vertical space between lines by
     * the value of spacingExtra.
     */
    public void setLineSpacing(float spacingExtra) {
        this.fillPaint.setLineSpacingExtra(spacingExtra);
        this.strokePaint.setLineSpacingExtra(spacingExtra);
        this.blurPaint.setLineSpacingExtra(spacingExtra);
        this.glowPaint.setLineSpacingExtra(spacingExtra);
    }

    /**
     * Only the stroke paint gets this color, combined with the opacity by AspectUtil.withAlpha.
     */
    public void setStrokeColor(int color, float opacity) {
        this.strokePaint.setShadowColor(
                AspectUtil.withAlpha(color, opacity));
    }

    public void setStrokeWidth(float width) {
        this.strokePaint.setStrokeWidth(width);
    }

    public void setAntiAlias(boolean antiAlias) {
        this.fillPaint.setScaleAnchored(antiAlias);
        this.strokePaint.setScaleAnchored(antiAlias);
        this.blurPaint.setScaleAnchored(antiAlias);
        this.glowPaint.setScaleAnchored(antiAlias);
    }

    public void setBlurRadius(float radius) {
        this.blurPaint.setShadowRadius(radius);
    }

    public void setBlurColor(int color, float opacity) {
        this.blurPaint.setShadowColor(
                AspectUtil.withAlpha(color, opacity));
    }

    public void setShadowPolar(float radius, float angle) {
        // Repeated calls with the same values return early and leave the layout untouched.
        if (Math.abs(shadowRadius - radius) < 1e-06F
                && Math.abs(shadowAngle - angle) < 1e-06F) {
            return;
        }
        float fillLayerWidth = fillLayer.getWidth();
        float fillLayerHeight = fillLayer.getHeight();
        // The fill layer's absolute center is saved before resizing so it can be restored at the
        // end.
        float originX = getPosX() + fillLayer.getCenterX();
        float originY = getPosY() + fillLayer.getCenterY();

        this.shadowRadius = radius;
        this.shadowAngle = angle;

        double angleInRadians = Math.toRadians(angle);
        // Example: radius 10 and angle 0 give dx 10 and dy 0, so the composite becomes 10 wider,
        // the blur center sits 5 right of the middle and the text 5 left of it.
        double dx = shadowRadius * Math.cos(angleInRadians);
        double dy = shadowRadius * Math.sin(angleInRadians);

        // Growing by the absolute offsets fits both the text and its shifted blur copy.
        float additionalWidth = (float) (fillLayerWidth + Math.abs(dx));
        float additionalHeight = (float) (fillLayerHeight + Math.abs(dy));
        SceneNodeHelper.setSize(this, additionalWidth, additionalHeight);

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        // Splitting the offset half to each side keeps the blur and text centers exactly (dx, dy)
        // apart.
        float blurLayerOffsetX = (float) (centerX + dx / 2);
        float blurLayerOffsetY = (float) (centerY + dy / 2);
        float textX = (float) (centerX - dx / 2);
        float textY = (float) (centerY - dy / 2);

        blurLayer.setCenterPosition(blurLayerOffsetX, blurLayerOffsetY);
        fillLayer.setCenterPosition(textX, textY);
        strokeLayer.setCenterPosition(textX, textY);
        glowLayer.setCenterPosition(textX, textY);

        // Moves the composite so the fill layer's absolute center is back at the saved origin.
        float posX = originX - fillLayer.getCenterX();
        float posY = originY - fillLayer.getCenterY();
        setPosition(posX, posY);
    }

    public void setText(String text) {
        this.fillPaint.setText(text);
        this.strokePaint.setText(text);
        this.blurPaint.setText(text);
        this.glowPaint.setText(text);
    }

    public void setFillColor(int color) {
        this.fillPaint.setShadowColor(color);
    }

    public void setAlpha(int alpha) {
        this.fillPaint.setCurve(alpha);
        this.strokePaint.setCurve(alpha);
        this.blurPaint.setCurve(alpha);
        this.glowPaint.setCurve(alpha);
    }

    public void setGlowColor(int color) {
        this.glowPaint.setColor(color);
    }

    public void setGlowRadius(float radius) {
        // The value goes to the glow group's opacity rather than to its paint.
        this.glowLayer.setOpacity(radius);
    }

    public void setFillPadding(float padding) {
        this.fillLayer.setOpacity(padding);
    }

    public void setTextScale(float textScale) {
        this.fillPaint.setTextSize(textScale);
        this.strokePaint.setTextSize(textScale);
        this.blurPaint.setTextSize(textScale);
        this.glowPaint.setTextSize(textScale);
    }

    public void setTypeface(Typeface typeface) {
        this.fillPaint.setTypeface(typeface);
        this.strokePaint.setTypeface(typeface);
        this.blurPaint.setTypeface(typeface);
        this.glowPaint.setTypeface(typeface);
    }

    @Override
    public void setLocked(boolean locked) {
        // Nothing extra is done for the four groups; the inherited behavior applies unchanged.
        super.setLocked(locked);
    }
}
