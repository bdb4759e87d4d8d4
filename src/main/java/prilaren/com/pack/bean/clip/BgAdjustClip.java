package prilaren.com.pack.bean.clip;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.Adjust;

/**
 * Colour adjustment of a template widget's image, kept as an aid clip. The adjustment is the
 * clip's adjust.
 */
public class BgAdjustClip extends AidClip {

    public BgAdjustClip() {
    }

    public BgAdjustClip(int id, int index, MediaMetadata mediaMetadata, Adjust adjust) {
        super(id, index, mediaMetadata);
        setAdjust(adjust);
    }
}
