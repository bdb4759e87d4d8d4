package prilaren.com.pack.bean.clip;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * A helper clip kept in a project's clipAidStickers. It works on a template widget, found by
 * index, and takes that widget's image as its media.
 */
public class AidClip extends MediaClip {
    /**
     * Index of the widget this clip works on.
     */
    public int index;

    public AidClip() {
    }

    public AidClip(int id, int index, MediaMetadata mediaMetadata) {
        super(id, mediaMetadata);
        this.index = index;
    }
}
