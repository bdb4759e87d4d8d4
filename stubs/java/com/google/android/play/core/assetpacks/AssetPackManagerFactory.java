/*
 * Stand-in for Play Core's AssetPackManagerFactory: hands out the app's one asset-pack manager.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManager();
        }
        return instance;
    }
}
