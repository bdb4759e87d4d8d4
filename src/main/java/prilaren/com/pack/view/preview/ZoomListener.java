package prilaren.com.pack.view.preview;

import android.app.Activity;
import android.view.MotionEvent;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Taps on the full-screen image: a double tap zooms in steps as PhotoView does by default, and a
 * single tap closes the preview, which has no close button for still images.
 */
public class ZoomListener extends DefaultOnDoubleTapListener {
    private final Activity activity;

    public ZoomListener(PhotoViewAttacher attacher, Activity activity) {
        super(attacher);
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.finish();
        return true;
    }
}
