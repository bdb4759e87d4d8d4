/*
 * Draws a rounded grey track across the whole view and, on top of it, a rounded green bar whose
 * width is the progress fraction times the view width.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

public class ShareProjectProgressBar extends View {
    private final static float cornerRadius = ScreenUtils.dpToPxFloat(3.75f);
    private final static int progressColor = Color.parseColor("#5ECAB2");
    private final static int trackColor = Color.parseColor("#E8E8E8");

    private float progress;  // (current progress / total progress)
    private final Paint paint;

    public ShareProjectProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        progress = 0;
        init();
    }

    private void init() {
        // Clears the will-not-draw flag so that onDraw is called.
        setWillNotDraw(false);
    }

    /**
     * Expects a fraction, so 0.4 on a 300 px wide bar fills 120 px; invalidate schedules the
     * redraw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(trackColor);
        canvas.drawRoundRect(0,0,
                getWidth(), getHeight(), cornerRadius, cornerRadius, paint);

        // At zero or below only the track is drawn.
        if (progress > 0) {
            paint.setColor(progressColor);
            canvas.drawRoundRect(0,0,
                    getWidth() * progress, getHeight(), cornerRadius, cornerRadius, paint);
        }
    }
}
