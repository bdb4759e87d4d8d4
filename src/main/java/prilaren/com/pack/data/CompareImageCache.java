/*
 * Singleton holding three string-keyed maps for compare animations: bitmaps (where a key may be
 * reserved with a null value), per-key use counts, and CompareAnimImageView instances. Callers
 * raise and lower counts with increment and decrement and test them with hasNoUsers or
 * hasFewerThanTwoUses before recycling bitmaps or releasing views. releaseViewsExcept releases
 * each view whose key matches none of the kept tags and lowers the count stored under
 * TemplateKindsActivity.activityTag once per released view.
 */
package prilaren.com.pack.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.kinds.TemplateKindsActivity;
import prilaren.com.pack.view.compare.CompareAnimImageView;

public class CompareImageCache {

    private static CompareImageCache instance;

    private Map<String,Bitmap> bitmaps;

    private Map<String,Integer> counts;

    private Map<String, CompareAnimImageView> views;

    private CompareImageCache() {
        bitmaps = new HashMap<>();
        counts = new HashMap<>();
        views = new HashMap<>();
    }

    public static CompareImageCache getInstance(){
        if(instance == null){
            synchronized (CompareImageCache.class){
                if(instance == null){
                    instance = new CompareImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * 记录使用一次，count+1
     */
    public void increment(String key){
        counts.put(key,getCount(key)+1);
    }

    /**
     * 预占某个key所使用的资源(使用null)
     */
    public void reserveKey(String key) {
        // The null placeholder is added only when the key is absent, so an existing bitmap is
        // never overwritten; afterwards containsBitmap returns true while getBitmap still returns
        // null.
        if(!containsBitmap(key)){
            bitmaps.put(key,null);
        }
    }

    /**
     * 判断当前key是否皆无引用
     */
    public boolean hasNoUsers(String key){
        return getCount(key) < 1;
    }

    /**
     * 判断当前key的caller少于两位
     */
    public boolean hasFewerThanTwoUses(String key){
        return getCount(key) < 2;
    }

    /**
     * 判断当前key的bitmap是否已存在(包括占位)
     */
    public boolean containsBitmap(String key){
        return bitmaps.containsKey(key);
    }

    /**
     * 记录使用一次，count-1
     */
    public void decrement(String key){
        counts.put(key,getCount(key)-1);
    }

    /**
     * 获取当前调用计数
     */
    public int getCount(String key){
        Integer count = counts.get(key);
        if(count == null){
            count = 0;
        }
        // Missing keys read as 0 and stored negatives are clamped to 0, so decrementing past zero
        // stores -1 but getCount reports 0; a following increment then stores 0+1=1.
        return Math.max(0,count);
    }

    /**
     * 释放指定key对应的位图
     */
    public void recycleBitmap(String key){
        // Removing also drops a null placeholder; recycle runs only on a real bitmap.
        Bitmap bitmap = bitmaps.remove(key);
        if(bitmap != null){
            bitmap.recycle();
        }
    }

    /**
     * 获取指定key的位图
     */
    public Bitmap getBitmap(String key){
        return bitmaps.get(key);
    }

    //当前key是否包含
    private boolean containsAny(List<String> keys, String key) {
        if (keys == null || keys.size() == 0){
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        for (String tag : keys){
            // Matching is by substring: a view key "list_3" is kept when keys contains "list".
            if (key.contains(tag)){
                return true;
            }
        }
        return false;
    }

    /**
     * 储存View
     */
    public void putView(String key,CompareAnimImageView view){
        if (TextUtils.isEmpty(key) || view == null){
            return;
        }
        views.put(key,view);
    }

    public void putBitmap(String key,Bitmap bitmap){
        bitmaps.put(key,bitmap);
    }

    /**
     *移除View，直接释放
     */
    public void removeView(String key){
        if (TextUtils.isEmpty(key)){
            return;
        }
        CompareAnimImageView view = views.remove(key);
        if (view != null){
            view.release();
        }
    }

    public void clearAll(){
        views.clear();
        // Only the count under TemplateKindsActivity.activityTag is reset; bitmaps and counts
        // under other keys stay.
        counts.put(TemplateKindsActivity.activityTag,0);
    }

    /**
     * 释放不是keys的View
     * @param keys 需要保留的key，
     */
    public void releaseViewsExcept(List<String> keys){
        if (keys == null || keys.size() == 0){
            return;
        }
        // A new map is built instead of removing entries during iteration, then swapped in; null
        // views are kept without any release.
        Map<String,CompareAnimImageView> keptViews = new HashMap<>();
        for (Map.Entry<String,CompareAnimImageView> entry : views.entrySet()){
            String mapKey = entry.getKey();
            CompareAnimImageView mapValue = entry.getValue();
            if (containsAny(keys,mapKey) || mapValue == null){
                keptViews.put(mapKey,mapValue);
            }else {
                mapValue.release();
                getInstance().decrement(TemplateKindsActivity.activityTag);
            }
        }
        views = keptViews;
    }


}
