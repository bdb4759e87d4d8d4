package app.media.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import prilaren.com.pack.utils.FileUtils;

/**
 * Reads the result of a system media picker.
 */
public class MediaPickerUtils {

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
