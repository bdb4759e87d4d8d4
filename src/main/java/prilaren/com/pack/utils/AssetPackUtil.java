package prilaren.com.pack.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import b.d.a.c.a.e.a_2;
import b.d.a.c.a.e.d_2;
import b.d.a.c.a.e.e_2;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.event.AssetPackDownloadFailEvent;
import prilaren.com.pack.utils.SettingsHolder.MmkvManager;

import org.greenrobot.eventbus.EventBus;

public class AssetPackUtil {
    private static AssetPackManager manager;

    /**
     * Returns null until a location is reported for the pack. The file itself is not checked for
     * existence.
     */
    public static String getAssetPackPath(String packName, String fileName) {
        AssetPackLocation location = getManager().getPackLocation(packName);
        if (location == null) {
            return null;
        }
        return location.b() + File.separator + fileName;
    }

    /**
     * Empty names are ignored. Exceptions from the manager call are only logged.
     */
    public static void downloadAssetPack(String packName) {
        if (TextUtils.isEmpty(packName)) {
            return;
        }
        try {
            getManager().b(Collections.singletonList(packName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init assigns manager before anything else, so a later failure inside init leaves it set and
     * init is not retried.
     */
    private static AssetPackManager getManager() {
        if (manager == null) {
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    private static final AssetPackStateUpdateListener downloadFailListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(@NonNull AssetPackState assetPackState) {
            // A state value of 5 posts AssetPackDownloadFailEvent on the default EventBus. Other
            // values are ignored.
            if (assetPackState.g() == 5) {
                EventBus.getDefault().post(new AssetPackDownloadFailEvent());
            }
        }
    };

    /**
     * Ready means the manager reports a location for the pack.
     */
    public static boolean isAssetPackReady(String packName) {
        if (TextUtils.isEmpty(packName)) {
            return false;
        }
        return getManager().getPackLocation(packName) != null;
    }

    private static void init() {
        manager = AssetPackManagerFactory.getInstance(App.appContext);
        // 仅在标记未清除时移除一次已有的模型资源包
        boolean shouldClearAssetPack = MmkvManager.getInstance().getDefaultCache().getBoolean("clearAssetPack", true);
        if(shouldClearAssetPack){
            manager.removePack("asset_cutout_model");
            manager.removePack("asset_face_detector_model");
            MmkvManager.getInstance().getDefaultCache().putBoolean("clearAssetPack",false);
        }
        // Only these two packs have their states logged.
        List<String> packNames = new ArrayList<>();
        // asset pack ids
        packNames.add("asset_cutout_model");
        packNames.add("asset_face_detector_model");
        manager.c(packNames)
                .a(new a_2<AssetPackStates>() {
                    @Override
                    public void a(@NonNull e_2<AssetPackStates> task) {
                        try {
                            // d_2 thrown here is only logged, never rethrown.
                            AssetPackStates assetPackStates = task.f();
                            // Asset pack states for the model asset packs.
                            for (int i = 0; i < packNames.size(); i++) {
                                AssetPackState assetPackState = assetPackStates.packStates().get(packNames.get(i));
                                if(assetPackState != null){
                                    Log.d("AssetPackUtil", "onComplete: " + assetPackState.g());
                                }
                            }
                        } catch (d_2 e) {
                            Log.d("AssetPackUtil", "onComplete: " + e.getMessage());
                        }
                    }
                });
        // Registered once, when the manager is first created.
        manager.a(downloadFailListener);
    }
}
