package prilaren.com.pack.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import prilaren.com.pack.utils.GeometryUtils;

/**
 * Drop shadow of a clip. Every "Pro" value is a slider position from 0 to 100; the getters turn
 * them into what the shadow renderer takes. A shadow with no offset and no blur lies hidden
 * behind the clip, so it counts as no shadow.
 */
public class ShadowParams {
    /**
     * Largest offset as a part of the clip size, and largest blur radius in pixels.
     */
    private static final float MAX_OFFSET_FACTOR = 0.1f;
    private static final float MAX_BLUR = 25f;

    public int color = Color.BLACK;
    public int offsetPro = 30;
    public int anglePro = 12;
    public int opacityPro = 50;
    public int blurPro = 30;

    /**
     * Starts at the panel's default shadow.
     */
    public ShadowParams() {
    }

    public ShadowParams(ShadowParams params) {
        this.color = params.color;
        this.offsetPro = params.offsetPro;
        this.anglePro = params.anglePro;
        this.opacityPro = params.opacityPro;
        this.blurPro = params.blurPro;
    }

    /**
     * Params that show no shadow.
     */
    public static ShadowParams createNoneShadowParams() {
        ShadowParams params = new ShadowParams();
        params.offsetPro = 0;
        params.blurPro = 0;
        return params;
    }

    /**
     * True when no shadow shows: no offset and no blur.
     */
    @JsonIgnore
    public boolean isDefault() {
        return offsetPro == 0 && blurPro == 0;
    }

    /**
     * Offset as a part of the clip size: 50 gives 0.05.
     */
    @JsonIgnore
    public float getOffsetFactor() {
        return GeometryUtils.fromPercent(offsetPro, 0, MAX_OFFSET_FACTOR);
    }

    /**
     * Direction of the offset in degrees, 0..360.
     */
    @JsonIgnore
    public float getAngle() {
        return GeometryUtils.fromPercent(anglePro, 0, 360);
    }

    /**
     * Blur radius in pixels.
     */
    @JsonIgnore
    public float getBlur() {
        return GeometryUtils.fromPercent(blurPro, 0, MAX_BLUR);
    }

    /**
     * Opacity 0..1.
     */
    @JsonIgnore
    public float getOpacity() {
        return opacityPro / 100f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShadowParams that = (ShadowParams) o;
        return color == that.color &&
                offsetPro == that.offsetPro &&
                anglePro == that.anglePro &&
                opacityPro == that.opacityPro &&
                blurPro == that.blurPro;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, offsetPro, anglePro, opacityPro, blurPro);
    }
}
