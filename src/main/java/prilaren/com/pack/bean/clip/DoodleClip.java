/*
 * ImageClip subtype with no state or behavior of its own, kept apart by its own JSON type name,
 * DoodleClip.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class DoodleClip extends ImageClip {

    public DoodleClip() {
    }

    public DoodleClip(int id, @NonNull MediaMetadata imageLayerMetaData) {
        super(id, imageLayerMetaData);
    }

}
