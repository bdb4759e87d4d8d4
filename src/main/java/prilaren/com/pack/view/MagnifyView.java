/*
 * Shows a rounded square magnifier that draws bitmaps enlarged around its center and outlines them
 * with a white border. showAtPoint and showAt record the touch point, move the view to its
 * RelativeLayout parent's bottom when the touch nears its top-left area, replace the item list and
 * request a redraw. onDraw then reads the stored offsets, scale and items. recycleItems, clear and
 * setItems empty the list, recycling its bitmaps only when asked.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;

public class MagnifyView extends View {

    private float touchX;
    private float touchY;
    private float scale = 1;

    private Path clipPath;
    private Paint paint;

    /**
     * Gap in pixels the touch must keep from the view's bottom-right corner for the view to stay
     * at the top; showAt passes 0.
     */
    private float threshold;

    private float offsetX;
    private float offsetY;

    /**
     * Records the placement now applied, so adjustLayout changes the layout rule only when the
     * placement flips.
     */
    private boolean alignedTop = true;

    private List<MagnifyItem> items;

    private final int size = ScreenUtils.dpToPx(110);
    private final int cornerRadius = ScreenUtils.dpToPx(5);
    private float baseScale = 1.2f;

    public MagnifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * endX and endY are the view's bottom-right corner, taken from its margins. align stays true
     * only while the touch is right of or below that corner by threshold and at least threshold
     * away from it. With threshold 0 the test reduces to touchX > endX or touchY > endY, so a
     * touch inside the top-left rectangle sends the view to the bottom. The cast requires a
     * RelativeLayout parent.
     */
    private void adjustLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        float endX = params.leftMargin + getWidth();
        float endY = params.topMargin + getHeight();
        boolean align = (touchX > endX || touchY > endY + threshold) &&
                (touchX > endX + threshold || touchY > endY) &&
                GeometryUtils.distance(endX, endY, touchX, touchY) >= threshold;

        if (align != alignedTop) {
            if (!align) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            requestLayout();
            alignedTop = align;
        }
    }

    private void initView() {
        items = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(5));

        clipPath = new Path();
        // The same rounded square is the clip for the magnified content and the border outline
        // drawn after it.
        clipPath.addRoundRect(new RectF(0, 0, size, size), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void clear(boolean recycleBitmaps) {
        // The single null element is skipped by the exclusion check, so every current bitmap is
        // recycled when asked.
        recycleItems(recycleBitmaps, (MagnifyItem) null);
    }

    /**
     * Bitmaps are matched by identity, so one shared with an excluded item survives; the list is
     * emptied whether or not anything was recycled.
     */
    public void recycleItems(boolean recycleBitmaps, MagnifyItem... excludes) {
        if (recycleBitmaps) {
            for (int i = 0; i < items.size(); i++) {
                Bitmap bitmap = items.get(i).bitmap;
                if (excludes == null) {
                    BitmapUtil.recycleSafely(bitmap);
                } else {
                    boolean isExclude = false;
                    for (MagnifyItem item : excludes) {
                        if (item != null && item.bitmap == bitmap) {
                            isExclude = true;
                            break;
                        }
                    }

                    if (!isExclude) BitmapUtil.recycleSafely(bitmap);
                }
            }
        }

        items.clear();
    }

    public void setItems(boolean recycleBitmaps, MagnifyItem... items) {
        // Both branches pass false, so here the list is only emptied and no bitmap is recycled.
        if (recycleBitmaps) {
            clear(false);
        } else {
            recycleItems(false, items);
        }

        if (items != null) {
            for (MagnifyItem item : items) {
                if (item != null && item.bitmap != null) this.items.add(item);
            }
        }
    }

    /**
     * Multiplied with baseScale in onDraw; the new value shows on the next redraw, since nothing
     * is invalidated here.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void showAtPoint(float threshold, float offsetX, float offsetY, float touchX, float touchY, boolean recycled, MagnifyItem... items) {
        this.threshold = threshold;

        this.touchX = touchX;
        this.touchY = touchY;
        adjustLayout();
        if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE);
        setItems(recycled, items);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        invalidate();
    }

    public void showAt(float offsetX, float offsetY, float touchX, float touchY, boolean recycled, MagnifyItem... items) {
        showAtPoint(0, offsetX, offsetY, touchX, touchY, recycled, items);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float scale = baseScale * this.scale; // base scale 1.2

        if (items == null || items.isEmpty()) return;

        canvas.save();
        canvas.clipPath(clipPath);
        // Scaling about the center keeps the offset point in the middle; at scale 1 the factor is
        // 1.2, so the 110dp square shows about 92dp of bitmap.
        canvas.scale(scale, scale, size / 2f, size / 2f);

        for (MagnifyItem item : items) {
            if (item.bitmap == null || item.bitmap.isRecycled()) continue;
            // Alpha 0.5 becomes 127 after truncation; this paint also draws the border, hence the
            // reset to 255 below.
            paint.setAlpha((int) (item.alpha * 255));
            if (item.position == null) {
                // With no position, the bitmap is shifted so its point (offsetX, offsetY) lands on
                // the view's center; otherwise the bitmap's own center goes at position.
                canvas.drawBitmap(item.bitmap, size / 2f - offsetX, size / 2f - offsetY, paint);
            } else {
                canvas.drawBitmap(item.bitmap, item.position.x - item.bitmap.getWidth() / 2f, item.position.y - item.bitmap.getHeight() / 2f, paint);
            }
        }

        paint.setAlpha(255);
        // Undoing the scale first keeps the 5dp border stroke from being magnified.
        canvas.scale(1f / scale, 1f / scale, size / 2f, size / 2f);
        canvas.drawPath(clipPath, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * One layer of the magnifier; alpha runs from 0 to 1, and a null position makes the layer
     * follow the view's offsets.
     */
    public static class MagnifyItem {
        public float alpha = 1;
        public Bitmap bitmap;
        public PointF position;

        public MagnifyItem(Bitmap bmp) {
            bitmap = bmp;
        }

        public MagnifyItem(Bitmap bitmap, float alpha, PointF position) {
            this.bitmap = bitmap;
            this.alpha = alpha;
            this.position = position;
        }
    }
}
