package app.media.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import prilaren.com.pack.utils.FileUtils;

/**
 * Starts a system media picker and reads its result.
 */
public class MediaPickerUtils {

    /**
     * Opens the system picker for a video; the pick comes back to the activity's onActivityResult
     * with requestCode.
     */
    public static void pickVideo(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of the picked item, or null when nothing was picked. A content uri whose file
     * can't be read directly is copied into the cache dir first, so this may do file IO.
     */
    public static String getPathFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        return FileUtils.getAbsolutePathFromUri(context, uri);
    }
}
