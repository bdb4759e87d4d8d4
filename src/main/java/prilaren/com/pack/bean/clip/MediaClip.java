/*
 * Abstract base for clips backed by a MediaMetadata, adding it to ClipBase equality, hashing and
 * cloning. isDefault returns true unless a subclass overrides it.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

public abstract class MediaClip extends ClipBase {
    /* model数据 */
    public MediaMetadata mediaMetadata;

    public MediaClip() {
    }

    protected MediaClip(int id, MediaMetadata mediaMetadata) {
        super(id);
        // Goes through the setter, so a subclass override of setMediaMetadata runs during
        // construction.
        setMediaMetadata(mediaMetadata);
    }

    @JsonIgnore
    public boolean isDefault() {
        return true;
    }

    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MediaClip mediaClip = (MediaClip) o;
        return Objects.equals(mediaMetadata, mediaClip.mediaMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mediaMetadata);
    }

    @Nullable
    @Override
    public MediaClip clone() {
        MediaClip clone = (MediaClip) super.clone();
        if (clone == null) {
            return null;
        }

        if (this.mediaMetadata != null) {
            // The clone gets its own MediaMetadata rebuilt from mediaType, filePath and fileFrom;
            // null media stays as super.clone() left it.
            clone.mediaMetadata = new MediaMetadata(this.mediaMetadata.mediaType, this.mediaMetadata.filePath, this.mediaMetadata.fileFrom);
        }

        return clone;
    }
}
