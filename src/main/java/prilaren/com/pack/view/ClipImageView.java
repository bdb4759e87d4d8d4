/*
 * Clips the image's drawing to the view's own bounds before drawing. One Path is reused and
 * rebuilt each frame from the current width and height.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ClipImageView extends ImageView {

    private Path clipPath;

    public ClipImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (clipPath == null) {
            clipPath = new Path();
        }
        clipPath.reset();
        clipPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CCW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // restore undoes the clip, so drawing that follows on this canvas is not clipped.
        canvas.restore();
    }
}
