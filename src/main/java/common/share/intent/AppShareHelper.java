package common.share.intent;

import android.app.Activity;
import android.content.Intent;

import com.mockupfor.everything.R;

/**
 * Recommends the app: a system chooser with a text naming the app and its Play store page.
 */
public class AppShareHelper {
    private final Activity activity;

    public AppShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareApp() {
        String text = activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
    }
}
