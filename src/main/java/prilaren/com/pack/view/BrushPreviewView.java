/*
 * Draws a fixed-size preview tile with round corners: a white background with the first cached
 * bitmap of a brush centered on it, scaled and faded by the values given through the chained
 * setters. The size comes only from the width and height passed to the three-argument constructor,
 * which onMeasure reports whatever the parent's specs say. The outline set up in init clips the
 * tile to 5 dp corners. onDraw looks up the bitmap through BrushBitmapCache on every pass, so a
 * new brush, scale or opacity appears after the next invalidate.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.data.BrushBitmapCache;
import prilaren.com.pack.utils.ScreenUtils;

public class BrushPreviewView extends View {

    public interface Drawer {
        void draw(Canvas canvas, Paint paint);
    }

    /**
     * When non-null, onDraw hands it the canvas and a fully opaque paint instead of drawing the
     * brush bitmap.
     */
    private Drawer drawer;

    private Paint paint;
    private int fillColor;

    private int width;
    private int height;

    private int alpha = 255;

    private float scale = 1;

    private int cornerRadius;

    private Brush brush;

    /**
     * init runs inside the delegated constructor before width and height are assigned; this works
     * because the outline provider reads the fields only when the outline is queried.
     */
    public BrushPreviewView(Context context, int width, int height) {
        this(context, null);
        this.width = width;
        this.height = height;
    }

    private void init() {
        fillColor = 0xffffffff;
        cornerRadius = ScreenUtils.dpToPx(5);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, width, height, cornerRadius);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Holds an alpha from 0 to 255, applied only on the brush-bitmap path of onDraw; none of the
     * setters invalidate, so callers must trigger the redraw themselves.
     */
    public BrushPreviewView setOpacity(int opacity) {
        this.alpha = opacity;
        return this;
    }

    public BrushPreviewView setBrush(Brush brush) {
        this.brush = brush;
        return this;
    }

    public BrushPreviewView setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(fillColor);
        paint.setAlpha(255);
        if (drawer != null) {
            drawer.draw(canvas, paint);
        } else {
            paint.setAlpha(alpha);
            if (null != brush) {
                List<Bitmap> bitmaps = BrushBitmapCache.getBrushBitmaps(brush);
                if (bitmaps.size() > 0) {
                    Bitmap picture = bitmaps.get(0);
                    // A recycled bitmap would throw when drawn, so it is skipped and only the
                    // white fill remains.
                    if (picture != null && !picture.isRecycled()) {
                        canvas.save();
                        // Scaling about the view center keeps the bitmap centered: in a 200x200
                        // view a 100x60 bitmap is drawn at (50, 70), and a scale of 1.5 then
                        // enlarges it around (100, 100); save and restore keep the scale from
                        // reaching later drawing.
                        canvas.scale(scale, scale, width / 2F, height / 2f);
                        canvas.drawBitmap(picture, width / 2f - picture.getWidth() / 2f, height / 2f - picture.getHeight() / 2f, paint);
                        canvas.restore();
                    }
                }
            }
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

    /**
     * Inflating from XML leaves width and height at zero, and onMeasure then reports an empty size
     * unless the three-argument constructor is used.
     */
    public BrushPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
