package prilaren.com.pack.bean.file;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import prilaren.com.pack.bean.design.Design;

/**
 * One tile of the recent list: a saved design (itemType 1) or a picked picture (itemType 2).
 * editTime orders the tiles, newest first. Two items are equal when they show the same design or
 * the same picture file.
 */
public class GalleryFileItem {
    private static final int TYPE_DESIGN = 1;
    private static final int TYPE_MEDIA = 2;

    public int itemType;
    /**
     * Not saved: designs are loaded from their own folders.
     */
    @JsonIgnore
    public Design design;
    public FileItem media;
    public long editTime;

    public GalleryFileItem() {
    }

    public GalleryFileItem(Design design) {
        this.itemType = TYPE_DESIGN;
        this.design = design;
        this.editTime = design.editTime;
    }

    /**
     * A picture picked now.
     */
    public GalleryFileItem(FileItem media) {
        this.itemType = TYPE_MEDIA;
        this.media = media;
        this.editTime = System.currentTimeMillis();
    }

    public GalleryFileItem(GalleryFileItem item) {
        this.itemType = item.itemType;
        this.design = item.design;
        this.media = item.media;
        this.editTime = item.editTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GalleryFileItem that = (GalleryFileItem) o;
        if (itemType != that.itemType) return false;
        if (itemType == TYPE_DESIGN) {
            return design != null && that.design != null ? design.id == that.design.id : design == that.design;
        }
        return media != null && that.media != null
                ? Objects.equals(media.getRealImagePath(), that.media.getRealImagePath())
                : media == that.media;
    }

    @Override
    public int hashCode() {
        if (itemType == TYPE_DESIGN) {
            return Objects.hash(itemType, design == null ? null : design.id);
        }
        return Objects.hash(itemType, media == null ? null : media.getRealImagePath());
    }
}
