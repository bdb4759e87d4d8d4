/*
 * An eagerly created singleton that forwards show and dismiss to the AdController singleton. show
 * resolves the Activity from the target view's context. It then returns AdController's result,
 * passing the callback on unchanged.
 */
package app.ui.action;

import android.app.Activity;
import android.view.View;

import app.ui.ad.AdController;

import com.prilaren.utils.ActivityUtils;

public class ActionManager {

    private static ActionManager instance = new ActionManager();
    public static ActionManager getInstance() {
        return instance;
    }

    public void dismiss() {
        AdController.getInstance().dismiss();
    }

    public boolean show(View targetView, Action action, ActionCallback callback) {
        Activity activity = ActivityUtils.getActivity(targetView.getContext());
        return AdController.getInstance().show(callback, activity);
    }
}
