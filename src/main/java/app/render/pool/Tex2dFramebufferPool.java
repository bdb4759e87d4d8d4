/*
 * Pools framebuffers that own a 2D color texture, keyed by size, and also lends those textures out
 * on their own. Framebuffers come from an LRU cache that creates one on a miss; obtainTexture
 * takes a framebuffer, detaches its color texture and records where it came from along with a
 * reference count. Each recycleTexture lowers that count, and when it reaches zero the texture is
 * reattached and the whole framebuffer goes back to the cache. The two maps are plain HashMaps
 * with no locking.
 */
package app.render.pool;

import android.util.Log;

import androidx.annotation.NonNull;

import app.cache.pool.LruTagResPoolBase;
import com.prilaren.vavcomposition.utils.entity.Size2;
import gl.render.BitmapTexture;
import gl.render.FboReader;
import gl.render.Framebuffer;
import gl.render.GlObject;
import gl.render.Texture;

import java.util.HashMap;
import java.util.Map;

public class Tex2dFramebufferPool implements FramebufferPool {
    /**
     * Remembers the framebuffer each lent texture was detached from, so it can be reattached on
     * return.
     */
    private final Map<Texture, Framebuffer> fbByTexture = new HashMap<>();
    /**
     * Outstanding references per lent texture; an entry exists only while the texture is out.
     */
    private final Map<Texture, Integer> refCounts = new HashMap<>();
    private final FramebufferCache pool = new FramebufferCache();

    @Override
    public void trim() {
        pool.release(false);
    }

    @Override
    public void setLimit(int max) {
        pool.init(max);
    }

    @Override
    public void recycleFramebuffer(@NonNull Framebuffer fb) {
        pool.recycle(fb);
    }

    @Override
    public Framebuffer obtainFramebuffer(int refCount, int width, int height) {
        return obtainFramebufferOfSize(refCount, new Size2(width, height));
    }

    @Override
    public Texture obtainTexture(int refCount, int width, int height) {
        // The framebuffer itself is taken with count 1, while the caller's refCount is tracked per
        // texture. refCount must be at least 1: with 0 the first recycle stores -1 and the count
        // never reaches zero.
        Framebuffer fb = obtainFramebuffer(1, width, height);
        Texture tex = fb.detachColorTexture();
        fbByTexture.put(tex, fb);
        refCounts.put(tex, refCount);
        return tex;
    }

    @Override
    public void recycleTexture(@NonNull Texture tex) {
        Integer refCnt = refCounts.get(tex);
        // A texture this pool did not lend, or one already fully returned, is logged and ignored.
        if (refCnt == null) {
            Log.w("Tex2DFBPool", "recycleT: tex not exists in pool??? " + tex);
            return;
        }
        int newRefCnt = refCnt - 1;
        if (newRefCnt == 0) {
            refCounts.remove(tex);
            Framebuffer fb = fbByTexture.get(tex);
            if (fb == null) {
                Log.w("Tex2DFBPool", "recycleT: ??????????????????????????????????????????");
                return;
            }
            fbByTexture.remove(tex);
            // Reattaching restores the state that isRecycled checks for, a framebuffer with an
            // initialized color texture.
            fb.attachColorTexture(tex);
            recycleFramebuffer(fb);
        } else {
            refCounts.put(tex, newRefCnt);
        }
    }

    public Framebuffer obtainTaggedFramebuffer(int refCount, int width, int height, String tag) {
        return obtainTaggedFramebufferOfSize(refCount, new Size2(width, height), tag);
    }

    public Framebuffer obtainFramebufferOfSize(int refCount, Size2 size) {
        return pool.acquire(refCount, size);
    }

    /**
     * PoolTagSize only adds a debug label to toString; normalizeTag copies the key back into a
     * plain Size2.
     */
    public Framebuffer obtainTaggedFramebufferOfSize(int refCount, Size2 size, String tag) {
        PoolTagSize poolTagSize = new PoolTagSize(size.width, size.height, tag);
        return pool.acquire(refCount, poolTagSize);
    }

    @Override
    public String toString() {
        return "Tex2DFBPool{" +
                "pool=" + pool +
                ", ttt=" + fbByTexture +
                ", tttRefCnt=" + refCounts +
                '}';
    }

    private static class PoolTagSize extends Size2 {
        private String debugTag;

        public PoolTagSize(int width, int height, String debugTag) {
            super(width, height);
            this.debugTag = debugTag;
        }

        @Override
        public String toString() {
            return "PoolFBTagSize{" +
                    "debugTag='" + debugTag + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Size-keyed LRU cache of framebuffers; the overrides below tell the base how to create,
     * check, measure and destroy them.
     */
    private static class FramebufferCache extends LruTagResPoolBase<Size2, Framebuffer> {

        @Override
        protected boolean isRecycled(@NonNull Framebuffer framebuffer) {
            // An invalid framebuffer, or one without a color texture, is logged and reported
            // false; otherwise the answer is whether its texture is initialized.
            if (!framebuffer.isValid()) {
                Log.e("Tex2DFBPool", "checkRecycledResState: " + framebuffer);
                return false;
            }
            GlObject color = framebuffer.getTexture();
            if (color == null) {
                Log.e("Tex2DFBPool", "checkRecycledResState: colorTex->" + framebuffer);
                return false;
            }
            return color.isInitialized();
        }

        @Override
        protected Framebuffer createRes(@NonNull Size2 size) {
            // May return null when the size is not positive or GL setup fails.
            return FramebufferWithTexture.createWithTexture(size.width, size.height);
        }

        @Override
        protected boolean isCreatedByPool(@NonNull Framebuffer framebuffer) {
            // Only framebuffers built by createRes count as the pool's own.
            return framebuffer instanceof FramebufferWithTexture;
        }

        @Override
        protected Size2 normalizeTag(@NonNull Size2 size) {
            return new Size2(size); // maybe PoolTagSize
        }

        @Override
        protected void onResDestroyed(@NonNull Framebuffer framebuffer) {
            FboReader.release(framebuffer);
        }

        @Override
        protected int sizeOfRes(@NonNull Framebuffer framebuffer) {
            // Size accounting uses the color texture's byte count.
            return framebuffer.getTexture().getByteSize();
        }

        @Override
        protected Size2 getTag(@NonNull Framebuffer framebuffer) {
            // The tag is read back from the texture's actual size, so a returned framebuffer is
            // filed under its real dimensions.
            Texture color = framebuffer.getTexture();
            return new Size2(color.size());
        }

        private static final class FramebufferWithTexture extends FboReader {
            /**
             * Counts constructions across all instances; nothing decrements it.
             */
            private static int instanceCount;

            private FramebufferWithTexture() {
                instanceCount++;
            }

            static FramebufferWithTexture createWithTexture(int width, int height) {
                if (width <= 0 || height <= 0) {
                    Log.e("Tex2DFBPool", "createInstanceWithTexAttached: illegal args " + width + " " + height);
                    return null;
                }
                FramebufferWithTexture fb = new FramebufferWithTexture();
                BitmapTexture texture = new BitmapTexture();
                // A false result from isSizeCompatible for these dimensions returns null before
                // the framebuffer is set up.
                if (!texture.isSizeCompatible(width, height, null)) {
                    Log.e("Tex2DFBPool", "createInstanceWithTexAttached: texture init fail");
                    return null;
                }
                // If framebuffer init fails, the texture created above is destroyed before null is
                // returned.
                if (!fb.init()) {
                    texture.destroy();
                    Log.e("Tex2DFBPool", "createInstanceWithTexAttached: framebuffer init fail");
                    return null;
                }
                fb.attachColorTexture(texture);
                return fb;
            }

            @Override
            public String toString() {
                return "fbId->" + getId() + super.toString();
            }
        }
    }

}
