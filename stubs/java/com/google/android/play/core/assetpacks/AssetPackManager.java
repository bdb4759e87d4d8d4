/*
 * Stand-in for Play Core's AssetPackManager (Play Asset Delivery). Packs come only from the Play
 * Store, which is not here, so this answers the way Play does when a pack can't be fetched: no
 * pack is installed (no location, status NOT_INSTALLED), and a fetch ends with status FAILED,
 * reported to the registered listeners on the main thread.
 */
package com.google.android.play.core.assetpacks;

import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private static final int STATUS_FAILED = 5;
    private static final int STATUS_NOT_INSTALLED = 8;

    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();

    AssetPackManager() {
    }

    public AssetPackLocation getPackLocation(String packName) {
        return null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return new Task<>(statesOf(packNames, STATUS_NOT_INSTALLED));
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        AssetPackStates states = statesOf(packNames, STATUS_FAILED);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<AssetPackStateUpdateListener> current;
            synchronized (listeners) {
                current = new ArrayList<>(listeners);
            }
            for (AssetPackState state : states.packStates().values()) {
                for (AssetPackStateUpdateListener listener : current) {
                    listener.onStateUpdate(state);
                }
            }
        });
        return new Task<>(states);
    }

    public Task<Void> removePack(String packName) {
        return new Task<>(null);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    private static AssetPackStates statesOf(List<String> packNames, int status) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            states.put(name, new AssetPackState(status));
        }
        return new AssetPackStates(states);
    }
}
