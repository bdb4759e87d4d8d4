package prilaren.com.pack.bean;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Objects;

/**
 * Eraser state of a clip: the erase mask file plus the brush settings. The "Pro" values are
 * slider positions from 0 to 100. The fields marked @JsonIgnore are one-shot orders to the
 * renderer (a stroke point, an invert, an auto mask) and are cleared by setSafe.
 */
public class EraserParams implements Cloneable {
    /**
     * Brush radius on screen, as a part of the canvas width, at size 0 and at size 100.
     */
    private static final float MIN_SIZE_PREVIEW = 0.01f;
    private static final float MAX_SIZE_PREVIEW = 0.1f;

    /**
     * Mask image; null while nothing has been erased.
     */
    public String erasePath;
    /**
     * Width over height of the erased area.
     */
    public float ratio = 1f;
    /**
     * 0 erases, 1 restores.
     */
    public int mode;
    /**
     * Smart edge detection.
     */
    public boolean isSmart;

    public int sizePro = 50;
    public int alphaPro = 100;
    public int hardnessPro = 50;
    public int offsetPro;

    public boolean HFlip;
    public boolean VFlip;

    /**
     * Width of the erased area over the canvas width when editing starts.
     */
    public float initRadiusScale = 1f;
    /**
     * Current zoom of the canvas.
     */
    public float radiusScale = 1f;
    /**
     * Render matrix the mask was drawn under; null counts as identity.
     */
    public float[] glMatrix;

    /**
     * Brush centre in the erased area, 0..1 on both axes.
     */
    @JsonIgnore
    public PointF currP;
    /**
     * 0 starts a stroke, 2 moves it, 1 is any other change and draws nothing.
     */
    @JsonIgnore
    public int actionEvent = 1;
    @JsonIgnore
    public boolean isReversing;
    /**
     * Non-zero runs the auto mask once with maskPath.
     */
    @JsonIgnore
    public int textureMode;
    @JsonIgnore
    public String maskPath;
    /**
     * Texture drawn over the mask once; -1 for none.
     */
    @JsonIgnore
    public int overlayId = -1;

    public EraserParams() {
    }

    public EraserParams(int mode) {
        this.mode = mode;
    }

    public EraserParams(String erasePath, float ratio) {
        this.erasePath = erasePath;
        this.ratio = ratio;
    }

    public static float getMaxSizePreview() {
        return MAX_SIZE_PREVIEW;
    }

    public static float getMinSizePreview() {
        return MIN_SIZE_PREVIEW;
    }

    /**
     * Brush radius on screen as a part of the canvas width.
     */
    @JsonIgnore
    public float getSizePreview() {
        return MIN_SIZE_PREVIEW + (MAX_SIZE_PREVIEW - MIN_SIZE_PREVIEW) * sizePro / 100f;
    }

    /**
     * Brush radius in the erased area's own units (its width is 1): the screen radius undone by
     * the area's start width and the zoom.
     */
    @JsonIgnore
    public float getSize() {
        return getSizePreview() / (initRadiusScale * radiusScale);
    }

    @JsonIgnore
    public float getAlpha() {
        return alphaPro / 100f;
    }

    @JsonIgnore
    public float getHardness() {
        return hardnessPro / 100f;
    }

    public int getSizePro() {
        return sizePro;
    }

    public void setSizePro(int sizePro) {
        this.sizePro = sizePro;
    }

    public int getAlphaPro() {
        return alphaPro;
    }

    public void setAlphaPro(int alphaPro) {
        this.alphaPro = alphaPro;
    }

    public int getHardnessPro() {
        return hardnessPro;
    }

    public void setHardnessPro(int hardnessPro) {
        this.hardnessPro = hardnessPro;
    }

    public int getOffsetPro() {
        return offsetPro;
    }

    public void setOffsetPro(int offsetPro) {
        this.offsetPro = offsetPro;
    }

    /**
     * Takes over the brush settings the user picked (size, opacity, hardness, offset, smart edge),
     * leaving the mask and geometry alone.
     */
    public void copyPro(EraserParams params) {
        this.sizePro = params.sizePro;
        this.alphaPro = params.alphaPro;
        this.hardnessPro = params.hardnessPro;
        this.offsetPro = params.offsetPro;
        this.isSmart = params.isSmart;
    }

    /**
     * What an editing session leaves on the clip: a copy of the panel's params with the one-shot
     * orders and the touch state cleared and the tool set back to erasing, so drawing it only
     * shows the saved mask. Null stays null.
     */
    @Nullable
    public static EraserParams getResultParams(@Nullable EraserParams params) {
        if (params == null) {
            return null;
        }
        EraserParams result = params.clone();
        result.setSafe();
        result.mode = 0;
        result.currP = null;
        result.maskPath = null;
        return result;
    }

    /**
     * Clears the one-shot orders, so drawing these params again repeats no stroke, invert or auto
     * mask.
     */
    public void setSafe() {
        actionEvent = 1;
        isReversing = false;
        textureMode = 0;
        overlayId = -1;
    }

    @NonNull
    @Override
    public EraserParams clone() {
        EraserParams clone;
        try {
            clone = (EraserParams) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        if (glMatrix != null) {
            clone.glMatrix = glMatrix.clone();
        }
        if (currP != null) {
            clone.currP = new PointF(currP.x, currP.y);
        }
        return clone;
    }

    /**
     * Compares the saved fields only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EraserParams that = (EraserParams) o;
        return Float.compare(that.ratio, ratio) == 0 &&
                mode == that.mode &&
                isSmart == that.isSmart &&
                sizePro == that.sizePro &&
                alphaPro == that.alphaPro &&
                hardnessPro == that.hardnessPro &&
                offsetPro == that.offsetPro &&
                HFlip == that.HFlip &&
                VFlip == that.VFlip &&
                Float.compare(that.initRadiusScale, initRadiusScale) == 0 &&
                Float.compare(that.radiusScale, radiusScale) == 0 &&
                Objects.equals(erasePath, that.erasePath) &&
                Arrays.equals(glMatrix, that.glMatrix);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(erasePath, ratio, mode, isSmart, sizePro, alphaPro, hardnessPro, offsetPro,
                HFlip, VFlip, initRadiusScale, radiusScale);
        return 31 * result + Arrays.hashCode(glMatrix);
    }
}
