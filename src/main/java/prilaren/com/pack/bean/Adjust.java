/*
 * Stores eight colour sliders that all start at 100, the neutral middle. isDefault compares
 * against a fresh instance through equals, so equals must cover every field. The percent and value
 * getters are derived and marked @JsonIgnore, so only the raw int fields are serialized. clone
 * copies every value, and the copy can be edited without changing the original.
 */
package prilaren.com.pack.bean;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * Colour adjustment of a clip. Every value is a slider position from 0 to 200, and 100 (the
 * middle) leaves the image unchanged. The percent getters give the position as 0..1 (100 gives
 * 0.5), the value getters the shown number from -100 to 100.
 */
public class Adjust implements Cloneable {
    /**
     * Only the divisor in toPercent; nothing here clamps a field to 0..200, so 250 would give
     * 1.25.
     */
    private static final int MAX = 200;
    private static final int DEFAULT_VALUE = 100;

    public int brightness = DEFAULT_VALUE;
    public int contrast = DEFAULT_VALUE;
    public int satuation = DEFAULT_VALUE;
    public int hue = DEFAULT_VALUE;
    public int exposure = DEFAULT_VALUE;
    public int hightlight = DEFAULT_VALUE;
    public int shadow = DEFAULT_VALUE;
    public int vibrance = DEFAULT_VALUE;

    /**
     * True when every value sits in the middle, so applying it changes nothing.
     */
    @JsonIgnore
    public boolean isDefault() {
        // Works only while equals compares every slider; a field left out of equals would be
        // ignored here.
        return equals(new Adjust());
    }

    @JsonIgnore
    public float getBrightPercent() {
        return toPercent(brightness);
    }

    @JsonIgnore
    public float getContrastPercent() {
        return toPercent(contrast);
    }

    @JsonIgnore
    public float getSatuationPercent() {
        return toPercent(satuation);
    }

    @JsonIgnore
    public float getHuePercent() {
        return toPercent(hue);
    }

    @JsonIgnore
    public float getExposurePercent() {
        return toPercent(exposure);
    }

    @JsonIgnore
    public float getHightlightPercent() {
        return toPercent(hightlight);
    }

    @JsonIgnore
    public float getShadowPercent() {
        return toPercent(shadow);
    }

    @JsonIgnore
    public float getVibrancePercent() {
        return toPercent(vibrance);
    }

    @JsonIgnore
    public int getBrightnessValue() {
        return toValue(brightness);
    }

    @JsonIgnore
    public int getContrastValue() {
        return toValue(contrast);
    }

    @JsonIgnore
    public int getSatuationValue() {
        return toValue(satuation);
    }

    @JsonIgnore
    public int getHueValue() {
        return toValue(hue);
    }

    @JsonIgnore
    public int getExposureValue() {
        return toValue(exposure);
    }

    @JsonIgnore
    public int getHightlightValue() {
        return toValue(hightlight);
    }

    @JsonIgnore
    public int getShadowValue() {
        return toValue(shadow);
    }

    @JsonIgnore
    public int getVibranceValue() {
        return toValue(vibrance);
    }

    private static float toPercent(int progress) {
        // The float cast keeps this from being integer division, which would give 0 for every
        // value below 200. Example: 150 gives 0.75.
        return progress / (float) MAX;
    }

    private static int toValue(int progress) {
        // Example: 150 gives 50, 0 gives -100, and 100 gives 0.
        return progress - DEFAULT_VALUE;
    }

    @NonNull
    @Override
    public Adjust clone() {
        try {
            // Only int fields, so the shallow copy is a full copy.
            return (Adjust) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached because the class implements Cloneable, so an unchecked error is
            // enough.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain Adjust.
        if (o == null || getClass() != o.getClass()) return false;
        Adjust adjust = (Adjust) o;
        return brightness == adjust.brightness &&
                contrast == adjust.contrast &&
                satuation == adjust.satuation &&
                hue == adjust.hue &&
                exposure == adjust.exposure &&
                hightlight == adjust.hightlight &&
                shadow == adjust.shadow &&
                vibrance == adjust.vibrance;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal adjustments get equal hash
        // codes.
        return Objects.hash(brightness, contrast, satuation, hue, exposure, hightlight, shadow, vibrance);
    }
}
