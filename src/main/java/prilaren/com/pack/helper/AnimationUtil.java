package prilaren.com.pack.helper;

import android.app.Activity;
import android.view.View;

import prilaren.com.pack.callback.ResultCallback;

/**
 * Shows the rewarded ad that unlocks an item. No ad service can be had in this build, so every
 * request reports at once that no ad is ready (code {@link #AD_NOT_READY}), and the callers' own
 * fallback for a missing ad runs.
 */
public class AnimationUtil {

    /**
     * Result code: the ad could not be loaded.
     */
    public static final int AD_NOT_READY = 2;

    /**
     * Reports the outcome to callback with a result code: 2 not ready, 3 closed early, 4 and 5
     * rewarded. isRetry marks the second attempt after a failed first one.
     */
    public static void showRewardAd(View anchor, Activity activity, ResultCallback<Integer> callback, boolean isRetry) {
        callback.onResult(AD_NOT_READY);
    }
}
