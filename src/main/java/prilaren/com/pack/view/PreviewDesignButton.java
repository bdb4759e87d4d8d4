package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The editor's "preview in mockup" button. Once after the design opens, a light band sweeps across
 * it from left to right to draw attention; setAnimProgress moves the band from 0 (left of the
 * button) to 1 (past its right edge).
 */
public class PreviewDesignButton extends TextView {

    private final Paint shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float animProgress = 1f;

    public PreviewDesignButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimProgress(float progress) {
        animProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animProgress <= 0f || animProgress >= 1f || getWidth() == 0) {
            return;
        }
        // The band is half the button wide and travels from fully left of the button to fully
        // right of it, so it is out of sight at both ends of the animation.
        float band = getWidth() / 2f;
        float left = -band + (getWidth() + band) * animProgress;
        shinePaint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{Color.TRANSPARENT, 0x80FFFFFF, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, left + band, getHeight(), shinePaint);
    }
}
