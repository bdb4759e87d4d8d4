/*
 * Shows short or long toast messages from any thread by posting to the main thread, where one
 * shared toast is created once and then cancelled and re-filled for each message, so a new message
 * replaces the one on screen.
 */
package prilaren.com.pack.utils;

import android.content.Context;
import android.widget.Toast;

import me.drakeet.support.toast.ToastCompat;

import prilaren.com.pack.App;

public class ToastUtil {
    private static Toast toast;
    /**
     * Read when the class initialises, so App.appContext must be set before ToastUtil is first
     * used.
     */
    private static final Context context = App.appContext;

    public static Toast createToast() {
        return ToastCompat.makeText(context, "", Toast.LENGTH_SHORT);
    }

    public static void showRes(final int stringId) {
        showResWithDuration(stringId, Toast.LENGTH_SHORT);
    }

    public static void showResWithDuration(final int stringId, final int duration) {
        ThreadUtil.runOnMainThread(() -> {
            try {
                // Runs on the main thread, so the shared toast is only touched there.
                if (toast == null) {
                    toast = createToast();
                } else {
                    toast.cancel();
                }
                toast.setDuration(duration);
                // The int overload treats stringId as a string resource id.
                toast.setText(stringId);
                toast.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void showText(final CharSequence stringId) {
        showTextWithDuration(stringId, Toast.LENGTH_SHORT);
    }

    public static void showTextWithDuration(final CharSequence stringId, final int duration) {
        ThreadUtil.runOnMainThread(() -> {
            try {
                if (toast == null) {
                    toast = createToast();
                } else {
                    toast.cancel();
                }
                toast.setDuration(duration);
                toast.setText(stringId);
                toast.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void showLongText(CharSequence charSequence) {
        showTextWithDuration(charSequence, Toast.LENGTH_LONG);
    }
}
