/*
 * Opens, reads and probes files packaged in the app's assets through one shared AssetManager, and
 * tells asset URLs apart by their prefix.
 */
package prilaren.com.pack.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.prilaren.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

import prilaren.com.pack.App;

/**
 * 管理可以直接加载，而不需要下载到本地的本地资产包
 */
public class AssetHelper {
    /**
     * Read when the class is first loaded, so App.appContext must already be set before any member
     * here is used.
     */
    private static final Context appContext = App.appContext;
    private AssetManager assetManager;

    public static final AssetHelper instance = new AssetHelper();
    private AssetHelper() {
        assetManager = appContext.getAssets();
    }

    public static boolean isAssetFileUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("file:///android_asset/");
    }

    public static boolean assetExists(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean exists = false;
        try {
            // Existence is probed by opening and at once closing the asset; any exception, for any
            // reason, reports false.
            App.appContext.getAssets().open(fileName).close();
            exists = true;
        } catch (Exception ignore) {}
        return exists;
    }

    public static String readAsset(String fileName) {
        InputStream is = AssetHelper.instance.openAsset(fileName);
        return FileUtils.readString(is);
    }

    public InputStream openAsset(String fileName) {
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            // On failure the error is printed and null is returned, and readAsset hands that null
            // on to FileUtils.readString.
            e.printStackTrace();
        }
        return is;
    }
}
