/*
 * Decodes a media item's bitmap at the requested level, from a file path when fileFrom is 0 or
 * from an asset when it is 1; any other source throws. The constructor rejects null metadata.
 */
package app.render.video;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.render.task.TaskHandler;
import app.media.bitmap.BitmapUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.io.IOException;

public class FileTextureLoader extends AsyncTextureLoader {
    private final MediaMetadata metadata;

    public FileTextureLoader(TaskHandler handler, int targetLevel, MediaMetadata metadata) {
        super(handler);

        if (metadata == null) {
            throw new RuntimeException("???");
        }

        this.metadata = metadata;

        // Called after super so that the handler exists; it queues the first decode unless
        // targetLevel is 0, which equals the initial value, and then the first acquireTexture
        // makes the request.
        setTargetLevel(targetLevel);
    }

    @Override
    protected Bitmap decodeBitmap(int targetLevel) {
        Bitmap bm = null;

        // Returning null makes the decode pass give up, which leaves waiters to time out.
        if (metadata == null
                || TextUtils.isEmpty(metadata.filePath)) {
            return null;
        }

        switch (metadata.fileFrom) {
            case 0:
                bm = BitmapUtil.loadFile(metadata.filePath, targetLevel);
                if (bm == null) {
                    Log.e("ImageTexAsyncGLRenderer", "decodeBm file not found: " + this.metadata.filePath);
                }
                break;
            case 1:
                try {
                    bm = BitmapUtil.loadAsset(metadata.filePath, targetLevel);
                } catch (IOException e) {
                    Log.e("ImageTexAsyncGLRenderer", "decodeBm: ", e);
                }
                break;
            default:
                throw new RuntimeException("TODO");
        }
        return bm;
    }
}
