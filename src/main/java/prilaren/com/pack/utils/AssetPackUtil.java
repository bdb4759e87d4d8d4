/*
 * Wraps Play Asset Delivery for two model packs: it builds file paths inside installed packs,
 * reports whether a pack is installed and starts downloads. Every public call goes through
 * getManager, which builds the shared manager on first use. That setup removes both packs once,
 * guarded by a stored flag, logs their current states and registers a listener that turns status
 * updates with code 5 into an EventBus event.
 */
package prilaren.com.pack.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.event.AssetPackDownloadFailEvent;
import prilaren.com.pack.utils.mmkv.MmkvManager;

import org.greenrobot.eventbus.EventBus;

public class AssetPackUtil {
    private static AssetPackManager manager;

    public static String getAssetPackPath(String packName, String fileName) {
        // A null location means the pack is not installed yet, so no path is built; otherwise
        // fileName is joined onto the pack's assets directory.
        AssetPackLocation location = getManager().getPackLocation(packName);
        if (location == null) {
            return null;
        }
        return location.assetsPath() + File.separator + fileName;
    }

    public static void downloadAssetPack(String packName) {
        if (TextUtils.isEmpty(packName)) {
            return;
        }
        try {
            // The returned task is not observed here; failures reach the app only through
            // downloadFailListener.
            getManager().fetch(Collections.singletonList(packName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static AssetPackManager getManager() {
        // If init throws, the error is printed and manager is returned as it stands; init is
        // retried on a later call only while manager is still null.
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
            // Reacts to updates for any pack, not just the two named in init, and posts an event
            // only for status code 5; other codes are ignored.
            if (assetPackState.status() == 5) {
                EventBus.getDefault().post(new AssetPackDownloadFailEvent());
            }
        }
    };

    public static boolean isAssetPackReady(String packName) {
        if (TextUtils.isEmpty(packName)) {
            return false;
        }
        return getManager().getPackLocation(packName) != null;
    }

    private static void init() {
        // Assigned first, so if a later step throws, manager is already non-null and init does not
        // run again; in that case the listener at the end is never registered.
        manager = AssetPackManagerFactory.getInstance(App.appContext);
        // 仅在标记未清除时移除一次已有的模型资源包
        boolean shouldClearAssetPack = MmkvManager.getInstance().getDefaultCache().getBoolean("clearAssetPack", true);
        // The flag defaults to true, so the first run removes both packs and stores false, and
        // later runs skip removal. The flag is written without waiting for the removals to finish.
        if(shouldClearAssetPack){
            manager.removePack("asset_cutout_model");
            manager.removePack("asset_face_detector_model");
            MmkvManager.getInstance().getDefaultCache().putBoolean("clearAssetPack",false);
        }
        List<String> packNames = new ArrayList<>();
        // asset pack ids
        packNames.add("asset_cutout_model");
        packNames.add("asset_face_detector_model");
        // The states are only logged; no later step depends on them.
        manager.getPackStates(packNames)
                .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    @Override
                    public void onComplete(@NonNull Task<AssetPackStates> task) {
                        try {
                            // RuntimeExecutionException thrown here is only logged, never rethrown.
                            AssetPackStates assetPackStates = task.getResult();
                            // Asset pack states for the model asset packs.
                            for (int i = 0; i < packNames.size(); i++) {
                                AssetPackState assetPackState = assetPackStates.packStates().get(packNames.get(i));
                                if(assetPackState != null){
                                    Log.d("AssetPackUtil", "onComplete: " + assetPackState.status());
                                }
                            }
                        } catch (RuntimeExecutionException e) {
                            Log.d("AssetPackUtil", "onComplete: " + e.getMessage());
                        }
                    }
                });
        manager.registerListener(downloadFailListener);
    }
}
