package prilaren.com.pack.bean;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

/**
 * Outline around a clip: its colour and its width as a slider position from 0 to 100. A width of
 * 0 draws no outline.
 */
public class OutlineParams {
    private static final int DEFAULT_SIZE = 30;

    public int color = Color.WHITE;
    public int sizePro = DEFAULT_SIZE;

    /**
     * Starts at the panel's default outline: white, width 30.
     */
    public OutlineParams() {
    }

    public OutlineParams(OutlineParams params) {
        this.color = params.color;
        this.sizePro = params.sizePro;
    }

    /**
     * Params that draw no outline.
     */
    public static OutlineParams createNoneOutlineParams() {
        OutlineParams params = new OutlineParams();
        params.sizePro = 0;
        return params;
    }

    /**
     * True when no outline is drawn.
     */
    @JsonIgnore
    public boolean isDefault() {
        return sizePro == 0;
    }

    /**
     * The width as a part of the slider, 0..1: 30 gives 0.3.
     */
    @JsonIgnore
    public float getSizeProgress() {
        return sizePro / 100f;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OutlineParams that = (OutlineParams) o;
        return color == that.color && sizePro == that.sizePro;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, sizePro);
    }
}
