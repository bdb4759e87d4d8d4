/*
 * Loads typefaces and keeps them in one process-wide map; getFont tries the APK assets first, then
 * a file under the storage images directory, and caches whatever it got, while loadFontFromFile
 * skips the map and returns the system default for the "Default" sentinel or on any load failure.
 */
package prilaren.com.pack.utils;

import android.graphics.Typeface;

import androidx.annotation.Nullable;

import com.prilaren.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.App;
import prilaren.com.pack.data.StorageDirs;

public class FontCache {
    /**
     * Keyed by the exact path string given to getFont; a value is null when both lookups failed.
     */
    private Map<String,Typeface> typefaces;
    private static FontCache instance = new FontCache();

    private FontCache() {
        typefaces = new HashMap<>();
    }

    public static FontCache getInstance() {
        return instance;
    }

    public static boolean isDefaultFont(String fontPath) {
        return "Default".equals(fontPath);
    }

    public Typeface getDefaultFont() {
        return getFont("font/staatliches_regular.ttf");
    }

    public Typeface loadFontFromFile(String fontPath) {
        if (isDefaultFont(fontPath)) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    @Nullable
    public Typeface getFont(String fontPath) {

        Typeface typeface = typefaces.get(fontPath);
        if (typeface == null) {

            try {
                typeface = Typeface.createFromAsset(App.appContext.getAssets(), fontPath);
            } catch (Exception e) {
                try {
                    // The path is appended to the images directory string with no separator added,
                    // so the directory string or fontPath must supply one.
                    typeface = Typeface.createFromFile(new File(StorageDirs.getInstance().getImagesDir() + fontPath));
                } catch (Exception e2) {
                    LogUtil.error("TypefaceCache", "getFont: ", e2);
                }

            }
            // Null results are stored too, so a path that failed once returns null later without
            // any retry.
            typefaces.put(fontPath, typeface);
        }
        return typeface;
    }


}
