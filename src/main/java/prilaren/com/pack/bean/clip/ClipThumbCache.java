/*
 * Process-wide cache of small thumbnails of rendered clips, keyed by clip id, with each bitmap
 * held through a SoftReference so the runtime may drop it under memory pressure. The static
 * putBitmap reads a scene node's render cache into a bitmap, draws it into a new 150 by 150 bitmap
 * and stores that. getBitmap then returns it, or null once it has been removed or collected.
 * Storing or removing an id recycles the bitmap held before, so callers must not keep drawing a
 * bitmap after replacing it.
 */
package prilaren.com.pack.bean.clip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import app.render.effect2.SceneNode;
import gl.render.Framebuffer;

import com.prilaren.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;

public class ClipThumbCache {
    private static final String TAG = "ClipThumbCache";

    private static final int THUMB_WIDTH = 150;
    private static final int THUMB_HEIGHT = 150;

    private final static ClipThumbCache instance = new ClipThumbCache();
    /**
     * Each single get, put or remove call is synchronized, but the get-then-put sequence in
     * putBitmap is not one atomic step.
     */
    private final Map<Integer, SoftReference<Bitmap>> imageCaches = Collections.synchronizedMap(new HashMap<>());

    private ClipThumbCache() {
    }

    public static ClipThumbCache getIns() {
        return instance;
    }

    public static void removeBitmap(int viewId) {
        ClipThumbCache.getIns().remove(viewId);
    }

    public void clearCache() {
        // The references are dropped without recycling the bitmaps, unlike remove.
        imageCaches.clear();
    }

    /**
     * @return 可能为null
     */
    public Bitmap getBitmap(int viewId) {
        SoftReference<Bitmap> reference = imageCaches.get(viewId);
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    public void putBitmap(int viewId, Bitmap bitmap) {
        // Recycles any previous bitmap for this id; storing the same bitmap again under its own id
        // would recycle the one being stored.
        removeBitmap(viewId);
        SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
        imageCaches.put(viewId, reference);
    }

    public void remove(int viewId) {
        SoftReference<Bitmap> bitmapSoftReference = imageCaches.get(viewId);
        if (bitmapSoftReference != null) {
            BitmapUtil.recycleSafely(bitmapSoftReference.get());
            bitmapSoftReference.clear();
        }
        imageCaches.remove(viewId);
    }

    /**
     * 同步调用接口
     */
    public static void putBitmap(SceneNode sceneNode, ClipBase clip) {
        if (sceneNode == null || clip == null) {
            return;
        }
        Framebuffer renderCache = sceneNode.getRenderCache();
        if (renderCache == null) {
            return;
        }
        Bitmap bitmap = renderCache.toBitmap();
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Fits the source aspect ratio w / h inside the 150 by 150 target.
        GeometryUtils.FloatRect dstRect = GeometryUtils.fitRatio(THUMB_WIDTH, THUMB_HEIGHT, w * 1.0f / h);
        try {
            Bitmap dstBitmap = Bitmap.createBitmap(THUMB_WIDTH, THUMB_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(dstBitmap);
            Matrix m = new Matrix();
            // The negative y scale flips the image vertically. The translation by y + height moves
            // it back into dstRect, so the source's top row lands on dstRect's bottom edge.
            m.postScale(dstRect.width / w, -dstRect.height / h, 0, 0);
            m.postTranslate(dstRect.x, dstRect.y + dstRect.height);
            c.drawBitmap(bitmap, m, null);

            if (bitmap != dstBitmap) {
                // dstBitmap is always newly created, so the rendered copy is recycled once it has
                // been drawn.
                bitmap.recycle();
            }

            getIns().putBitmap(clip.id, dstBitmap);
        } catch (OutOfMemoryError e) {
            // When memory runs out, no thumbnail is stored and any earlier one for the id stays.
            System.gc();
            LogUtil.error(TAG, "convert: ", e);
        } catch (Throwable e) {
            LogUtil.error(TAG, "convert: ", e);
        }
    }

}
