/*
 * Lends resources grouped by normalized tag and tracks how many recycle calls each lent resource
 * still needs. acquire hands out the most recently idled resource for the tag, or creates one and
 * trims idle ones when the total size passes the limit. recycle counts the resource down and, at
 * zero, moves it to the idle lists and the LruCache. The LruCache's entryRemoved callback keeps
 * the idle lists in step and destroys resources only on eviction. init must run before trimming or
 * eviction can happen, and release tears down so init can run again.
 */
package app.cache.pool;

import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

/**
 * Tagged resource pool. Each in-use resource carries a reference count. Idle resources sit in
 * per-tag available lists and are also kept in an LruCache that only decides eviction order.
 * curSize counts every created resource, in use or idle, in sizeOfRes units.
 */
public abstract class LruTagResPoolBase<Tag, Res> {
    private final String TAG = this.getClass().getSimpleName();
    private boolean initialized;
    //单位跟sizeOf统一
    private int cacheLimit;
    /**
     * Sum of sizeOfRes over every created resource; it grows when acquire creates one and shrinks
     * only when the LruCache evicts one, so reuse and recycle leave it unchanged.
     */
    private int curSize;

    private final Map<Tag, LinkedList<Res>> inUse = new HashMap<>();
    /**
     * Remaining recycle calls per lent resource; an entry exists only while the resource is in an
     * inUse list.
     */
    private final Map<Res, Integer> inUseRefCounts = new HashMap<>();

    //利用LruCache做 lru
    private final Map<Tag, LinkedList<Res>> available = new HashMap<>();
    /**
     * Key and value are the same idle resource, so the cache's size counts only idle resources;
     * null before init and after release.
     */
    private LruCache<Res, Res> lruTrimHelper;


    protected abstract Res createRes(@NonNull Tag tag);

    protected abstract int sizeOfRes(@NonNull Res res);

    protected abstract boolean isCreatedByPool(@NonNull Res res);

    protected abstract boolean isRecycled(@NonNull Res res);

    protected abstract Tag getTag(@NonNull Res res);

    protected abstract Tag normalizeTag(@NonNull Tag tag);

    protected abstract void onResDestroyed(@NonNull Res res);

    /**
     * refCnt is how many recycle calls must happen before the resource goes idle again; acquiring
     * with 3 needs three recycles.
     */
    public final Res acquire(int refCnt, @NonNull Tag tag) {
        if (refCnt <= 0) {
            throw new IllegalArgumentException("refCnt->" + refCnt);
        }

        Res res;
        // normalizeTag makes equivalent tags share one idle list and one in-use list.
        LinkedList<Res> availableSet = available.get(normalizeTag(tag));
        if (availableSet == null) {
            availableSet = new LinkedList<>();
            available.put(normalizeTag(tag), availableSet);
        }

        if (availableSet.isEmpty()) {
            res = createRes(tag);
            if (res == null) {
                throw new IllegalStateException("create res failed ???");
            }
            curSize += sizeOfRes(res);

            // Only idle resources can be trimmed, so with limit 100 and curSize 110 the idle total
            // is cut to 50 or less; lent resources stay and curSize can remain above the limit.
            if (curSize > cacheLimit) {
                if (lruTrimHelper != null) {
                    //lruTrimHelper会回调available.remove
                    lruTrimHelper.trimToSize(cacheLimit / 2);
                }
            }
        } else {
            // Removing from the LruCache calls entryRemoved with evicted false, which drops the
            // resource from its idle list without destroying it or reducing curSize.
            res = availableSet.getLast();
            if (lruTrimHelper != null) {
                lruTrimHelper.remove(res);
            }
        }


        LinkedList<Res> inUseResList = inUse.get(normalizeTag(tag));
        if (inUseResList == null) {
            inUseResList = new LinkedList<>();
            inUse.put(normalizeTag(tag), inUseResList);
        }
        inUseResList.add(res);
        inUseRefCounts.put(res, refCnt);

        return res;
    }

    public void init(int cacheLimit) {
        if (initialized) {
            throw new IllegalStateException("has initialized.");
        }
        this.cacheLimit = cacheLimit;
        // Max size is cacheLimit in sizeOfRes units, because sizeOf below delegates to sizeOfRes.
        this.lruTrimHelper = new LruCache<Res, Res>(this.cacheLimit) {
            @Override
            protected int sizeOf(Res key, Res value) {
                return LruTagResPoolBase.this.sizeOfRes(value);
            }

            @Override
            protected void entryRemoved(boolean evicted, Res key, Res oldValue, Res newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);

                final Tag resTag = getTag(oldValue);
                LinkedList<Res> availableResSet = available.get(resTag);
                // Idle lists emptied here are dropped from the map so acquire recreates them on
                // demand.
                availableResSet.remove(oldValue);
                if (availableResSet.isEmpty()) {
                    LruTagResPoolBase.this.available.remove(resTag);
                }

                // evicted is true for trimming and evictAll, false for explicit remove during
                // reuse; only evicted resources are destroyed and subtracted from curSize.
                if (evicted) {
                    curSize -= sizeOfRes(oldValue);
                    onResDestroyed(oldValue);
                }
            }
        };
        this.initialized = true;
    }

    /**
     * Ignores foreign resources with a log, throws if the resource does not report itself
     * recycled, and logs and returns if it is no longer lent out.
     */
    public final void recycle(@NonNull Res res) {
        if (!isCreatedByPool(res)) {
            Log.e(TAG, "recycle: " + res + " not created by this pool.");
            return;
        }

        if (!isRecycled(res)) {
            throw new IllegalStateException("check Recycled Res State error: " + res);
        }
        Tag tag = getTag(res);
        LinkedList<Res> inUseResList = inUse.get(tag);
        if (inUseResList == null || !inUseResList.contains(res)) {
            Log.e(TAG, "recycle: res->" + res + " 已经recycled??????????????????????????????????");
            return;
        }

        Integer refCnt = inUseRefCounts.get(res);
        if (refCnt != null && refCnt > 0) {
            // Last outstanding reference: the resource leaves the in-use records and becomes idle.
            if (refCnt - 1 == 0) {
                inUseRefCounts.remove(res);
                inUseResList.remove(res);
                if (inUseResList.isEmpty()) {
                    inUse.remove(tag);
                }

                LinkedList<Res> availableResList = available.get(tag);
                if (availableResList == null) {
                    availableResList = new LinkedList<>();
                    available.put(normalizeTag(tag), availableResList);
                }
                availableResList.add(res);
                if (lruTrimHelper != null) {
                    // put can push the idle total over the cache limit, which evicts the least
                    // recently used idle resources through entryRemoved.
                    lruTrimHelper.put(res, res);
                }
            } else {
                inUseRefCounts.put(res, refCnt - 1);
            }
        } else {
            throw new IllegalStateException(res + "refCnt->" + refCnt);
        }
    }


    /**
     * Drops in-use bookkeeping without destroying lent resources; evictAll destroys each idle
     * resource via entryRemoved before the helper is discarded.
     */
    public void release(boolean force) {
        Log.e(TAG, "release: " + curSize);
        if (!force) {
            if (!inUse.isEmpty()) {
                Collection<LinkedList<Res>> inUseValuesCopy = new HashSet<>();
                for (LinkedList<Res> resSet : inUse.values()) {
                    if (!resSet.isEmpty()) {
                        inUseValuesCopy.add(resSet);
                    }
                }
                if (!inUseValuesCopy.isEmpty()) {
                    // 仍有资源在使用中
                }
            }
        }
        inUse.clear();
        inUseRefCounts.clear();
        if (lruTrimHelper != null) {
            lruTrimHelper.evictAll();
            lruTrimHelper = null;
        }
        cacheLimit = 0;
        curSize = 0;
        initialized = false;
    }


    @Override
    public String toString() {
        return "LruTagResPoolBase{" +
                "TAG='" + TAG + '\'' +
                ", initialized=" + initialized +
                ", cacheLimit=" + cacheLimit +
                ", curSize=" + curSize +
                ", inUse=" + inUse +
                ", inUseResRefCounts=" + inUseRefCounts +
                ", available=" + available +
                ", availableLruTrimHelper=" + lruTrimHelper +
                '}';
    }
}
