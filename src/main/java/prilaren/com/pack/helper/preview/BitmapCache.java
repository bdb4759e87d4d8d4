/*
 * Holds template preview bitmaps keyed by template id and produces missing ones one at a time.
 * loadTemplate filters a template, appends a task to the pending queue and starts it if none is
 * running. The task asks the PreviewController2 loader for a bitmap; the result is handed to
 * ThreadUtil.runOnMainThread, stored flipped, and followed by loadNext. A generation counter lets
 * cancelPending, clearAll and retainOnly invalidate work in flight, because a result queued under
 * an older generation is recycled instead of stored.
 */
package prilaren.com.pack.helper.preview;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.helper.ClipManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ValueRunnable;

public class BitmapCache {

    /**
     * Static, so tasks from every cache run on this one thread in submission order.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static BitmapCache instance;

    private boolean loaderStarted;
    private PreviewController2 loader;

    /**
     * Soft references can be cleared by the VM under memory pressure, so getBitmap may return null
     * for an id that is still present as a key.
     */
    private final Map<Integer, SoftReference<Bitmap>> bitmaps = new HashMap<>();
    private final Set<Integer> loadingIds = new HashSet<>();
    private final LinkedList<ValueRunnable<Integer>> pending = new LinkedList<>();
    /**
     * Each task compares the value it read when queued with the value when its result arrives;
     * nextGeneration bumps it.
     */
    private final AtomicInteger generation = new AtomicInteger(0);

    private ValueRunnable<Integer> currentTask;
    private ClipManager templateFilter;

    private BitmapCache() {
    }

    private boolean hasBitmap(int id) {
        Bitmap bmp = getBitmap(id);
        return bmp != null && !bmp.isRecycled();
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }
        return instance;
    }

    /**
     * The old bitmap is read before put overwrites its reference, and it is recycled only after
     * the new one is stored.
     */
    private void putBitmap(int id, Bitmap bmp) {
        Bitmap old = getBitmap(id);
        bitmaps.put(id, new SoftReference<>(bmp));
        BitmapUtil.recycleSafely(old);
    }

    public Bitmap getBitmap(int id) {
        SoftReference<Bitmap> ref = bitmaps.get(id);
        if (ref != null) {
            return ref.get();
        }
        return null;
    }

    public void nextGeneration() {
        generation.incrementAndGet();
    }

    public void ensureLoader() {
        if (!loaderStarted) {
            createLoader();
        }
    }

    /**
     * Each call starts the oldest queued task. An idle loadTemplate and each completed task call
     * it, which chains tasks one after another. An empty queue resets currentTask, so the next
     * loadTemplate starts directly.
     */
    public void loadNext() {
        if (pending.isEmpty()) {
            currentTask = null;
            return;
        }
        currentTask = pending.pollFirst();
        scheduler.execute(currentTask);
    }

    public void loadTemplate(TemplateProject template, ResultCallback<Boolean> callback) {
        if (loadingIds.contains(template.templateId) && hasBitmap(template.templateId)) {
            return;
        }
        if (!template.updateDownloadState()) {
            return;
        }
        if (template.getTemplate() == null) {
            return;
        }

        // Templates for which the filter reports no custom media for their box count are never
        // queued.
        if (templateFilter != null && templateFilter.hasNoCustomMedia(template.getTemplate().boxCount)) {
            return;
        }

        if (template.template instanceof ModelTemplate) {
            return;
        }

        ensureLoader();

        loadingIds.add(template.templateId);
        // The task carries its template id; the generation current when it was queued is kept alongside.
        final int queuedGeneration = generation.get();
        ValueRunnable<Integer> task = new ValueRunnable<Integer>(template.templateId) {
            @Override
            public void onValue(Integer integer) {
                loader.setTemplate(template, bitmap -> ThreadUtil.runOnMainThread(() -> {
                    // A newer generation has started since this task was queued; drop the result
                    if (queuedGeneration != generation.get()) {
                        // For example, a task is queued at generation 3 and cancelPending then
                        // raises it to 4: 3 != 4, so the bitmap is recycled and nothing is stored
                        // or reported.
                        BitmapUtil.recycleSafely(bitmap);
                        loadingIds.remove(template.templateId);
                        // Here this is the task itself, so a stale task advances the queue only
                        // while it is still the running one. After cancelPending, currentTask is
                        // null and the next loadTemplate restarts the chain.
                        if (currentTask == this) {
                            loadNext();
                        }
                        return;
                    }

                    Bitmap flipped = BitmapUtil.flipVertical(bitmap);
                    putBitmap(template.templateId, flipped);
                    callback.onResult(true);

                    loadNext();
                }));
            }
        };
        pending.add(task);
        if (currentTask == null) {
            loadNext();
        }
    }

    public void createLoader() {
        loader = new PreviewController2(new PreviewController2.Host() {
        });
        loaderStarted = true;
    }

    /**
     * Cancelling first bumps the generation, so a result still in progress is recycled on arrival
     * instead of landing in the emptied map.
     */
    public void clearAll() {
        cancelPending();
        for (SoftReference<Bitmap> ref : bitmaps.values()) {
            if (ref != null) {
                Bitmap bitmap = ref.get();
                BitmapUtil.recycleSafely(bitmap);
            }
        }
        loadingIds.clear();
        bitmaps.clear();
    }

    public void reset() {
        clearAll();
        loaderStarted = false;
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    public void cancelPending() {
        nextGeneration();
        for (ValueRunnable<Integer> task : pending) {
            // The running task was already polled, so its id stays until its stale result removes
            // it.
            loadingIds.remove(task.value);
        }
        pending.clear();
        currentTask = null;
    }

    public void retainOnly(List<Integer> templateIds) {
        nextGeneration();
        // Removing through the iterator avoids ConcurrentModificationException. Tasks queued
        // before this call stay queued, but the bumped generation drops their results.
        Iterator<Integer> iterator = bitmaps.keySet().iterator();
        while (iterator.hasNext()) {
            Integer templateId = iterator.next();
            if (!templateIds.contains(templateId)) {
                Bitmap old = getBitmap(templateId);
                iterator.remove();
                BitmapUtil.recycleSafely(old);
                loadingIds.remove(templateId);
            }
        }
    }

    public void setFilter(ClipManager clipHelper) {
        ensureLoader();
        this.templateFilter = clipHelper;
        this.loader.setClipHelper(templateFilter);
    }
}
