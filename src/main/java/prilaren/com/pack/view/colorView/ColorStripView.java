/*
 * Draws a rounded color swatch, either in one color or as equal-height horizontal bands stacked
 * top to bottom. Sizes and positions are computed once in onSizeChanged and read by both draw
 * routines. A single shared Paint is reconfigured before every shape. When the inherited selected
 * flag is set, a ring is stroked around the bar, and unless disabled a translucent overlay is
 * painted over it last. Colors that isNearWhite accepts also get a thin outline in the inherited
 * borderColor so they stay visible.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

public class ColorStripView extends BaseColorView{

    /**
     * Stroke width in pixels: the selection ring uses the full width, while bar edges and outlines
     * use half of it.
     */
    private int strokeWidth;
    /**
     * Gap between the selection ring and the colored bar on every side.
     */
    private int padding;
    /**
     * Shared by every draw step, so each step must set style, color and width itself rather than
     * rely on what the previous step left.
     */
    private Paint paint;

    /**
     * Top-left corner of the colored bar, inset from the view edge by half a stroke plus padding.
     */
    private int originX;
    private int originY;
    private int barWidth;
    private int barHeight;

    /**
     * Size of the rectangle the selection ring is stroked along.
     */
    private int innerWidth;
    private int innerHeight;

    /**
     * Null means the inherited color is drawn, a single entry is drawn as a solid bar, and any
     * other array is drawn as bands in index order from the top.
     */
    private int[] colors;

    private int cornerRadius;

    /**
     * Half the stroke width, because a stroke is centered on its path and this inset keeps the
     * ring's outer half inside the view.
     */
    private int strokeOffsetX;
    private int strokeOffsetY;

    private final int borderColor2 = Color.parseColor("#7EDDC6");

    private final int shadowColor = Color.parseColor("#90000000");

    private boolean showShadow = true;

    public ColorStripView(Context context) {
        this(context, null);
    }

    public ColorStripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPaint(@Nullable AttributeSet attrs) {
        // Converts the dp sizes to pixels before the paint is built, because the paint needs the
        // stroke width.
        padding = ScreenUtils.dpToPx(3);
        cornerRadius = ScreenUtils.dpToPx(5);
        strokeWidth = ScreenUtils.dpToPx(2);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Keeps the array reference itself, so later writes into the same array appear on the next
     * draw.
     */
    public void setColors(int[] colors){
        this.colors = colors;
        invalidate();
    }

    /**
     * Does not invalidate, so the change shows only on the next redraw.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors != null) {
            // Writes the single entry into the inherited color field so drawSolid and isNearWhite
            // work on it, and it stays there after this call.
            if(colors.length == 1) {
                color = colors[0];
                drawSolid(canvas);
            } else  {
                drawSegments(canvas);
            }
        } else {
            drawSolid(canvas);
        }
    }

    private void drawSolid(Canvas canvas) {
        if (selected) {
            paint.setColor(borderColor2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(strokeOffsetX, strokeOffsetY,
                    strokeOffsetX + innerWidth, strokeOffsetY + innerHeight,
                    cornerRadius, cornerRadius, paint);
        }

        // A near-white color gets an outline in borderColor first, then a plain fill on top, so
        // the outline's inner half is covered and only its outer half shows.
        if (isNearWhite(color)) {
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth / 2f);
            canvas.drawRoundRect(originX, originY, originX + barWidth, originY + barHeight,
                    cornerRadius, cornerRadius, paint);

            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        } else {
            // FILL_AND_STROKE with half the stroke width pushes the fill outward by a quarter of
            // strokeWidth on each edge, e.g. 1.5 px when strokeWidth is 6.
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(color);
        }

        canvas.drawRoundRect(originX, originY, originX + barWidth, originY + barHeight,
                cornerRadius, cornerRadius, paint);

        // Drawn last so the overlay darkens the bar that is already painted.
        if (selected && showShadow) {
            paint.setColor(shadowColor);
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(originX, originY, originX + barWidth, originY + barHeight,
                    cornerRadius, cornerRadius, paint);
        }
    }

    private void drawSegments(Canvas canvas) {
        if (selected) {
            paint.setColor(borderColor2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(strokeOffsetX, strokeOffsetY,
                    strokeOffsetX + innerWidth, strokeOffsetY + innerHeight,
                    cornerRadius, cornerRadius, paint);
        }

        // Integer division leaves the remainder unpainted at the bottom, e.g. barHeight 100 with 3
        // colors gives 33 px bands ending at row 99.
        final int colorHeight = barHeight / colors.length;

        for (int i = 0; i < colors.length; i++) {
            int col = colors[i];
            if (isNearWhite(col)) {
                paint.setColor(borderColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth / 2f);
                // The first band is a round rect stretched down by cornerRadius and then clipped
                // at the band's bottom plus a half-stroke margin, so only its top corners come out
                // rounded.
                if (i == 0) {
                    canvas.save();
                    canvas.clipRect(originX - strokeWidth / 2f, originY - strokeWidth / 2f,
                            originX + barWidth + strokeWidth / 2f, originY + (i + 1) * colorHeight + strokeWidth / 2f, Region.Op.INTERSECT);
                    canvas.drawRoundRect(originX, originY, originX + barWidth, originY + (i + 1) * colorHeight + cornerRadius,
                            cornerRadius, cornerRadius, paint);
                    canvas.restore();
                } else if (i == colors.length - 1) {
                    canvas.save();
                    canvas.clipRect(originX - strokeWidth / 2f, originY + i * colorHeight - strokeWidth / 2f,
                            originX + barWidth + strokeWidth / 2f, originY + (i + 1) * colorHeight + strokeWidth / 2f, Region.Op.INTERSECT);
                    canvas.drawRoundRect(originX, originY + i * colorHeight - cornerRadius, originX + barWidth, originY + (i + 1) * colorHeight,
                            cornerRadius, cornerRadius, paint);
                    canvas.restore();
                } else {
                    canvas.drawRect(originX, originY + colorHeight * i,
                            originX + barWidth, originY + colorHeight * (i + 1), paint);
                }
                // After the outline, the paint is switched to a plain fill of the band color for
                // the shape drawn below.
                paint.setColor(col);
                paint.setStyle(Paint.Style.FILL);
            }  else {
                paint.setStrokeWidth(strokeWidth / 2f);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(col);
            }


            // The band fill repeats the same first, last or middle shape logic as the outline, so
            // both share their edges.
            if (i == 0) {
                canvas.save();
                canvas.clipRect(originX - strokeWidth / 2f, originY - strokeWidth / 2f,
                        originX + barWidth + strokeWidth / 2f, originY + (i + 1) * colorHeight + strokeWidth / 2f, Region.Op.INTERSECT);
                canvas.drawRoundRect(originX, originY, originX + barWidth, originY + (i + 1) * colorHeight + cornerRadius,
                        cornerRadius, cornerRadius, paint);
                canvas.restore();
            } else if (i == colors.length - 1) {
                canvas.save();
                canvas.clipRect(originX - strokeWidth / 2f, originY + i * colorHeight - strokeWidth / 2f,
                        originX + barWidth + strokeWidth / 2f, originY + (i + 1) * colorHeight + strokeWidth / 2f, Region.Op.INTERSECT);
                canvas.drawRoundRect(originX, originY + i * colorHeight - cornerRadius, originX + barWidth, originY + (i + 1) * colorHeight,
                        cornerRadius, cornerRadius, paint);
                canvas.restore();
            } else {
                canvas.drawRect(originX, originY + colorHeight * i,
                        originX + barWidth, originY + colorHeight * (i + 1), paint);
            }
        }

        // The overlay spans the full barHeight, which also covers any rows left unpainted by the
        // division.
        if (selected && showShadow) {
            paint.setColor(shadowColor);
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(originX, originY, originX + barWidth, originY + barHeight,
                    cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: strokeWidth 6, padding 9 and a 100x60 view give offset 3, origin 12, inner
        // 94x54 and bar 76x36. The ring stroked from 3 to 97 then spans exactly 0 to 100.
        strokeOffsetX = strokeWidth / 2;
        strokeOffsetY = strokeWidth / 2;
        originX = strokeOffsetX + padding;
        originY = strokeOffsetY + padding;

        innerWidth = w - strokeWidth;
        innerHeight = h - strokeWidth;
        barWidth = innerWidth - 2 * padding;
        barHeight = innerHeight - 2 * padding;
    }
}
