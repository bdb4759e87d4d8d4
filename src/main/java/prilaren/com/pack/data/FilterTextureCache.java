/*
 * Lazily creates and reuses bitmap textures for filters, one per filter name and requested size,
 * and destroys them all in releaseAll.
 */
package prilaren.com.pack.data;

import android.graphics.Bitmap;

import gl.render.BitmapTexture;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.utils.BitmapUtil;

public class FilterTextureCache {
    private static FilterTextureCache instance;
    private Map<String, BitmapTexture > filterTextures;
    private FilterTextureCache() {
        filterTextures = new HashMap<>();
    }

    public static FilterTextureCache getInstance(){
        if(instance == null){
            synchronized (FilterTextureCache.class){
                if(instance == null){
                    instance = new FilterTextureCache();
                }
            }
        }
        return instance;
    }

    public BitmapTexture getFilterTexture(Filter curFilter, int width, int height) {
        if (curFilter == null || curFilter.isNoneFilter()) {
            return null;
        }
        // The key joins name, width and height as text, e.g. filter "warm" at 720x1280 gives
        // "warm7201280".
        String tag = curFilter.name + width + height;
        BitmapTexture filterTexture = filterTextures.get(tag);
        if (filterTexture == null) {
            filterTexture = new BitmapTexture();
            filterTextures.put(tag, filterTexture);
        }
        // The texture stays in the map even when decoding fails below, so a later call with the
        // same key retries the decode and upload.
        if (!filterTexture.isInitialized()) {
            Bitmap bitmap = BitmapUtil.decodeFileFit(curFilter.getImagePath(), width, height, curFilter.scaleType);
            if (bitmap == null) {
                return null;
            }
            filterTexture.isSizeCompatible(bitmap.getWidth(), bitmap.getHeight(), null);
            filterTexture.uploadBitmap(bitmap);
            // The decoded bitmap is recycled as soon as it has been uploaded.
            BitmapUtil.recycleSafely(bitmap);
        }
        return filterTexture;
    }

    public void releaseAll(){
        for(BitmapTexture role : filterTextures.values()){
            role.destroy();
        }
        // A fresh map replaces the old one, so later requests build their textures from scratch.
        filterTextures = new HashMap<>();
    }
}
