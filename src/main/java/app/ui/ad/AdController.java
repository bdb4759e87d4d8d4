package app.ui.ad;

import android.app.Activity;
import android.util.Log;

import app.ui.action.ActionCallback;

/**
 * Shows a full-screen ad before an action. No ad network is linked into this build, so no ad is
 * ever loaded: {@link #show} reports that nothing was shown, and the caller goes on without the
 * ad.
 */
public class AdController {

    private static final String TAG = "AdController";

    private static final AdController instance = new AdController();

    private AdController() {
    }

    public static AdController getInstance() {
        return instance;
    }

    /**
     * @return whether an ad is shown; the callback would run once it closes. Always false here,
     * and the callback is not called, because no ad is loaded.
     */
    public boolean show(ActionCallback callback, Activity activity) {
        Log.i(TAG, "show: no ad loaded");
        return false;
    }

    /**
     * Closes the ad on screen; with none loaded there is nothing to close.
     */
    public void dismiss() {
    }
}
