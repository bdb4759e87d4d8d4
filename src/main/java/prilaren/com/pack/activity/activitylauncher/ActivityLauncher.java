/*
 * Starts activities for a result and hands each result to a callback by attaching a headless
 * fragment to the host activity. A support FragmentActivity gets a RouterFragmentV4 through the
 * support fragment manager, and a plain Activity gets a LauncherFragment through the platform
 * fragment manager. Both are looked up or added under the tag "ActivityLauncher", so building
 * several launchers for one activity reuses the same fragment. launch forwards to whichever
 * fragment the constructor attached.
 */
package prilaren.com.pack.activity.activitylauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Each constructor sets exactly one of router and fallback, and launch picks whichever one is set.
 */
public class ActivityLauncher {
    private final Context context;
    private LauncherFragment fallback;
    private RouterFragmentV4 router;

    private ActivityLauncher(FragmentActivity activity) {
        this.context = activity;
        this.router = this.attachRouter(activity);
    }

    private ActivityLauncher(Activity activity) {
        this.context = activity;
        this.fallback = this.attachFallback(activity);
    }

    private LauncherFragment findFallback(Activity activity) {
        return (LauncherFragment) activity.getFragmentManager().findFragmentByTag("ActivityLauncher");
    }

    private RouterFragmentV4 findRouter(FragmentActivity activity) {
        return (RouterFragmentV4) activity.getSupportFragmentManager().findFragmentByTag("ActivityLauncher");
    }

    /**
     * Looks up an existing fragment first, so repeated calls do not stack up duplicate fragments
     * under the same tag.
     */
    private LauncherFragment attachFallback(Activity activity) {
        LauncherFragment fragment = this.findFallback(activity);
        if (fragment == null) {
            fragment = LauncherFragment.newInstance();
            android.app.FragmentManager fragmentManager = activity.getFragmentManager();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, and executePendingTransactions attaches the fragment now so it can start
            // activities right away. An exception there is printed and swallowed, and the new
            // fragment is returned anyway.
            fragmentManager.beginTransaction().add(fragment, "ActivityLauncher").commitAllowingStateLoss();
            try {
                fragmentManager.executePendingTransactions();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return fragment;
    }



    /**
     * Same lookup-or-add steps as attachFallback, but on the androidx support fragment manager.
     */
    private RouterFragmentV4 attachRouter(FragmentActivity activity) {
        RouterFragmentV4 fragment = this.findRouter(activity);
        if (fragment == null) {
            fragment = RouterFragmentV4.newInstance();
            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().add(fragment, "ActivityLauncher").commitAllowingStateLoss();
            try {
                fragmentManager.executePendingTransactions();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return fragment;
    }

    /**
     * The argument's static type is Activity, so this always picks the platform-fragment
     * constructor, even when given a FragmentActivity.
     */
    public static ActivityLauncher forActivity(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public static ActivityLauncher forFragment(Fragment fragment) {
        return forSupportActivity(fragment.getActivity());
    }

    public static ActivityLauncher forSupportActivity(FragmentActivity activity) {
        return new ActivityLauncher(activity);
    }

    /**
     * The router is checked first; the fallback is only used when the launcher was built from a
     * plain Activity.
     */
    public void launch(Intent intent, ResultCallback call) {
        if (this.router != null) {
            this.router.launch(intent, call);
        } else {
            if (this.fallback == null) {
                throw new RuntimeException("please do init first!");
            }

            this.fallback.launch(intent, call);
        }

    }

    /**
     * Receives the result code and the returned Intent of one launch.
     */
    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }
}
