/*
 * Background clip of the composition canvas. setImageColor makes it show a given image, a solid
 * color, or the default image. The default image metadata is copied at construction, and setting
 * the no-color flag switches mediaMetadata back to it; isDefault reports that flag. isDataSame
 * compares class, id, color and the flag, but not the image.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

/**
 * 合成画幅背景
 */
public class ImageBgClip extends ImageClip {
    /**
     * 颜色值
     */
    public int color;

    private boolean isNoColor;

    /**
     * 默认的MediaMetadata
     */
    public MediaMetadata defaultMediaMetadata;

    public ImageBgClip() {
    }

    public ImageBgClip(int id, @NonNull MediaMetadata imageLayerMetaData, int color, boolean isNoColor) {
        super(id, imageLayerMetaData);
        defaultMediaMetadata = new MediaMetadata(imageLayerMetaData.mediaType, imageLayerMetaData.filePath, imageLayerMetaData.fileFrom);

        this.color = color;
        this.isNoColor = isNoColor;
    }

    public int getColor() {
        return color;
    }

    @Override
    @JsonIgnore
    public boolean isDefault() {
        return isNoColor;
    }

    public boolean isNoColor() {
        return isNoColor;
    }

    public boolean isTransparentColor() {
        // Transparent means a color choice of 0 with no image and the flag off; for example,
        // isNoColor false, color 0 and mediaMetadata null.
        return !isNoColor() && getColor() == 0 && mediaMetadata == null;
    }

    @JsonIgnore
    public void setImageColor(@Nullable MediaMetadata imageLayerMetaData, int color, boolean isNoColor) {
        // With isNoColor true the passed metadata is ignored.
        if (isNoColor) {
            mediaMetadata = defaultMediaMetadata;
        } else {
            mediaMetadata = imageLayerMetaData;
        }
        this.color = color;
        this.isNoColor = isNoColor;
    }

    public boolean isDataSame(ImageBgClip clip) {
        // equals returns false for null, so a null clip gives false before its fields are read.
        boolean isSame = equals(clip);
        if (!isSame) {
            return false;
        }
        return this.color == clip.color && this.isNoColor() == clip.isNoColor();
    }

    @Nullable
    @Override
    public ImageBgClip clone() {
        ImageBgClip clip = (ImageBgClip) super.clone();
        if (clip == null) {
            return null;
        }
        // The default metadata object is shared with the source, not copied.
        clip.defaultMediaMetadata = defaultMediaMetadata;

        clip.color = this.color;
        clip.isNoColor = this.isNoColor;

        return clip;
    }
}
