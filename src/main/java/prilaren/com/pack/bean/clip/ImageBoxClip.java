/*
 * Models a cut-out image clip placed in a box slot, extending ImageClip with the defaults it
 * started from. Each media-taking constructor snapshots the initial media into
 * defaultMediaMetadata, and isDefault compares the current media with that snapshot, so swapping
 * the image marks the clip as changed. initBox supplies the default visibility and sticker
 * parameters, which clone copies into new VisibilityParams objects.
 */
package prilaren.com.pack.bean.clip;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import com.prilaren.edit3d.bean3d.entity.CGPointF;

/** 抠图相关元素，放入框中 */
public class ImageBoxClip extends ImageClip {
    /**
     * defaultAngle, positionOffset and fillMode are skipped by Jackson, so a deserialized clip has
     * 0, null and "fit" here.
     */
    @JsonIgnore
    public float defaultAngle;// 默认旋转角度
    @JsonIgnore
    public CGPointF positionOffset;// 背景及抠图中心点偏移
    public VisibilityParams defaultVisibilityParams;
    public VisibilityParams defaultSticker;
    public MediaMetadata defaultMediaMetadata;// 默认抠图资源
    @Override
    @JsonIgnore
    public boolean isDefault() {
        // True only while the current media equals the snapshot built in the constructor from the
        // same mediaType, filePath and fileFrom.
        if (mediaMetadata.equals(defaultMediaMetadata)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean defaultVisible = true;// 创建之处即为显示
    public float placeHolderScale = 1f;
    @JsonIgnore
    public String fillMode = "fit";// 背景在框里的填充模式
    public int index;// 该clip在框中排位

    public void initBox(VisibilityParams defaultVisibilityParams, VisibilityParams defaultSticker) {
        this.defaultVisibilityParams = defaultVisibilityParams;
        this.defaultSticker = defaultSticker;
    }

    public ImageBoxClip() {
    }

    public ImageBoxClip(int id, @NonNull MediaMetadata mediaMetadata, float placeHolderScale) {
        super(id, mediaMetadata);
        // A separate MediaMetadata is built rather than keeping the reference, so later changes to
        // the mediaMetadata object do not alter the default it is compared against.
        this.defaultMediaMetadata = new MediaMetadata(mediaMetadata.mediaType, mediaMetadata.filePath, mediaMetadata.fileFrom);
        this.placeHolderScale = placeHolderScale;
    }

    public ImageBoxClip(int id, @NonNull MediaMetadata mediaMetadata, float placeHolderScale, CGPointF positionOffset) {
        super(id, mediaMetadata);
        this.defaultMediaMetadata = new MediaMetadata(mediaMetadata.mediaType, mediaMetadata.filePath, mediaMetadata.fileFrom);
        this.placeHolderScale = placeHolderScale;
        this.positionOffset = new CGPointF(positionOffset);
    }

    public ImageBoxClip(int id, @NonNull MediaMetadata mediaMetadata, float placeHolderScale, CGPointF positionOffset, String fillMode) {
        super(id, mediaMetadata);
        this.defaultMediaMetadata = new MediaMetadata(mediaMetadata.mediaType, mediaMetadata.filePath, mediaMetadata.fileFrom);
        this.placeHolderScale = placeHolderScale;
        this.positionOffset = new CGPointF(positionOffset);
        this.fillMode = fillMode;
    }

    @Nullable
    @Override
    public ImageBoxClip clone() {
        ImageBoxClip clone = (ImageBoxClip) super.clone();
        if (clone == null) {
            return null;
        }

        // defaultMediaMetadata is shared with the original, while both VisibilityParams are copied
        // and positionOffset is rebuilt as a new CGPointF from its x and y.
        clone.defaultMediaMetadata = this.defaultMediaMetadata;
        clone.defaultSticker = new VisibilityParams(this.defaultSticker);
        clone.defaultVisibilityParams = new VisibilityParams(this.defaultVisibilityParams);
        clone.placeHolderScale = this.placeHolderScale;

        if (this.positionOffset != null) {
            clone.positionOffset = new CGPointF(new PointF(clone.positionOffset.x(), clone.positionOffset.y()));
        }

        return clone;
    }
}
