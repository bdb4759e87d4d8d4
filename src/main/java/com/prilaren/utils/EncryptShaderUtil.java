/*
 * Loads text or bytes from raw resource ids and asset paths, both through AppContext.context, or
 * from file paths, all through one shared instance. The two path-based text methods reuse the byte
 * loaders and decode the result as UTF-8. Every loader drains its stream through readAll and
 * closes it with try-with-resources.
 */
package com.prilaren.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.view.AppContext;

/**
 * Reads shader sources and model files from raw resources, assets or plain paths. The bytes are
 * handed on exactly as stored: nothing is decoded here. Each method returns null, after logging,
 * when its source cannot be read.
 */
public class EncryptShaderUtil {

    private static final String TAG = "EncryptShaderUtil";

    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    private EncryptShaderUtil() {
    }

    public String getShaderStringFromRaw(int rawId) {
        try (InputStream in = AppContext.context.getResources().openRawResource(rawId)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "getShaderStringFromRaw: " + rawId, e);
            return null;
        }
    }

    public String getShaderStringFromAsset(String assetPath) {
        byte[] bytes = getBinFromAsset(assetPath);
        // A null from the byte loader is passed on unchanged instead of being decoded.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public String getShaderFromFullPath(String path) {
        byte[] bytes = getBinFromFullPath(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] getBinFromAsset(String assetPath) {
        try (InputStream in = AppContext.context.getAssets().open(assetPath)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "getBinFromAsset: " + assetPath, e);
            return null;
        }
    }

    public byte[] getBinFromFullPath(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            Log.e(TAG, "getBinFromFullPath: " + path, e);
            return null;
        }
    }

    /**
     * Reads in 8192-byte chunks until read returns -1, so the whole stream is held in memory. The
     * caller closes the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
