/*
 * Draws a wrapped drawable with rounded corners by erasing the corners instead of clipping. Each
 * draw renders the content into an offscreen layer, then paints a path of the full rectangle plus
 * a reversed rounded rectangle in CLEAR mode; with opposite directions the inner area cancels out,
 * so only the four corners get erased. Alpha and color filter go straight to the wrapped drawable.
 */
package prilaren.com.pack.dialog.rating;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundMaskDrawable extends Drawable {

    /**
     * Stays 0 until setCornerRadius is called; at 0 the rounded rectangle equals the full one and
     * nothing is erased.
     */
    private float cornerRadius;
    private Drawable content;
    private Paint paint;
    private PorterDuffXfermode clearMode;
    private Path path;

    public RoundMaskDrawable(Drawable content) {
        this.content = content;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        path = new Path();
    }

    /// Helper for set round-rect background. Need corner radius and background color.
    public static void setRoundBackground(View view, float cornerRadius, int backgroundColor) {
        RoundMaskDrawable d = new RoundMaskDrawable(new ColorDrawable(backgroundColor));
        d.setCornerRadius(cornerRadius);
        view.setBackground(d);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The content is resized to this drawable's bounds on every draw.
        content.setBounds(getBounds());
        // The separate layer makes CLEAR erase only this drawable's pixels, not what the canvas
        // already holds beneath it.
        int save = canvas.saveLayer(0, 0, getBounds().width(), getBounds().height(), paint, Canvas.ALL_SAVE_FLAG);
        content.draw(canvas);
        paint.setXfermode(clearMode);
        path.reset();
        path.addRect(0, 0,
                getBounds().width(),
                getBounds().height(),
                Path.Direction.CW);
        path.addRoundRect(0, 0,
                getBounds().width(),
                getBounds().height(),
                cornerRadius,
                cornerRadius,
                Path.Direction.CCW);
        canvas.drawPath(path, paint);
        // Reset because the same paint is passed to saveLayer on the next draw, where a leftover
        // CLEAR mode would affect how the layer is composited.
        paint.setXfermode(null);
        canvas.restoreToCount(save);
    }

    @Override
    public int getOpacity() {
        return content.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }
}
