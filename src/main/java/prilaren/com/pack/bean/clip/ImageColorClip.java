/*
 * Models a background clip that holds a colour, optional media and a no-colour flag, plus an
 * optional blend mode and a scale ratio. The id-and-colour constructors start with no media;
 * setImageColor later sets media, colour and the no-colour flag together. isDefault reports the
 * no-colour state, and isDataSame is the full comparison, since equals is inherited from MediaClip
 * and only checks class, base fields and media.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import app.util.AspectUtil;

import com.weltetec.blend.BlendMode;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.Objects;

public class ImageColorClip extends MediaClip {

    public float bgRatio;// 背景缩放比例
    public int index;// 该clip的顺序下标

    @Nullable
    private BlendMode blendMode;
    public int color;
    /**
     * Serialized under the name noColor; this is the value isDefault returns.
     */
    @JsonProperty("noColor")
    private boolean isNoColor;
    private boolean needCenter;

    @Nullable
    public BlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(@Nullable BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    @JsonIgnore
    public boolean isDefault() {
        return isNoColor;
    }

    public boolean isNeedCenter() {
        return needCenter;
    }

    public void setNeedCenter(boolean needCenter) {
        this.needCenter = needCenter;
    }

    public int getIndex() {
        return index;
    }

    public boolean isNoColor() {
        return isNoColor;
    }

    public boolean isTransparentColor() {
        // True only when the no-colour flag is off, the colour value is 0 and no media is set.
        return !isNoColor() && getColor() == 0 && getMediaMetadata() == null;
    }

    public int getColor() {
        return color;
    }

    @JsonIgnore
    public void setImageColor(@Nullable MediaMetadata mediaMetadata, int color, boolean isNoColor) {
        this.mediaMetadata = mediaMetadata;
        this.color = color;
        this.isNoColor = isNoColor;
    }

    public boolean isDataSame(ImageColorClip clip) {
        // Adds colour, the no-colour flag, blend mode and bgRatio (compared with a float
        // tolerance) to equals; needCenter and index are not compared.
        return equals(clip) &&
                this.color == clip.color &&
                isNoColor() == clip.isNoColor() &&
                Objects.equals(this.blendMode, clip.blendMode)
                && AspectUtil.FloatUtils.isEqual(this.bgRatio, clip.bgRatio)
                ;
    }

    public ImageColorClip() {
    }

    public ImageColorClip(int id, int color, boolean isNoColor) {
        super(id, null);
        this.color = color;
        this.isNoColor = isNoColor;
    }

    public ImageColorClip(int id, int color, boolean isNoColor, boolean needCenter) {
        this(id, color, isNoColor);
        this.needCenter = needCenter;
    }

    @Nullable
    @Override
    public ImageColorClip clone() {
        // needCenter, bgRatio and index are not assigned here and keep whatever super.clone()
        // produced.
        ImageColorClip clone = (ImageColorClip) super.clone();
        if (clone == null) {
            return null;
        }

        clone.color = this.color;
        clone.isNoColor = this.isNoColor;
        clone.blendMode = this.blendMode;

        return clone;
    }
}
