package prilaren.com.pack.activity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments, with the checks their asynchronous callbacks make before
 * touching views or starting screens.
 */
public class BaseFragment extends Fragment {

    /**
     * True when the fragment has no activity, or its activity is finishing or destroyed.
     */
    public boolean isActivityUnavailable() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when the fragment is detached from its activity or that activity is going away.
     */
    public boolean isDetachedOrFinishing() {
        return isDetached() || isActivityUnavailable();
    }
}
