/*
 * Keeps one MmkvPrefs per store name in a lazily built singleton. The "SpUtil" store is created up
 * front and any other name on its first request. Later requests with the same name return the same
 * object.
 */
package prilaren.com.pack.utils.mmkv;

import java.util.LinkedHashMap;
import java.util.Map;

public class MmkvManager {

    private static MmkvManager instance;
    private Map<String, MmkvPrefs> caches = new LinkedHashMap<>();

    private MmkvManager() {
        loadDefaults();
    }

    public static MmkvManager getInstance() {
        if (instance == null) {
            instance = new MmkvManager();
        }
        return instance;
    }

    private void loadDefaults() {
        createCache("SpUtil");
    }

    private MmkvPrefs createCache(String name) {
        MmkvPrefs cache = new MmkvPrefs(name);
        caches.put(name, cache);
        return cache;
    }

    /**
     * A name seen before returns the cached instance, so the MmkvPrefs constructor, and its
     * migration, runs once per name per process.
     */
    public MmkvPrefs getCache(String name) {
        MmkvPrefs cache = caches.get(name);
        if (cache == null) {
            cache = createCache(name);
        }
        return cache;
    }

    public MmkvPrefs getDefaultCache() {
        return getCache("SpUtil");
    }


}
