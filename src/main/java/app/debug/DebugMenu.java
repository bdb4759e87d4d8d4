/*
 * A static, process-wide debug switch with a hidden trigger. setEnabled stores the flag and passes
 * it to two library debug modes. While the flag is set, attachTrigger gives a view a click
 * listener, and five quick clicks open a DebugDialog. Views and dialogs are held through
 * WeakReferences so the static fields do not keep them alive, and showDialog dismisses any
 * reachable dialog before showing a new one. attachTrigger does nothing while disabled, so
 * setEnabled(true) must come first.
 */
package app.debug;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.lang.ref.WeakReference;

public class DebugMenu {

    private static WeakReference<Dialog> shownDialog;
    private static long lastShakeTime;
    private static int shakeCount;
    private static boolean enabled;
    /**
     * Only the most recent view passed to attachTrigger is kept; listeners set on earlier views
     * also read this field, so their clicks use the newest view's context.
     */
    private static WeakReference<View> boundView;

    private static void dismissDialog() {
        if (shownDialog != null && shownDialog.get() != null) {
            if (shownDialog.get().isShowing()) {
                shownDialog.get().dismiss();
                // The reference is cleared only for a dialog that is still showing, but the field
                // is nulled in every case.
                shownDialog.clear();
            }
        }
        shownDialog = null;
    }

    public static boolean isEnabled(){
        return enabled;
    }

    // Opens the dialog after 5 clicks, each within 500 ms of the previous one
    private static void handleShake(Context context) {
        if (!enabled) {
            return;
        }
        
        long now = System.currentTimeMillis();
        // The gap is measured from the previous click, not the first. Example: clicks at 0, 300,
        // 700, 1100 and 1400 ms count 1 to 5, and the fifth opens the dialog. A 600 ms gap resets
        // the count, so that click counts as 1.
        if (now - lastShakeTime > 500L) {
            shakeCount = 0;
        }
        lastShakeTime = now;
        shakeCount += 1;
        if (shakeCount < 5) {
            return;
        } else {
            shakeCount = 0;
        }

        showDialog(context);

    }

    public static void setEnabled(final boolean shouldEnable) {
        enabled = shouldEnable;
        // The flag is passed on to the ExtraDebug and SupportDebug debug modes.
        app.lib.extra.debug.ExtraDebug.setDebugMode(shouldEnable);
        app.lib.support.SupportDebug.setDebugMode(shouldEnable);
    }

    private static void showDialog(final Context context) {
        // Contexts that are not ContextThemeWrapper instances, such as the application context,
        // are ignored without notice.
        if (context == null || !(context instanceof ContextThemeWrapper)) {
            return;
        }
        dismissDialog();
        DebugDialog dialog = new DebugDialog(context);
        shownDialog = new WeakReference<>(dialog);

        try {
            shownDialog.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void attachTrigger(View view) {
        if (!enabled) {
            return;
        }
        // Each call replaces the listener on the view and the shared view reference.
        if (view != null) {
            boundView = new WeakReference<>(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boundView != null && boundView.get() != null) {
                        View attached = boundView.get();
                        Context context = attached.getContext();
                        handleShake(context);
                    }


                }
            });
        }
    }
}
