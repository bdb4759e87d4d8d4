/*
 * Renders video media through a file texture loader, converting a detail level into a target area
 * that is step-rounded and capped at the content's pixel count. Level changes reach an existing
 * loader and invalidate the layer. The fixed size comes from the metadata.
 */
package app.render.video;

import app.render.task.TaskHandler;
import app.render.effect2.SceneNode;
import app.render.effect2.TextureSizes;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class VideoRenderer extends AsyncRenderer {
    protected final MediaMetadata metadata;

    public VideoRenderer(TaskHandler glMedia,
                         int level,
                         MediaMetadata metadata) {
        super(glMedia);
        if (metadata == null) {
            throw new NullPointerException("???");
        }

        this.metadata = metadata;

        setLevel(level);
    }

    @Override
    public void setLevel(int level) {
        // level starts at 0, so a constructor level of 0 leaves targetArea at 0.
        if (this.level == level) {
            return;
        }

        this.level = level;
        targetArea = TextureSizes.roundToStep(level);
        // For 1280x720 content, any step-rounded level above 921600 is capped to 921600.
        targetArea = Math.min(targetArea, metadata.w * metadata.h);

        // 刷新loader
        AsyncTextureLoader loader = getLoader();
        if (loader != null) {
            // Only a changed target reaches an existing loader; before the first render,
            // createLoader takes targetArea directly.
            if (loader.getTargetLevel() != targetArea) {
                loader.setTargetLevel(targetArea);
                SceneNode layer = getLayer();
                if (layer != null) {
                    layer.markCacheDirty();
                }
            }
        }
    }

    @Override
    protected int getFixedWidth() {
        return metadata.fixedW();
    }

    @Override
    protected int getFixedHeight() {
        return metadata.fixedH();
    }

    @Override
    protected AsyncTextureLoader createLoader() {
        return new FileTextureLoader(media, targetArea, metadata);
    }
}
