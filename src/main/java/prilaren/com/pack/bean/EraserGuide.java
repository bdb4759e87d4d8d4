package prilaren.com.pack.bean;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * One page of the eraser tutorial (guides/eraser_guide.json). The video and the placeholder image
 * are bundled under assets/guides/; the video is copied to app storage before it is played.
 */
public class EraserGuide {
    private static final String TAG = "EraserGuide";
    static final String ASSET_DIR = "guides/";

    public String video;
    public String placeholder;
    public String tips;
    public LocalizedCategory localizedTips;

    @JsonIgnore
    public String getLcTips() {
        return ShareUtils.getLocalizedName(localizedTips, tips);
    }

    @JsonIgnore
    public String getPlaceholderPath() {
        return "file:///android_asset/" + ASSET_DIR + placeholder;
    }

    @JsonIgnore
    public String getLocalVideoPath() {
        return getLocalVideoPath(video);
    }

    @JsonIgnore
    public boolean isHaveCopy() {
        return new File(getLocalVideoPath()).exists();
    }

    /**
     * Copies the bundled video to getLocalVideoPath in the background and reports success there.
     */
    public void copyFile(Context context, ResultCallback<Boolean> callback) {
        copyAssetVideo(context, video, callback);
    }

    static String getLocalVideoPath(String video) {
        return StorageDirs.getInstance().getVideosDir() + ASSET_DIR + video;
    }

    /**
     * The copy is written beside the target and renamed at the end, so a half-written file never
     * counts as copied.
     */
    static void copyAssetVideo(Context context, String video, ResultCallback<Boolean> callback) {
        Context appContext = context.getApplicationContext();
        ThreadUtil.runInBackground(() -> {
            File target = new File(getLocalVideoPath(video));
            File temp = new File(target.getPath() + ".tmp");
            boolean success = false;
            try (InputStream in = appContext.getAssets().open(ASSET_DIR + video)) {
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                success = temp.renameTo(target);
            } catch (Exception e) {
                LogUtil.error(TAG, "copyAssetVideo: ", e);
            }
            if (!success) {
                temp.delete();
            }
            callback.onResult(success);
        });
    }
}
