/*
 * Base dialog that keeps the context it was built with and makes show and dismiss tolerant. Each
 * call returns early when the dialog is already in the requested state or when the host Activity
 * is finishing or destroyed. Any Throwable from the platform call is logged instead of thrown.
 * Subclasses that override these methods call super first, so their extra work still runs when the
 * base call returned early.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.StyleRes;

import com.prilaren.utils.LogUtil;

public class BaseDialog extends Dialog {

    private Context context;
    /**
     * Taken from the runtime class, so log lines name the concrete subclass rather than
     * BaseDialog.
     */
    protected final String tag = getClass().getSimpleName();

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.context = context;
    }

    /**
     * Returns the context passed to the constructor, which can differ from getContext() because
     * Dialog may wrap its context with the theme.
     */
    public Context getHostContext() {
        return context;
    }

    @Override
    public void dismiss() {
        try {
            if (!isShowing()) return;

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) return;
            }

            super.dismiss();
        } catch (Throwable t) {
            LogUtil.error(tag, "dismiss: ", t);
        }
    }

    @Override
    public void show() {
        try {
            if (isShowing()) return;

            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) return;
            }

            super.show();
        } catch (Throwable t) {
            LogUtil.error(tag, "show: ", t);
        }
    }

    public interface BaseDialogCallback {
        void onAction(BaseDialog dialog);
    }
}
