/*
 * Cuts the foreground out of image files and writes each result as a PNG. cutoutBatch plans one
 * output path per file. A background thread then decodes each image, segments it under a shared
 * lock and smooths the mask in a throwaway offscreen GL context. Masking and writing are handed to
 * a small executor. A global request counter makes earlier requests stale whenever a new batch
 * starts or cancelPending runs, and the shared latch is drained so a waiting batch thread wakes.
 * The callback fires at most once: after the optional delay, or when every file has been counted
 * down.
 */
package prilaren.com.pack.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGLSurface;
import android.opengl.GLES30;
import android.util.Log;
import android.util.Pair;

import gl.EglCore;
import app.render.pool.Tex2dFramebufferPool;
import gl.render.BitmapTexture;
import gl.render.Texture;
import app.util.AspectUtil;

import com.prilaren.jni.segment.SegmentHelper;
import com.prilaren.vavcomposition.utils.entity.Size2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.cutout.CutInfo;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.smoothing.EdgePreservingSmoother;
import prilaren.com.pack.utils.AssetPackUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.SystemInfoUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class CutoutHelper {

    /**
     * Holds the id of the newest request; any other id is stale, so one increment cancels every
     * earlier request at once.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(0);
    /**
     * With a core size of 0 and an unbounded queue, this pool runs at most one worker, so masking
     * and writing tasks run one at a time in submission order; the worker ends after 2 idle
     * seconds.
     */
    private static ExecutorService cutoutExecutor = new ThreadPoolExecutor(0, 2,
            2L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Shared by all requests and replaced by each batch. It is counted down once per file written
     * or per file that cannot be decoded, and fully released when its request goes stale.
     */
    private static CountDownLatch pendingLatch;
    /**
     * Serializes segmentation across batch threads; segmentImage is also synchronized on the class
     * itself.
     */
    private static final Object segmentLock = new Object();

    /**
     * Starting a request invalidates the previous one and drains its latch, so an older batch
     * blocked in await wakes, sees it is stale and returns without calling back.
     */
    public static int nextRequestId() {
        int id = requestIdCounter.incrementAndGet();
        releasePendingLatch();
        return id;
    }

    private static void releasePendingLatch() {
        // Read into a local once so a batch replacing the field meanwhile cannot change which
        // latch is drained; counting down to zero releases every waiter.
        CountDownLatch latch = pendingLatch;
        if (latch == null) return;
        while (latch.getCount() > 0) latch.countDown();
    }

    // 在离屏GL环境中处理抠图结果，失败时返回null
    public static Bitmap refineBitmap(Bitmap bitmap){
        if (bitmap==null) {
            return null;
        }
        // A fresh pool and EGL context are made per call, so calls share no GL state; the pool
        // limit is 50 × 1024 × 1024 = 52,428,800 bytes.
        Tex2dFramebufferPool tex2dFramebufferPool = new Tex2dFramebufferPool();
        tex2dFramebufferPool.setLimit(50 * 1024 * 1024);
        EglCore eglCore = new EglCore();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        EGLSurface eglSurface = eglCore.createOffscreenSurface(w, h);
        // Making the offscreen surface current on the calling thread routes every GL call below to
        // this context.
        eglCore.makeCurrent(eglSurface);
        EdgePreservingSmoother edgePreservingSmoother = null;
        // ret stays null if the check below fails or any step throws, and callers then keep the
        // unrefined result.
        Bitmap ret = null;
        try {
            Texture texture = new BitmapTexture();
            // If no GL answers behind the context (no GL_VERSION, so nothing could be read back)
            // or the texture can't take w×h RGBA bytes, smoothing is skipped and null is returned.
            if(GLES30.glGetString(GLES30.GL_VERSION) != null && texture.isRegionCompatible(w, h, null, GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE)) {
                texture.uploadBitmap(bitmap);
                edgePreservingSmoother = new EdgePreservingSmoother(tex2dFramebufferPool);
                ret = edgePreservingSmoother.smooth(texture, w, h);
            }
        }catch (Exception e){
        }finally {
            // Pooled framebuffers and smoother resources are freed while the context is still
            // current, then the context is unbound before the surface and context are destroyed.
            tex2dFramebufferPool.trim();
            if (edgePreservingSmoother!= null) {
                edgePreservingSmoother.releaseAll();
            }
            eglCore.makeNothingCurrent();
            eglCore.releaseSurface(eglSurface);
            eglCore.release();
        }
        return ret;
    }

    /**
     * Same effect as nextRequestId without handing out an id: every in-flight request becomes
     * stale and a waiting batch thread is released.
     */
    public static void cancelPending() {
        requestIdCounter.incrementAndGet();
        releasePendingLatch();
    }

    public static boolean isStale(int requestId) {
        return requestIdCounter.get() != requestId;
    }


    /**
     * The file name joins time, request id and index, so two items of one request never share a
     * path. An area of exactly 4,000,000 pixels or more is resized through
     * AspectUtil.fitSize with rotDegree reset to 0.
     */
    private static MediaInfo createCutoutInfo(FileItem fileItem, int requestId, int index){
        String cutoutPath = StorageDirs.getInstance().getImagesDir() + "images/cutout/" + System.currentTimeMillis() + "_" + requestId + "_" + index + ".png";
        MediaInfo cutoutInfo = new MediaInfo(fileItem, cutoutPath);
        // Example: if getFixedArea returns 1900×2000 = 3,800,000, the info keeps its size and
        // rotation; 3000×2000 = 6,000,000 is not below the limit, so fitSize picks the new w and
        // h.
        final int MAX_SIZE = 2000 * 2000;
        if (MAX_SIZE > cutoutInfo.getFixedArea()) {
            return cutoutInfo;
        } else {
            Size2 fitSize = AspectUtil.fitSize(MAX_SIZE, cutoutInfo.fixedA());
            cutoutInfo.w = fitSize.width;
            cutoutInfo.h = fitSize.height;
            cutoutInfo.rotDegree = 0;
            return cutoutInfo;
        }

    }

    /**
     * Returns the request id at once while the work runs on a background thread. The callback gets
     * that id with the infos in input order, so a caller can drop results whose id no longer
     * matches.
     */
    public static int cutoutBatch(List<FileItem> fileItems, long duration, boolean forceHuman, ResultCallback<Pair<Integer, ArrayList<MediaInfo>>> resultCallback) {
        int requestId = nextRequestId();
        ThreadUtil.runInBackground(() -> {
            // Shared by the delayed main-thread callback and the completion path, so whichever
            // runs first sends the result and the other does nothing.
            AtomicBoolean hasSend = new AtomicBoolean(false);
            ArrayList<MediaInfo> arr = new ArrayList<>();
            HashMap<String, CutInfo> listCutInfo = new HashMap<>();
            for (int i = 0; i < fileItems.size(); i++) {
                MediaInfo cutoutInfo = CutoutHelper.createCutoutInfo(fileItems.get(i), requestId, i);
                arr.add(cutoutInfo);
            }
            // One count per file; each is counted down when its PNG is written or when it fails to
            // decode.
            pendingLatch = new CountDownLatch(fileItems.size());
            // A negative duration disables the early callback. With duration 0 the infos are
            // posted right away, possibly before their PNGs exist, since the paths were planned up
            // front.
            if (duration >= 0) {
                ThreadUtil.runOnMainThreadDelayed(() -> {
                    if (isStale(requestId)) return;
                    if (resultCallback != null && !hasSend.getAndSet(true))
                        resultCallback.onResult(Pair.create(requestId, arr));
                }, duration);
            }
            for (int i = 0; i < fileItems.size(); i++) {
                // Checked before and after each file so a cancel takes effect between files
                // without starting more segmentation.
                if (isStale(requestId)) return;
                processCutoutImage(arr.get(i), listCutInfo, i, requestId, forceHuman);
                if (isStale(requestId)) return;
            }
            if (pendingLatch != null && !isStale(requestId)) {
                try {
                    // Blocks until all files are counted down, or until a newer request or a
                    // cancel drains the latch.
                    pendingLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A drained latch also wakes this thread, so staleness is checked again before the
            // result is sent.
            if (isStale(requestId)) return;
            if (resultCallback != null && !hasSend.getAndSet(true))
                resultCallback.onResult(Pair.create(requestId, arr));
        });
        return requestId;
    }

    public static int cutoutSingle(FileItem fileItem, long duration, boolean forceHuman, ResultCallback<Pair<Integer, ArrayList<MediaInfo>>> resultCallback) {
        List<FileItem> fileItems = new ArrayList<>(1);
        fileItems.add(fileItem);
        return cutoutBatch(fileItems, duration, forceHuman, resultCallback);
    }

    /**
     * Holds the class monitor, so only one segmentation runs at a time. Without the model asset
     * pack, segment is used. With it, segmentHuman is used when forceHuman is set or total memory
     * is at most 2.0 GB. Example: pack ready, 3.5 GB, forceHuman false, so segment runs.
     */
    public synchronized static Bitmap segmentImage(Bitmap bitmap, boolean forceHuman) {
        float memoryGB = SystemInfoUtils.getTotalMemoryGb();
        boolean isPackReady = AssetPackUtil.isAssetPackReady("asset_cutout_model");
        Log.d("CutoutHelper", "cutoutImage: isReady: " + isPackReady);
        Bitmap dst = null;
        if (!isPackReady) {
            Log.d("CutoutHelper", "cutoutImage: pokeCut 抠物算法");
            dst = SegmentHelper.segment(bitmap);//pokeCut
        } else {
            // 强制抠人或内存不超过2G时使用抠人算法
            if (forceHuman || memoryGB <= 2.0) {
                Log.d("CutoutHelper", "cutoutImage: inspac 抠人算法");
                dst = SegmentHelper.segmentHuman(bitmap);
            } else {
                Log.d("CutoutHelper", "cutoutImage: pokeCut 抠物算法");
                dst = SegmentHelper.segment(bitmap);//pokeCut
            }
        }
        return dst;

    }

    public static void processCutoutImage(MediaInfo cutoutInfo, Map<String, CutInfo> listCutInfo, int index, int requestId, boolean forceHuman) {
        // Decoding is capped at 2000 × 2000 pixels, the same cap used when output sizes are
        // planned.
        Bitmap bitmapOrigin = BitmapUtil.decodeFileLimit(cutoutInfo.filePath, 2000 * 2000, true);
        if (bitmapOrigin == null) {
            // Counting down here keeps the batch's await from waiting on a file that produced
            // nothing.
            if (pendingLatch != null && !isStale(requestId)) pendingLatch.countDown();
            return;
        }

        // The ARGB_8888 copy has an alpha channel for the DST_IN mask; the canvas and paint made
        // here are reused later by the executor task.
        Bitmap maskedCopy = Bitmap.createBitmap(bitmapOrigin.getWidth(), bitmapOrigin.getHeight(), Bitmap.Config.ARGB_8888);
        if (maskedCopy == null) {
            return;
        }
        String msg =  String.format("第%d张图",index);
        Canvas canvas = new Canvas(maskedCopy);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect src = new Rect(0, 0, bitmapOrigin.getWidth(), bitmapOrigin.getHeight());
        RectF dis = new RectF(0, 0, maskedCopy.getWidth(), maskedCopy.getHeight());
        canvas.drawBitmap(bitmapOrigin, src, dis, paint);
        Log.e("CutoutHelper", "开始抠图  " + msg);

        Bitmap bitmapDst;
        synchronized (segmentLock) {
            // Segmentation reads the original bitmap; the copy is kept untouched for masking.
            bitmapDst = CutoutHelper.segmentImage(bitmapOrigin, forceHuman);

        }

        if (bitmapOrigin != maskedCopy) BitmapUtil.recycleAndGc(bitmapOrigin);
        if (!isStale(requestId)) {
            // If refinement returns null, the raw segmentation result serves as the mask.
            Bitmap dst = refineBitmap(bitmapDst);
            if (dst != null){
                BitmapUtil.recycleAndGc(bitmapDst);
                bitmapDst = dst;
            }

        } else {
            BitmapUtil.recycleAndGc(bitmapDst);
            BitmapUtil.recycleAndGc(maskedCopy);
            return;
        }
        // Refinement can take a while, so staleness is checked again before the write is queued.
        if (isStale(requestId)) {
            BitmapUtil.recycleAndGc(bitmapDst);
            BitmapUtil.recycleAndGc(maskedCopy);
            return;
        }

        Bitmap finalDst = bitmapDst;
        cutoutExecutor.execute(() -> {
            Log.e("CutoutHelper", "开始处理图" + msg);

            // DST_IN keeps the copy's colors scaled by the mask's alpha: mask alpha 0 clears a
            // pixel and 255 keeps it. The mask is stretched to the copy's size.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Rect maskSrc = new Rect(0, 0, finalDst.getWidth(), finalDst.getHeight());
            RectF maskDis = new RectF(0, 0, maskedCopy.getWidth(), maskedCopy.getHeight());
            canvas.drawBitmap(finalDst, maskSrc, maskDis, paint);
            BitmapUtil.recycleAndGc(finalDst);
            // Each intermediate bitmap is recycled as soon as the next step has consumed it.
            Bitmap flipped = BitmapUtil.flipVertical(maskedCopy);
            BitmapUtil.recycleAndGc(maskedCopy);
            BitmapUtil.writeToFile(flipped, cutoutInfo.cutoutPath);
            BitmapUtil.recycleAndGc(flipped);
            // Skipped once the request is stale, because the latch has already been drained by
            // then.
            if (pendingLatch != null && !isStale(requestId)) pendingLatch.countDown();
        });
    }
}
