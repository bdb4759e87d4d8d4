/*
 * ImageClip subtype whose filter and adjust accessors read and write the inherited ClipBase fields
 * directly, and whose clone only narrows the return type. Copies therefore share the filter and
 * copy adjust as ClipBase.clone does.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.filters.Filter;

public class GraphicClip extends ImageClip {

    public GraphicClip() {
    }

    public GraphicClip(int id, @NonNull MediaMetadata imageLayerMetaData) {
        super(id, imageLayerMetaData);
    }

    @Nullable
    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Nullable
    @Override
    public Adjust getAdjust() {
        return adjust;
    }

    @Override
    public void setAdjust(@Nullable Adjust adjust) {
        this.adjust = adjust;
    }

    @Nullable
    @Override
    public GraphicClip clone() {
        // Nested copies come from ImageClip and ClipBase; the filter stays shared with the source.
        GraphicClip clip = (GraphicClip) super.clone();
        if (clip == null) {
            return null;
        }
        return clip;
    }

}
