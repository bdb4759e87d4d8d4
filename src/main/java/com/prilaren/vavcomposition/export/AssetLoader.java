/*
 * Opens files bundled in the app's assets as file descriptors, taking either a bare asset path or
 * one with the android_asset file URI prefix. One shared instance holds the AssetManager taken
 * from the application context when the class loads.
 */
package com.prilaren.vavcomposition.export;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import app.view.AppContext;

import java.io.IOException;
import java.util.HashMap;

public class AssetLoader {

    private static final Context appContext = AppContext.context;

    public static final AssetLoader INSTANCE = new AssetLoader();


    private AssetManager assets;

    private AssetLoader() {
        assets = appContext.getAssets();
        new HashMap<>();
    }

    public AssetFileDescriptor openAssetFd(String filePath) {
        try {
            if (filePath.startsWith("file:///android_asset/")) {
                filePath = filePath.substring("file:///android_asset/".length());
            }
            return assets.openFd(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so callers get null when the asset cannot be opened.
        return null;
    }
}
