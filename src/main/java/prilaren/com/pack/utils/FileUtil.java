/*
 * Checks whether a string names something that exists, opening content URIs through the app's
 * ContentResolver and checking plain paths with File.exists.
 */
package prilaren.com.pack.utils;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import prilaren.com.pack.App;

public class FileUtil {
    public static boolean isContentUri(String uriString) {
        // The prefix match is case-sensitive, so only a lowercase content scheme counts.
        return !TextUtils.isEmpty(uriString) && uriString.startsWith("content://");
    }

    public static boolean fileExists(String uriOrPath) {
        if (TextUtils.isEmpty(uriOrPath)) {
            return false;
        }
        if (isContentUri(uriOrPath)) { // content协议
            try {
                // Opening for read is the existence test; the descriptor is closed at once.
                ParcelFileDescriptor parcelFileDescriptor = App.appContext.getContentResolver().openFileDescriptor(Uri.parse(uriOrPath), "r");

                boolean exists = parcelFileDescriptor != null;
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }

                return exists;
            } catch (IOException e) {
                // A missing or unreadable URI raises an IOException such as FileNotFoundException,
                // which is logged and reported as false.
                Log.e("AndroidQCompat", "isFileExist: ", e);
            }

            return false;
        } else { // 文件路径
            return new File(uriOrPath).exists();
        }
    }
}
