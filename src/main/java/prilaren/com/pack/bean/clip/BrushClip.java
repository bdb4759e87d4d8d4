package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * An image painted with the brush panel. Adds no state; it exists as its own serialized type,
 * "BrushClip".
 */
public class BrushClip extends ImageClip {

    public BrushClip() {
    }

    public BrushClip(int id, @NonNull MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
    }
}
