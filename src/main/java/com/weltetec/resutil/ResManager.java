/*
 * Keeps one shared registry of resources: descriptors read from asset JSON, where each resource's
 * file lives (the app files dir, assets or a raw resource), and a shared state object for each
 * resource. A resource may be virtual and stand for the set of real resources it references; a
 * download flattens it into those real files. Download requests run on a single-thread executor,
 * where a DownloadTask registers itself and then, for each file, reuses an HTTP call already in
 * flight or starts a new one. Retrofit callbacks on a thread pool push progress and results back
 * into every task waiting on that call. init must set the context before getInstance builds the
 * instance.
 */
package com.weltetec.resutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import app.cdn.CdnManager;
import prilaren.com.pack.url.HttpClientProvider;
import prilaren.com.pack.utils.ThreadUtil;
import com.prilaren.utils.JsonUtils;
import app.util.function.LongSparseReducer;
import app.util.function.ObjectUtils;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.vavcomposition.utils.file.FileUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ResManager {
    /**
     * Gates extra logging in the response and failure callbacks.
     */
    private static boolean DEBUG;
    /**
     * Maps a resource id to where its file is stored. It is filled from assets, the cache dir and
     * finished downloads, and isDownloaded removes entries whose file has gone.
     */
    private final Map<Long, LocalActualResLocation> localResLocations = new HashMap<Long, LocalActualResLocation>();
    /**
     * Maps a resource id to its descriptor; a second descriptor with the same id replaces the
     * first and is logged.
     */
    private final Map<Long, ResInfo> globalResInfos = new HashMap<Long, ResInfo>();
    /**
     * Holds state objects created lazily, one per id, and shared by every task and caller for that
     * id; guarded by stateLock.
     */
    private final Map<Long, ResState> resStates = new HashMap<Long, ResState>();
    /**
     * Zero-length array used only as the monitor for resStates, tasksById, callsById and
     * tasksByCall.
     */
    private final int[] stateLock = new int[0];
    /**
     * Tasks active for each requested (possibly virtual) id; the whole list for an id is removed
     * once any of its tasks completes.
     */
    private final LongSparseArray<List<DownloadTask>> tasksById = new LongSparseArray();
    /**
     * Holds the in-flight call for each real file id, so a second request for the same file joins
     * it instead of downloading again.
     */
    private final LongSparseArray<Call<ResponseBody>> callsById = new LongSparseArray();
    /**
     * Holds the tasks waiting on each call; callbacks fan progress, success and failure out to
     * this list.
     */
    private final Map<Call<ResponseBody>, List<DownloadTask>> tasksByCall = new HashMap();


    /**
     * A single thread runs every DownloadTask.start, so task registration and call setup happen
     * one request at a time, in submission order.
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("RM downloadExec");
            return thread;
        }
    });
    /**
     * Retrofit delivers callbacks on this pool, so several files can be streamed to disk in
     * parallel; the pool has twice as many threads as there are cores.
     */
    private final ExecutorService responseExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2, new ThreadFactory() {
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("RM responseExec");
            return thread;
        }
    });
    /**
     * Root for downloaded files, with one subdirectory named after each resource id.
     */
    private final String cacheDir;
    private Retrofit client;

    private static Context appContext;
    private static ResManager instance;

    /**
     * Loads descriptors and bundled locations from assets, then rescans the cache dir so earlier
     * downloads are known again. It reads appContext, so init must have run first.
     */
    private ResManager() {
        Retrofit.Builder clientBuilder = new Retrofit.Builder();
        clientBuilder.client(HttpClientProvider.getInstance().getClient());
        clientBuilder.baseUrl(CdnManager.getInstance().getSrcUrl(true));
        clientBuilder.callbackExecutor(responseExecutor);
        client = clientBuilder.build();
        loadResConfigFromAssets();
        loadLocalResFromAssets();

        // The cache scan runs after asset loading, so a downloaded file replaces a bundled
        // location that has the same id.
        cacheDir = appContext.getFilesDir().getAbsolutePath() + "/_rmrmrmrmrm_";
        File cacheDirFile = new File(cacheDir);
        if (cacheDirFile.exists()) {
            File[] files = cacheDirFile.listFiles();
            if (files != null && files.length > 0) {
                for (File dir : files) {
                    LocalActualResLocation loc = new LocalActualResLocation();
                    // Each child must be named by a numeric id; any other name makes parseLong
                    // throw, and construction fails.
                    loc.id = Long.parseLong(dir.getName());
                    loc.fileFrom = 0;
                    boolean hasFile = false;
                    File[] subFiles = dir.listFiles();
                    if (subFiles != null && subFiles.length > 0) {
                        for (File file : subFiles) {
                            // Downloads are written to name.temp and only renamed when complete,
                            // so a remaining .temp file is an interrupted download and is deleted.
                            if (file.getName().endsWith(".temp")) {
                                FileUtils.deleteFile(file);
                            } else {
                                // If several finished files exist, the last one listed becomes the
                                // path.
                                loc.path = file.getPath();
                                hasFile = true;
                            }
                        }
                    } else {
                        // Directories with no children are deleted and not registered.
                        FileUtils.deleteFile(dir);
                    }

                    // A directory that held only .temp files yields no location.
                    if (hasFile) {
                        addLocalRes(loc);
                    }
                }
            }
        }
    }

    /**
     * Registers files bundled in assets in two passes: each subdirectory of the local res dir is a
     * resource id whose first file becomes its path, and then each JSON file in the location
     * config dir adds a list of further locations.
     */
    private void loadLocalResFromAssets() {
        try {
            {
                String[] files = appContext.getAssets().list("rmrmrm_local_res_dir");
                if (files != null) {
                    for (String dirName : files) {
                        // A non-numeric directory name throws NumberFormatException, which is not
                        // caught here and aborts construction.
                        long id = Long.parseLong(dirName);
                        LocalActualResLocation locInfo = new LocalActualResLocation();
                        locInfo.id = id;
                        locInfo.fileFrom = 1;
                        String[] subFiles = appContext.getAssets().list("rmrmrm_local_res_dir/" + dirName);
                        // A directory with no file still registers a location, with a null path.
                        if (subFiles != null && subFiles.length > 0) locInfo.path = "rmrmrm_local_res_dir/" + dirName + "/" + subFiles[0];
                        addLocalRes(locInfo);
                    }
                }
            }
            {
                String[] files = appContext.getAssets().list("rmrmrm_local_actual_res_location_config_dir");
                if (files != null) {
                    for (String file : files) {
                        List<LocalActualResLocation> locs = JsonUtils.readValue(FileUtils.getStringFromAsset("rmrmrm_local_actual_res_location_config_dir/" + file), ArrayList.class, LocalActualResLocation.class);
                        if (locs != null) addLocalResList(locs);
                    }
                }
            }
        } catch (IOException ex) {
            Log.e("RM", "loadLocalResFromAssets: ", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Loads every JSON file in the res info config dir as a list of descriptors; a file that
     * yields null is logged and skipped, while an IO error aborts construction.
     */
    private void loadResConfigFromAssets() {
        try {
            String[] files = appContext.getAssets().list("rmrmrm_res_info_config_dir");
            if (files != null) {
                for (String file : files) {
                    List<ResInfo> infos = readResInfos("rmrmrm_res_info_config_dir/" + file);
                    if (infos == null) Log.e("RM", "loadResConfigFromAssets: " + "rmrmrm_res_info_config_dir/" + file);
                    else addGlobalRes(infos);
                }
            }
        } catch (IOException ex) {
            Log.e("RM", "loadResConfigFromAssets: ", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Static, so asset JSON can be parsed into descriptors without an instance.
     */
    public static List<ResInfo> readResInfos(String res) {
        return JsonUtils.readValue(FileUtils.getStringFromAsset(res), ArrayList.class, ResInfo.class);
    }

    /**
     * Relative download path of a real file; for example, id 42 with filename a.bin gives
     * res/42/a.bin. A virtual resource has no file of its own and is rejected.
     */
    private String getRemotePath(ResInfo resInfo) {
        if (resInfo.virtual) throw new RuntimeException(resInfo + "");
        return "res/" + resInfo.id + "/" + resInfo.filename;
    }

    /**
     * Per-resource cache directory; for example, id 42 gives cacheDir/42, which matches the names
     * the constructor parses back.
     */
    private String getResDir(ResInfo resInfo) {
        if (resInfo.virtual) throw new RuntimeException(resInfo + "");
        return this.cacheDir + "/" + resInfo.id;
    }

    /**
     * Final target of a download; the file is first written to this path with .temp appended.
     */
    private String getResFilePath(ResInfo resInfo) {
        return getResDir(resInfo) + "/" + resInfo.filename;
    }

    /**
     * Expands a resource depth first, in refRes value order, into the real resources it ends up
     * referencing, and returns null if any referenced id is unknown. For example, a virtual V
     * referencing A and a virtual W that references B gives [A, B]. A file reached through two
     * references appears twice.
     */
    private List<ResInfo> flattenResInfos(ResInfo resInfo) {
        List<ResInfo> list = new ArrayList<ResInfo>();
        if (resInfo.virtual) {
            for (Long id : resInfo.refRes.values()) {
                ResInfo refRes = getResInfo(id);
                if (refRes == null) return null;
                List<ResInfo> refResList = flattenResInfos(refRes);
                if (refResList == null) return null;
                list.addAll(refResList);
            }
        } else {
            list.add(resInfo);
        }
        return list;
    }

    /**
     * Must be called before the first getInstance, because the constructor reads assets and the
     * files dir through this context.
     */
    public static void init(@NonNull Context context) {
        appContext = context;
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ResManager getInstance() {
        if (instance == null) {
            instance = new ResManager();
        }
        return instance;
    }

    // fileFrom: 0 = file, 1 = asset, 2 = raw resource
    public String getShaderString(long resId) {
        // The id is resolved through its descriptor, then its location; for a location with
        // fileFrom 2, the path holds a raw resource id as text.
        LocalActualResLocation loc = getLocalRes(getResInfo(resId).id);
        String string;
        if (loc.fileFrom == 1) {
            string = EncryptShaderUtil.instance.getShaderStringFromAsset(loc.path);
        } else if (loc.fileFrom == 2) {
            string = EncryptShaderUtil.instance.getShaderStringFromRaw(Integer.parseInt(loc.path));
        } else if (loc.fileFrom == 0) {
            string = EncryptShaderUtil.instance.getShaderFromFullPath(loc.path);
        } else
            throw new RuntimeException("???");
        return string;
    }

    /**
     * The lock is taken once per descriptor, so readers can interleave with a long batch.
     */
    public void addGlobalRes(@NonNull Collection<ResInfo> resInfos) {
        for (ResInfo resInfo : resInfos) {
            synchronized (globalResInfos) {
                ResInfo oldV = globalResInfos.put(resInfo.id, resInfo);
                if (oldV != null) {
                    Log.e("RM", "addGlbRes: res id conflict??? oldV->" + oldV + " newV->" + resInfo);
                }
            }
        }
    }

    /**
     * Adds or replaces a location; a replacement is logged only when it differs from the old one.
     */
    public void addLocalRes(@NonNull LocalActualResLocation localActualResLocation) {
        synchronized (localResLocations) {
            LocalActualResLocation oldV = localResLocations.put(localActualResLocation.id, localActualResLocation);
            if (oldV != null) {
                if (!ObjectUtils.equal(localActualResLocation, oldV)) {
                    Log.e("RM", "addLocalRes: res id conflict??? oldV->" + oldV + " newV->" + localActualResLocation);
                }
            }
        }
    }

    /**
     * Batch form; unlike addLocalRes, it logs every replacement, whether or not the new entry is
     * equal.
     */
    public void addLocalResList(@NonNull Collection<LocalActualResLocation> localResLocations) {
        for (LocalActualResLocation resLoc : localResLocations) {
            synchronized (this.localResLocations) {
                LocalActualResLocation oldV = this.localResLocations.put(resLoc.id, resLoc);
                if (oldV != null) {
                    Log.e("RM", "addLocalRes: res id conflict??? oldV->" + oldV + " newV->" + localResLocations);
                }
            }
        }
    }

    /**
     * Supports downloading virtual res.
     */
    public void download(long resId, DownloadListener listener) {
        // Listener callbacks default to the main thread.
        download(resId, listener, ThreadUtil.getMainHandler());
    }

    /**
     * An unknown id is logged and dropped without any callback. Otherwise the task is built and
     * started on downloadExecutor, and an exception there is rethrown on the main looper so it
     * surfaces there instead of ending silently in the executor.
     */
    public void download(long resId, DownloadListener listener, Handler handler) {
        ResInfo resInfo = getResInfo(resId);
        if (resInfo == null) {
            Log.e("RM", "download: res not eixsts resId->" + resId);
            return;
        }

        try {
            downloadExecutor.execute(() -> {
                try {
                    new DownloadTask(resInfo, listener, handler).start();
                } catch (Exception ex) {
                    ThreadUtil.getMainHandler().post(() -> {
                        throw new RuntimeException(ex);
                    });
                }
            });
        } catch (Exception ex) {
            Log.e("RM", "download: ", ex);
        }
    }

    /**
     * Returns null when no location is known; a stored location whose id differs from its key
     * throws, and getResInfo is called only to build the message.
     */
    public LocalActualResLocation getLocalRes(long resId) {
        synchronized (this.localResLocations) {
            LocalActualResLocation resLoc = this.localResLocations.get(resId);
            if (resLoc != null && resLoc.id != resId) throw new RuntimeException(getResInfo(resId) + " " + resLoc);
            return resLoc;
        }
    }

    /**
     * An unknown id logs both maps and returns null. A known id gets a cached ResState, seeded
     * from isDownloaded on first use, so every caller and task sees and updates the same object.
     */
    public ResState getResState(long resId) {
        ResInfo resInfo = getResInfo(resId);
        if (resInfo == null) {
            Log.e("RM", "isDownloaded: " + resInfo + " resId->" + resId);
            synchronized (this.globalResInfos) {
                Log.e("RM", "isDownloaded: glb->" + this.globalResInfos);
            }
            synchronized (this.localResLocations) {
                Log.e("RM", "isDownloaded: local->" + this.localResLocations);
                LocalActualResLocation resLoc = this.localResLocations.get(resId);
                return null;
            }
        } else {
            synchronized (stateLock) {
                ResState resState = this.resStates.get(resId);
                if (resState == null) {
                    resState = new ResState();
                    resState.resId = resId;
                    // isDownloaded takes the localResLocations lock while stateLock is held, so
                    // the two locks are nested in this order here.
                    resState.downloaded = isDownloaded(resId);
                    resState.progress = resState.downloaded ? 1F : 0F;
                    resState.downloading = false;
                    this.resStates.put(resId, resState);
                }
                return resState;
            }
        }
    }

    /**
     * @return resInfo | null
     */
    public ResInfo getResInfo(long resId) {
        // Every miss is logged, including checks made only to probe.
        synchronized (globalResInfos) {
            ResInfo resInfo = globalResInfos.get(resId);
            if (resInfo == null) {
                Log.e("RM", "getResInfo: " + resId);
            }
            return resInfo;
        }
    }

    /**
     * A virtual resource counts as downloaded only when every referenced resource does, checked
     * recursively; a virtual one with an empty refRes therefore counts as downloaded. A real
     * resource counts when its recorded location still passes checkExists.
     */
    public boolean isDownloaded(long resId) {
        ResInfo resInfo = getResInfo(resId);
        if (resInfo == null) return false;

        if (resInfo.virtual) {
            for (long id : resInfo.refRes.values()) {
                boolean isCurRefResDownloaded = isDownloaded(id);
                if (!isCurRefResDownloaded) {
                    synchronized (localResLocations) {
                        LocalActualResLocation resLoc = localResLocations.get(id);
                        if (resLoc != null) {
                            Log.e("RM", "isDownloaded: ？？？？？文件下载过但是被删掉？？？" + resLoc);
                        }
                        return false;
                    }
                }
            }
            return true;
        } else {
            synchronized (localResLocations) {
                LocalActualResLocation resLoc = localResLocations.get(resId);
                if (resLoc != null) {
                    boolean fileExist = resLoc.checkExists();
                    if (fileExist) {
                        return true;
                    } else {
                        // A location whose file check failed is dropped, so the next check and the
                        // download path treat the file as missing and fetch it again.
                        localResLocations.remove(resId);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Callbacks are posted to the task's handler; onStart and onFinish are each delivered at most
     * once per task.
     */
    public interface DownloadListener {
        void onStart(ResInfo resInfo, ResState resState);

        void onProgress(ResInfo resInfo, ResState resState);

        /**
         * @param result 0:success, 1:manual cancel, 2:net failed.
         */
        void onFinish(ResInfo resInfo, int result, ResState resState);
    }

    /**
     * One request for a resource. It tracks bytes and completion for each real file and writes
     * overall progress into the shared ResState. Several tasks can wait on one HTTP call for a
     * file, and each receives that call's progress and result.
     */
    class DownloadTask {
        final ResInfo resInfo;
        final DownloadListener listener;
        final Handler handler;
        final ResState state;
        /**
         * The real files this task needs, as flattenResInfos returns them; a non-virtual resource
         * lists only itself.
         */
        final List<ResInfo> relatedResInfos;
        /**
         * Sum of the expected file sizes, used as the progress denominator.
         */
        final long totalSize;
        /**
         * Bytes received for each file id; their sum divided by totalSize is the progress.
         */
        final LongSparseArray<Long> downloadedSizes;
        /**
         * Whether each file id has settled (succeeded, failed or was already present); completion
         * waits until every one is true.
         */
        final LongSparseArray<Boolean> finishedFlags;
        /**
         * Time of the last posted progress callback, used for throttling.
         */
        private long lastProgressTime;
        /**
         * Set when a file fails; checkComplete then reports a non-zero result.
         */
        volatile boolean failed;
        volatile boolean cancelled;
        /**
         * Compare-and-set guards, so onStart and onFinish are posted at most once, even when
         * several callback threads reach them.
         */
        final AtomicBoolean startNotified;
        final AtomicBoolean finishNotified;

        DownloadTask(ResInfo resInfo, DownloadListener listener, Handler handler) {
            if (resInfo == null) throw new NullPointerException("???");
            this.resInfo = resInfo;
            this.listener = listener;
            // A null handler falls back to a handler on the current thread's looper, or to the
            // main handler when that thread has no looper.
            this.handler = handler == null ? (Looper.myLooper() != null ? new Handler() : ThreadUtil.getMainHandler()) : handler;
            // Uses the cached ResState for this id, so all tasks for the id update the same
            // object.
            state = getResState(resInfo.id);
            relatedResInfos = flattenResInfos(resInfo);
            // An unknown id anywhere in the reference tree aborts the task; download rethrows this
            // on the main looper.
            if (relatedResInfos == null) throw new RuntimeException("???");

            long totalSize = 0;
            for (ResInfo info : relatedResInfos) {
                long fileSize = info.fileSizeInByte;
                // A missing or zero size counts as 100000 bytes so the denominator stays positive;
                // for example, sizes 0 and 50000 give totalSize 150000.
                if (fileSize <= 0) {
                    Log.e("RM", "download: ??? fileSize->" + info.fileSizeInByte);
                    fileSize = 100000;
                }
                totalSize += fileSize;
            }
            this.totalSize = totalSize;
            downloadedSizes = new LongSparseArray<>();
            finishedFlags = new LongSparseArray<>();
            // Every file starts unfinished with zero bytes, so checkComplete cannot report until
            // each file has settled.
            for (ResInfo relatedResInfo : relatedResInfos) {
                downloadedSizes.put(relatedResInfo.id, 0L);
                finishedFlags.put(relatedResInfo.id, Boolean.FALSE);
            }
            failed = cancelled = false;

            startNotified = new AtomicBoolean(false);
            finishNotified = new AtomicBoolean(false);
        }

        /**
         * Two tasks are equal when their resources are, whatever their listeners or handlers.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            DownloadTask that = (DownloadTask) o;
            return ObjectUtils.equal(resInfo, that.resInfo);
        }

        @Override
        public int hashCode() {
            return ObjectUtils.hashAll(resInfo);
        }

        /**
         * Handler.post returns false when the looper is quitting; the callback is then dropped and
         * only logged.
         */
        void postCallback(Runnable r) {
            if (!handler.post(r)) {
                Log.e("RM", "cbHPost: ?????");
            }
        }

        /**
         * Called after each file settles. Once every flag is true, it unregisters the tasks for
         * this id and clears downloading. It then reports result 0 and marks the resource
         * downloaded when failed is false; otherwise it reports 1 if cancelled is set, else 2.
         */
        synchronized void checkComplete() {
            if (LongSparseReducer.reduceAnd(this.finishedFlags)) {
                // 解决多次加载激活回调回复多次的问题
                if (finishNotified.compareAndSet(false, true)) {
                    synchronized (stateLock) {
                        // Removes the whole list for this id, not just this task.
                        tasksById.remove(resInfo.id);
                    }

                    // The state is shared, so this also clears downloading for any other task on
                    // the same id.
                    state.downloading = false;
                    if (!failed) {
                        state.downloaded = true;
                        if (listener != null) {
                            postCallback(() -> listener.onFinish(this.resInfo, 0, this.state));
                        }
                    } else if (cancelled) {
                        if (listener != null) {
                            postCallback(() -> listener.onFinish(this.resInfo, 1, this.state));
                        }
                    } else {
                        if (listener != null) {
                            postCallback(() -> listener.onFinish(this.resInfo, 2, this.state));
                        }
                    }
                }
            }
        }

        /**
         * Reached both when a task joins a running call and when a response arrives; the flag
         * keeps onStart to a single post.
         */
        void notifyStart() {
            if (listener != null && startNotified.compareAndSet(false, true)) {
                postCallback(() -> listener.onStart(this.resInfo, this.state));
            }
        }

        /**
         * Posts at most one onProgress per 30 ms for each task; skipped updates are not replayed
         * later.
         */
        synchronized void notifyProgress() {
            if (listener != null) {
                // throttle
                long now = System.currentTimeMillis();
                if (now - lastProgressTime > 30) {
                    postCallback(() -> listener.onProgress(this.resInfo, this.state));
                    lastProgressTime = now;
                }
            }
        }

        /**
         * Marks this file settled as failed, then cancels every in-flight call for this task's
         * files, including calls shared with other tasks. Retrofit reports those cancellations
         * through onFailure, which fails every task attached to them.
         */
        private void markFailed(ResInfo resInfo) {
            if (cancelled) {
                Log.e("RM", "failTask: " + cancelled);
            }

            // If cancelled is already set, failed ends up false.
            failed = !cancelled;
            this.finishedFlags.put(resInfo.id, Boolean.TRUE);

            synchronized (stateLock) {
                for (ResInfo info : relatedResInfos) {
                    Call<ResponseBody> call = callsById.get(info.id);
                    if (call != null) call.cancel();
                }
            }
            checkComplete();
        }

        /**
         * Sums bytes over all files; for example, 30000 bytes of a 150000 total gives progress
         * 0.2.
         */
        private void updateProgress() {
            long downloadedSize = LongSparseReducer.reduce(this.downloadedSizes, v -> v, (e1, e2) -> {
                return e1 + e2;
            });
            state.progress = downloadedSize * 1F / totalSize;
        }

        /**
         * Registers the task under its id, then handles each real file in turn. A file already
         * present counts as fully downloaded at once, a file already being fetched gets this task
         * attached to its call, and any other file starts a new call. It runs on the download
         * executor and holds the task monitor throughout.
         */
        synchronized void start() {
            synchronized (stateLock) {
                List<DownloadTask> tasks = tasksById.get(resInfo.id);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    tasksById.put(resInfo.id, tasks);
                }
                tasks.add(this);
            }
            for (int i = 0, len = relatedResInfos.size(); i < len; i++) {
                ResInfo currResInfo = relatedResInfos.get(i);

                // isDownloaded also drops locations whose file has gone, so such a file is
                // downloaded again here.
                if (!isDownloaded(currResInfo.id)) {
                    // Set before the call is made, so readers of the shared state see the resource
                    // as downloading.
                    state.downloading = true;
                    synchronized (stateLock) {
                        Call<ResponseBody> existsCall = callsById.get(currResInfo.id);
                        if (existsCall != null) {
                            List<DownloadTask> relatedTasks = tasksByCall.get(existsCall);
                            if (relatedTasks != null && !relatedTasks.isEmpty()) {
                                // Once attached, this task receives the running call's remaining
                                // progress and its success or failure.
                                relatedTasks.add(this);

                                // The running call may already have notified its own tasks, so the
                                // start is reported here directly.
                                notifyStart();
                            } else {
                                Log.e("RM", "start: 已经在下载中， 无relatedTasks？？？");
                                // A call with no waiting tasks ends the loop, and later files of
                                // this task are not requested.
                                break;
                            }
                        } else {
                            String remotePath = getRemotePath(currResInfo);
                            // CdnManager turns the relative path into the full URL passed through
                            // @Url.
                            String fullRemotePath = CdnManager.getInstance().getVersionedUrl(true, remotePath);
                            final Call<ResponseBody> newCall = client.create(DownloadService.class).download(fullRemotePath);
                            // Both maps are filled under stateLock before enqueue, so the
                            // callbacks always find this call's tasks.
                            callsById.put(currResInfo.id, newCall);
                            List<DownloadTask> relatedTasks = new ArrayList<DownloadTask>();
                            relatedTasks.add(this);
                            tasksByCall.put(newCall, relatedTasks);
                            newCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                                // Removes the call from both maps first, so later requests start a
                                // fresh call, then fails each attached task outside the lock.
                                private void onCallFailed(Call<ResponseBody> call, ResInfo fileInfo) {
                                    List<DownloadTask> relatedTasks;
                                    synchronized (stateLock) {
                                        callsById.remove(fileInfo.id);
                                        relatedTasks = tasksByCall.remove(call);
                                    }
                                    if (relatedTasks != null) {
                                        for (DownloadTask task : relatedTasks) {
                                            task.markFailed(fileInfo);
                                        }
                                    }
                                }

                                // Called once a successful response with a body arrives; it
                                // reports the start for every attached task. A missing task list
                                // is logged only when the call was not cancelled.
                                private void onCallStart(Call<ResponseBody> call) {
                                    List<DownloadTask> relatedTasks;
                                    synchronized (stateLock) {
                                        relatedTasks = tasksByCall.get(call);
                                        if (relatedTasks != null && !relatedTasks.isEmpty()) {
                                            for (DownloadTask task : relatedTasks) {
                                                task.notifyStart();
                                            }
                                        } else if (!call.isCanceled()) {
                                            Log.e("RM", "notifyAllRelatedTasksDownloadStart: ???" + this);
                                            return;
                                        }
                                    }
                                }

                                // Detaches the call, then for each attached task credits the file,
                                // marks it finished, records its location and lets the task check
                                // for completion.
                                private void onCallSuccess(Call<ResponseBody> call, ResInfo fileInfo, File resFile) {
                                    List<DownloadTask> relatedTasks;
                                    synchronized (stateLock) {
                                        callsById.remove(fileInfo.id);
                                        relatedTasks = tasksByCall.remove(call);
                                    }
                                    if (relatedTasks != null) {
                                        for (DownloadTask task : relatedTasks) {
                                            // Credits the declared size rather than the bytes
                                            // written, so the file counts in full toward progress.
                                            task.downloadedSizes.put(fileInfo.id, fileInfo.fileSizeInByte);
                                            task.updateProgress();
                                            task.finishedFlags.put(fileInfo.id, Boolean.TRUE);
                                            // The same location is written once for each attached
                                            // task, with identical content each time.
                                            synchronized (localResLocations) {
                                                LocalActualResLocation loc = new LocalActualResLocation();
                                                loc.path = resFile.getPath();
                                                loc.fileFrom = 0;
                                                loc.id = fileInfo.id;
                                                localResLocations.put(fileInfo.id, loc);
                                            }
                                            task.checkComplete();
                                        }
                                    }
                                }

                                // Updates the byte count for this file in every attached task and
                                // posts progress, throttled per task.
                                private void onCallProgress(Call<ResponseBody> call, long resId, long downloadedSize) {
                                    List<DownloadTask> relatedTasks;
                                    synchronized (stateLock) {
                                        relatedTasks = tasksByCall.get(call);
                                    }
                                    if (relatedTasks != null) {
                                        for (DownloadTask task : relatedTasks) {
                                            task.downloadedSizes.put(resId, downloadedSize);
                                            task.updateProgress();
                                            task.notifyProgress();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    if (DEBUG && !call.isCanceled()) Log.e("RM", "onFailure: ", t);
                                    onCallFailed(call, currResInfo);
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                    if (DEBUG) {
                                        Log.e("RM", "onResponse: " + call + " " + response);
                                    }

                                    try {
                                        if (response.isSuccessful() && response.body() != null) {
                                            onCallStart(call);
                                            String fileLocalPath = getResFilePath(currResInfo);
                                            String tempFileLocalPath = fileLocalPath + ".temp";
                                            File tempFile = new File(tempFileLocalPath);
                                            // A temp file left from an earlier attempt is removed
                                            // before writing.
                                            if (tempFile.exists()) {
                                                if (!tempFile.delete()) {
                                                    Log.e("RM", "onResponse: file delete failed ??? " + tempFile.getPath());
                                                }
                                            }
                                            // If the temp file cannot be created, the body is
                                            // closed and the call fails.
                                            try {
                                                FileUtils.createFile(tempFileLocalPath);
                                            } catch (IOException e) {
                                                Log.e("RM", "onResponse: ", e);
                                                response.body().close();
                                                onCallFailed(call, currResInfo);
                                                return;
                                            }
                                            // try-with-resources closes the body, the stream and
                                            // the file on every exit.
                                            try (ResponseBody body = response.body();
                                                 InputStream is = body.byteStream();
                                                 FileOutputStream fos = new FileOutputStream(tempFile)) {
                                                // Progress is pushed after each read of up to 2048
                                                // bytes; throttling happens per task in
                                                // notifyProgress.
                                                byte[] buffer = new byte[2048];
                                                int len = 0;
                                                long currentLength = 0;
                                                while ((len = is.read(buffer)) != -1) {
                                                    fos.write(buffer, 0, len);
                                                    currentLength += len;
                                                    onCallProgress(call, currResInfo.id, currentLength);
                                                }
                                                fos.flush();
                                            } catch (Exception ex) {
                                                Log.e("RM", "onResponse: ", ex);
                                                FileUtils.deleteFile(tempFile);
                                                onCallFailed(call, currResInfo);
                                                return;
                                            }

                                            if (tempFile.length() != currResInfo.fileSizeInByte) {
                                                if (call.isCanceled()) {
                                                    throw new RuntimeException("???" +
                                                            +tempFile.length()
                                                            + " " + currResInfo.fileSizeInByte + " " + call.isCanceled());
                                                }
                                            }
                                            File resFile = new File(fileLocalPath);
                                            // renameTo can fail, for example across file systems;
                                            // copying is the fallback.
                                            if (tempFile.renameTo(resFile)
                                                    || FileUtils.copyFile(tempFileLocalPath, fileLocalPath)) {
                                                onCallSuccess(call, currResInfo, resFile);
                                            } else {
                                                Log.e("RM", "onResponse: rename or copy file failed???");
                                                onCallFailed(call, currResInfo);
                                            }
                                            // After a rename the temp file no longer exists; after
                                            // a copy or a failure, this deletes it.
                                            FileUtils.deleteFile(tempFile);
                                        } else {
                                            // A non-2xx or bodyless response closes any body and
                                            // fails the call.
                                            if (response.body() != null) response.body().close();
                                            onCallFailed(call, currResInfo);
                                        }
                                    } catch (Throwable e) {
                                        Log.e("RM", "onResponse: ", e);
                                        onCallFailed(call, currResInfo);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A file already present counts at its declared size, is reported as progress
                    // and is marked finished at once.
                    downloadedSizes.put(currResInfo.id, currResInfo.fileSizeInByte);
                    updateProgress();

                    if (listener != null) {
                        // This progress post bypasses the 30 ms throttle in notifyProgress.
                        postCallback(() -> listener.onProgress(this.resInfo, this.state));
                    }
                    finishedFlags.put(currResInfo.id, Boolean.TRUE);
                    // When every file is already present, this finishes the task with result 0
                    // without any network call and without onStart.
                    checkComplete();
                }
            }
        }
    }
}
