/*
 * Decodes like the file loader but keeps the last decoded bitmap in a field that acquireBitmap
 * returns. Recycling after upload is turned off so that this bitmap stays valid. It is recycled
 * when a new bitmap replaces it and on release.
 */
package app.render.video;

import android.graphics.Bitmap;
import android.util.Log;

import app.render.task.TaskHandler;
import app.media.bitmap.BitmapUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.IOException;

public class ImageTextureLoader extends AsyncTextureLoader {
    private final MediaMetadata metadata;
    private Bitmap bitmap;

    public ImageTextureLoader(TaskHandler handler, int targetLevel, MediaMetadata metadata) {
        super(handler);

        if (metadata == null) {
            throw new RuntimeException("???");
        }

        this.metadata = metadata;

        setTargetLevel(targetLevel);
    }

    @Override
    protected boolean shouldRecycle() {
        return false;
    }

    @Override
    protected Bitmap decodeBitmap(int targetLevel) {
        Bitmap bm = null;
        switch (metadata.fileFrom) {
            case 0:
                bm = BitmapUtil.loadFile(metadata.filePath, targetLevel);
                if (bm == null) {
                    Log.e("ImageBitmapAsyncGLRenderer", "decodeBm file not found: " + this.metadata.filePath);
                }
                break;
            case 1:
                try {
                    bm = BitmapUtil.loadAsset(metadata.filePath, targetLevel);
                } catch (IOException e) {
                    Log.e("ImageBitmapAsyncGLRenderer", "decodeBm: ", e);
                }
                break;
            default:
                throw new RuntimeException("TODO");
        }
        // A failed decode hands back the previous bitmap, so the decode pass uploads that bitmap
        // again and still completes.
        if (bm == null) {
            return this.bitmap;
        }
        // The previous bitmap is recycled before the new one takes its place.
        recycleBitmap();
        return this.bitmap = bm;
    }

    @Override
    public void release() {
        // Texture teardown is queued first, then the bitmap is recycled on the calling thread.
        super.release();
        recycleBitmap();
    }

    public Bitmap acquireBitmap(boolean strictWait, long timeout) {
        // The texture is discarded and the field is returned whether or not the wait succeeded; on
        // success the loader lock stays held, as with acquireTexture.
        acquireTexture(strictWait, timeout);
        return bitmap;
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
