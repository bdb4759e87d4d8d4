/*
 * Clears, reads and writes plain-text clipboard content through the system ClipboardManager from
 * the application context; every operation prints and swallows its exceptions.
 */
package prilaren.com.pack.utils;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import prilaren.com.pack.App;

/**
 * 剪切板
 */

public class ClipboardUtil {

    /**
     * 清空剪切板
     */
    public static void clearClipboard(){
        ClipboardManager cm = (ClipboardManager) App.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                // Re-sets the current clip before replacing it with empty text; both calls share
                // one try, so if the first throws, the clip is not cleared.
                cm.setPrimaryClip( cm.getPrimaryClip() );
                cm.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取剪切板的内容
     */
    public static String getClipboardText(){
        ClipboardManager cm = (ClipboardManager) App.appContext.getSystemService(Service.CLIPBOARD_SERVICE);
        if (cm != null && cm.hasPrimaryClip()) {
            try {
                ClipData data = cm.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    ClipData.Item item = data.getItemAt(0);
                    if (item != null) {
                        // Only the first item's text is used; a missing clip, no items, null or
                        // empty text, or any exception all give an empty string, never null.
                        String pasteStr = item.getText() == null ? "" : item.getText().toString();
                        if (!TextUtils.isEmpty(pasteStr)) {
                            return pasteStr;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 往剪切板复制内容
     */
    public static void copyToClipboard(String content){
        ClipboardManager cm = (ClipboardManager) App.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                // Unlike clearClipboard, the current clip is re-set only when one exists, then
                // replaced by content under an empty label.
                if (cm.getPrimaryClip() != null) cm.setPrimaryClip( cm.getPrimaryClip() );
                cm.setPrimaryClip(ClipData.newPlainText("", content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
