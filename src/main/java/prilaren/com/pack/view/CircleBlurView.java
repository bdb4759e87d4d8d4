/*
 * Draws a fixed-size tile with round corners that holds one colored circle, its edge softened by
 * an inner BlurMaskFilter, as a preview of a blur setting. The chained setters only store the
 * color, opacity, blur level and radius. onDraw builds a new mask filter from the blur level and
 * radius on every pass, so changes appear after the next invalidate. Size comes from the
 * constructor's width and height, which onMeasure reports whatever the parent's specs say, and the
 * outline clips the tile to 5 dp corners. show clears any pending view animation before the view
 * is displayed.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ViewAnimHelper;

public class CircleBlurView extends View {

    public interface Drawer {
        void draw(Canvas canvas, Paint paint);
    }

    private Drawer drawer;

    private Paint paint;
    private int fillColor;
    private int clearColor;

    private int width;
    private int height;
    private int radius;

    private int alpha = 255;
    private int blurLevel;

    private int cornerRadius;

    public CircleBlurView(Context context, int width, int height) {
        this(context, null);
        this.width = width;
        this.height = height;
    }

    private void init() {
        fillColor = 0xff5cd3b6;
        clearColor = 0xffffffff;
        cornerRadius = ScreenUtils.dpToPx(5);
        int minSize = Math.min(width, height);
        // Math.max keeps the radius at least 1 px; setRadius replaces it.
        radius = Math.max(minSize / 2, 1);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, width, height, cornerRadius);
            }
        });
    }

    /**
     * Reports the constructor size, not the measured size.
     */
    public int getBoxHeight() {
        return height;
    }

    public int getBoxWidth() {
        return width;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void fadeOut() {
        ViewAnimHelper.fadeOut(this);
    }

    public CircleBlurView setOpacity(int opacity) {
        this.alpha = opacity;
        return this;
    }

    /**
     * Updates the paint right away as well as the field, because onDraw resets only the paint's
     * alpha and mask filter, not its color.
     */
    public CircleBlurView setColor(int color) {
        this.fillColor = color;
        paint.setColor(fillColor);
        return this;
    }

    public CircleBlurView setBlur(int blur) {
        this.blurLevel = blur;
        return this;
    }

    public CircleBlurView setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clearing to white on each pass gives the tile its background, since the circle covers
        // only part of it.
        canvas.drawColor(clearColor);
        paint.setAlpha(255);
        if (drawer != null) {
            drawer.draw(canvas, paint);
        } else {
            // GeometryUtils.fromPercent gets 100 - blurLevel, with bounds of 1 and three quarters
            // of the radius, so a radius of 40 gives an upper bound of 30; INNER blurs only inside
            // the circle's edge and leaves the outside flat.
            paint.setMaskFilter(new BlurMaskFilter(GeometryUtils.fromPercent(100 - blurLevel, 1, radius * 3 / 4f), BlurMaskFilter.Blur.INNER));
            paint.setAlpha(alpha);
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public CircleBlurView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
