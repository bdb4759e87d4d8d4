package prilaren.com.pack.view.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.mockupfor.everything.R;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.activity.PreviewActivity;

/**
 * Hands a still image to PreviewActivity for full-screen viewing. A bitmap is too large for an
 * Intent, so it is kept here under the opening activity's class name, which travels as the
 * "activityName" extra; PreviewActivity reads it with get and drops it with release.
 */
public class PreviewCache {
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    /**
     * Opens PreviewActivity on bitmap. The other arguments become its extras showWatermark,
     * projectInUnlockTime, unlockType (1 pro, 0 free) and gaEventStr (event logged on a watermark
     * tap, may be null); withTransition slides the preview in.
     */
    public static void show(Activity activity, Bitmap bitmap, boolean showWatermark,
                            boolean projectInUnlockTime, boolean withTransition, int unlockType,
                            String gaEventStr) {
        String activityName = activity.getClass().getName();
        synchronized (bitmaps) {
            bitmaps.put(activityName, bitmap);
        }
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putExtra("activityName", activityName);
        intent.putExtra("showWatermark", showWatermark);
        intent.putExtra("projectInUnlockTime", projectInUnlockTime);
        intent.putExtra("unlockType", unlockType);
        intent.putExtra("gaEventStr", gaEventStr);
        activity.startActivity(intent);
        if (withTransition) {
            activity.overridePendingTransition(R.anim.enter, R.anim.anim_null);
        }
    }

    /**
     * The bitmap kept for activityName, or null (also for a null name, as in animated previews).
     */
    public static Bitmap get(String activityName) {
        synchronized (bitmaps) {
            return bitmaps.get(activityName);
        }
    }

    /**
     * Forgets the bitmap kept for activityName; the bitmap itself is left to the garbage
     * collector, since a later preview from the same activity may already show a new one.
     */
    public static void release(String activityName) {
        synchronized (bitmaps) {
            bitmaps.remove(activityName);
        }
    }
}
