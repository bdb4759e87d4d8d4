/*
 * Feeds a video layer. setLevel turns a requested area into the decoder's target size, seekTo
 * moves the decoder and invalidates the layer cache when the seek succeeds, and render draws the
 * frame into dst. ensureDecoder runs before seeking and drawing.
 */
package app.render.video;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import app.render.effect2.SceneNode;
import app.render.effect2.TextureSizes;
import app.render.filter.AntiAliasFilter;
import app.render.pool.FramebufferPool;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import gl.GlHelper;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;

/**
 * Draws the current video frame into a framebuffer through AntiAliasFilter. The decoder is created
 * lazily on first use and released by release().
 */
public class VideoFrameSource extends EffectRenderer {

    protected final AntiAliasFilter filter = new AntiAliasFilter();
    private final MediaMetadata metadata;
    private int targetSize;
    private VideoFrameRenderer decoder;
    private boolean looping;
    /**
     * Last level passed to setLevel, so repeats are ignored; it starts at 0, so a constructor size
     * of 0 leaves targetSize at 0.
     */
    private int sampleSize;

    public VideoFrameSource(@NonNull MediaMetadata metadata, int size) {
        this.metadata = metadata;
        setLevel(size);
    }

    /**
     * Returns true when a decoder exists or was just built. A failed filter program tears
     * everything down. A decoder constructor exception is logged and returns false with the filter
     * program left in place, and the next call tries again.
     */
    private boolean ensureDecoder() {
        if (decoder != null) return true;
        if (!filter.initProgram()) {
            releaseDecoder();
            return false;
        }
        try {
            decoder = new VideoFrameRenderer(metadata, targetSize);
            return true;
        } catch (Exception e) {
            Log.e(tag, "doInit: ", e);
        }
        return false;
    }

    private void releaseDecoder() {
        filter.destroy();
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public void release(@NonNull FramebufferPool recycler) {
        releaseDecoder();
    }

    @Override
    public void render(@NonNull FramebufferPool recycler, @NonNull Framebuffer2 dst, boolean mirrorX, boolean mirrorY, float opacity) {
        // Without a decoder dst is cleared, so no stale frame is left in it.
        if (!ensureDecoder()) {
            dst.bind();
            GlHelper.clear(0);
            dst.unbind();
            return;
        }
        decoder.renderFrame();

        filter.ensureInitialized();
        filter.useProgram();
        filter.setViewport(0, 0, dst.getWidth(), dst.getHeight());
        // Mirroring flips the vertex matrix, while the texture matrix carries the decoder's
        // surface transform.
        filter.getVertexMatrix().setIdentity();
        if (mirrorX) {
            filter.getVertexMatrix().flipX();
        }
        if (mirrorY) {
            filter.getVertexMatrix().flipY();
        }
        filter.setOpacity(opacity);
        GlBuffer mat = filter.getTextureMatrix();
        mat.setIdentity();
        mat.set(decoder.getSurfaceTransform());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // rotate the texture around its center by the video's rotation
            filter.getTextureMatrix().rotateZ(.5f, .5f, metadata.rotDegree);
        }
        filter.bindTexture(filter.getInputTextureName(), decoder.getTextureSource());
        filter.runWithState(dst);
        filter.unbindProgram();
    }

    /**
     * Example: level 300000 snaps to 250000, then is capped at the video's pixel count, so a
     * 640x360 video gives 230400. The decoder is updated and the layer invalidated only when a
     * decoder exists and its value differs.
     */
    @Override
    public void setLevel(int level) {
        if (sampleSize == level) return;
        sampleSize = level;
        targetSize = TextureSizes.roundToStep(level);
        targetSize = Math.min(targetSize, metadata.w * metadata.h);
        if (decoder != null && decoder.getRotation() != targetSize) {
            // target size changed: update the decoder and invalidate the layer cache
            decoder.setRotation(targetSize);
            SceneNode layer = getLayer();
            if (layer != null) layer.markCacheDirty();
        }
    }

    /**
     * With looping, the time wraps at the duration plus 10000: a duration of 5000000 and a target
     * of 12000000 give 1980000. Without looping it is clamped to the duration. Only a seek that
     * the decoder reports as true marks the layer cache dirty.
     */
    public void seekTo(long targetUs, boolean closestSync) {
        if (Double.isNaN(targetUs)) {
            Log.e(tag, "setTargetTimeS: NAN");
            return;
        }
        if (!ensureDecoder()) return;

        if (looping) {
            targetUs %= (metadata.durationUs + 10000L);
        } else {
            targetUs = Math.min(metadata.durationUs, targetUs);
        }
        if (decoder.seekTo(targetUs, closestSync)) {
            SceneNode layer = getLayer();
            if (layer != null) layer.markCacheDirty();
        }
    }
}
