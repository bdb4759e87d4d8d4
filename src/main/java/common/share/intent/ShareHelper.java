package common.share.intent;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.mockupfor.everything.R;
import com.prilaren.utils.FileUtils;

import java.io.File;

/**
 * Shares a saved image or video with another app: a system chooser with an ACTION_SEND intent
 * whose stream is the file's content URI from the app's FileProvider ("<package>.fileprovider"),
 * readable by the app the user picks. Safe to call off the main thread. shareApp recommends the
 * app itself with a text naming it and its Play store page.
 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void shareImage(String path) {
        shareFile(path, "image/*");
    }

    public void shareVideo(String path) {
        shareFile(path, "video/*");
    }

    public void shareApp() {
        String text = activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
    }

    private void shareFile(String path, String mimeType) {
        // A path may already be a content URI, e.g. a video copied into the gallery.
        Uri uri = path.startsWith("content://") ? Uri.parse(path) : FileUtils.getFileUri(activity, new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The clip data carries the read grant through the chooser to the chosen app.
        send.setClipData(ClipData.newRawUri(null, uri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        activity.runOnUiThread(() -> activity.startActivity(chooser));
    }
}
