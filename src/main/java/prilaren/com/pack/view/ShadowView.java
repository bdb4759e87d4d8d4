/*
 * Paints a soft grey shadow around a rounded rectangle inset 5 dp from each edge, leaving the
 * rectangle itself unpainted.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

public class ShadowView extends View {

    private Paint paint;
    private int color;
    private int blurRadius;
    private int inset;
    private int cornerRadius;
    private int width;
    private int height;

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        color = 0xFF545454;
        inset = ScreenUtils.dpToPx(5);
        // Blur radius in pixels, 3 less than the inset: at density 3 the inset is 15 px and the
        // blur 12 px, so the blur fits inside the margin.
        blurRadius = inset - 3;
        cornerRadius = ScreenUtils.dpToPx(5);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // OUTER blur draws only outside the shape, so the inset rectangle stays empty and whatever
        // lies behind it shows through.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(inset, inset, width - inset, height - inset, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }
}
