package com.weltetec.blend;

import androidx.annotation.StringRes;

import com.mockupfor.everything.R;

/**
 * Blend modes of layers and filters. id is the code templates use, nameResId the shown name.
 * NORMAL comes first, since pickers treat the first mode as "none".
 */
public enum BlendMode {
    NORMAL(0, R.string.blend_normal),
    DARKEN(1, R.string.blend_darken),
    MULTIPLY(2, R.string.blend_multiply),
    COLORBURN(3, R.string.blend_color_burn),
    LINEARBURN(4, R.string.blend_linear_burn),
    OVERLAY(5, R.string.blend_overlay),
    SOFTLIGHT(7, R.string.blend_soft_light),
    HARDLIGHT(8, R.string.blend_hard_light),
    LIGHTEN(9, R.string.blend_lighten),
    LIGHTERCOLOR(10, R.string.blend_lighter_color),
    DARKERCOLOR(11, R.string.blend_darker_color),
    SCREEN(12, R.string.blend_screen),
    COLORDODGE(13, R.string.blend_color_dodge),
    DIVIDE(14, R.string.blend_divide);

    public final int id;
    @StringRes
    public final int nameResId;

    BlendMode(int id, @StringRes int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    /**
     * The mode with this id, or null for an unknown id.
     */
    public static BlendMode getBlendModeById(int id) {
        for (BlendMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return null;
    }
}
