/*
 * Template-view hooks that all report false and hide the views they are given; callbacks are never
 * invoked, and the context, project and group arguments are not read.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.view.View;

import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResultCallback;

public class TemplateViewUtil {
    /**
     * enabled and code are public static fields that no method here reads.
     */
    public static boolean enabled;
    public static String code = "d774O21QC1Te";

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static boolean isTrialExpired() {
        return false;
    }

    public static void hideView(Activity context, View view, ResultCallback<Integer> callback) {
        view.setVisibility(View.GONE);
    }

    public static boolean isPremiumLocked() {
        return false;
    }

    public static void hideProjectView(TemplateProject p, View view, ResultCallback<Boolean> callback) {
        view.setVisibility(View.GONE);
    }

    public static void bindGroupView(TemplateGroup g, View view, ResultCallback<Boolean> callback) {
    }
}
