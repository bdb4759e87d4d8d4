/*
 * Models a symbol clip group holding the replacement media it shows, an optional normal media and
 * a pro flag. Constructors fill inherited ClipGroup fields: the border media becomes
 * overlayMetadata and pathColor becomes overlayColor, and symbolPro is false unless passed. clone
 * gives both media fields their own MediaMetadata.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

public class SymbolClip extends ClipGroup {
    public MediaMetadata replaceMediaMetadata;
    /**
     * normalMetadata has no constructor parameter or setter here and is assigned directly.
     */
    public MediaMetadata normalMetadata;

    public boolean symbolPro;

    public void setReplaceMediaMetadata(MediaMetadata replaceMediaMetadata) {
        this.replaceMediaMetadata = replaceMediaMetadata;
    }

    /**
     * Sets the replacement media and the pro flag together; the one-argument overload leaves
     * symbolPro unchanged.
     */
    public void setReplaceMediaMetadata(MediaMetadata replaceMediaMetadata, boolean symbolPro) {
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.symbolPro = symbolPro;
    }

    public SymbolClip() {
    }

    public SymbolClip(int id, MediaMetadata replaceMediaMetadata, MediaMetadata borderMetadata, int pathColor, boolean canColor) {
        super(id);
        this.overlayMetadata = borderMetadata;
        this.overlayColor = pathColor;
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.canColor = canColor;
    }

    public SymbolClip(int id, MediaMetadata replaceMediaMetadata, MediaMetadata borderMetadata, int pathColor, boolean canColor, boolean symbolPro) {
        super(id);
        this.overlayMetadata = borderMetadata;
        this.overlayColor = pathColor;
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.canColor = canColor;
        this.symbolPro = symbolPro;
    }

    /**
     * Without border arguments, overlayMetadata and overlayColor keep ClipGroup's initial values.
     */
    public SymbolClip(int id, MediaMetadata replaceMediaMetadata, boolean canColor) {
        super(id);
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.canColor = canColor;
    }

    public SymbolClip(int id, MediaMetadata replaceMediaMetadata, boolean canColor, boolean symbolPro) {
        super(id);
        this.replaceMediaMetadata = replaceMediaMetadata;
        this.canColor = canColor;
        this.symbolPro = symbolPro;
    }

    @Nullable
    @Override
    public SymbolClip clone() {
        SymbolClip clone = (SymbolClip) super.clone();
        if (clone == null) {
            return null;
        }

        // Each copy is rebuilt from mediaType, filePath and fileFrom; null fields stay as
        // super.clone() left them.
        if (this.normalMetadata != null) {
            clone.normalMetadata = new MediaMetadata(this.normalMetadata.mediaType, this.normalMetadata.filePath, this.normalMetadata.fileFrom);
        }

        if (this.replaceMediaMetadata != null) {
            clone.replaceMediaMetadata = new MediaMetadata(this.replaceMediaMetadata.mediaType, this.replaceMediaMetadata.filePath, this.replaceMediaMetadata.fileFrom);
        }

        return clone;
    }
}
