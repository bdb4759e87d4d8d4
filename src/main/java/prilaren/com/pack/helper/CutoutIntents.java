/*
 * Reads and writes a FileItem as the "CUTOUT_FILE_ITEM" Intent extra; a null intent is ignored,
 * and reading from one yields null.
 */
package prilaren.com.pack.helper;

import android.content.Intent;

import prilaren.com.pack.bean.file.FileItem;

public class CutoutIntents {
    public static FileItem getCutoutFileItem(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra("CUTOUT_FILE_ITEM");
    }

    public static void putCutoutFileItem(Intent intent, FileItem value) {
        if (intent == null) {
            return;
        }
        intent.putExtra("CUTOUT_FILE_ITEM", value);
    }
}
