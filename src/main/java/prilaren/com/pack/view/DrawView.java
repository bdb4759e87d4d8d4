package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain drawing layer of the custom mockup screen, between the preview and the touch views.
 * It shows only its background; release drops it when the screen goes away.
 */
public class DrawView extends View {

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the background; with recycle, a bitmap background is recycled too.
     */
    public void release(boolean recycle) {
        Drawable background = getBackground();
        setBackground(null);
        if (recycle && background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
