/*
 * Integer codes for where text sits in its box, pairing a vertical band (center, top, bottom) with
 * a horizontal position; the codes run from 0 to 8 in groups of three per band.
 */
package com.prilaren.edit3d.bean3d;

public class TextAlignment {
    /**
     * 文字对齐方式
     */
    public static final int TEXT_ALIGNMENT_CENTER = 0;
    public static final int TEXT_ALIGNMENT_CENTER_LEFT = 1;
    public static final int TEXT_ALIGNMENT_CENTER_RIGHT = 2;

    public static final int TEXT_ALIGNMENT_TOP_CENTER = 3;
    public static final int TEXT_ALIGNMENT_TOP_LEFT = 4;
    public static final int TEXT_ALIGNMENT_TOP_RIGHT = 5;

    public static final int TEXT_ALIGNMENT_BOTTOM_CENTER = 6;
    public static final int TEXT_ALIGNMENT_BOTTOM_LEFT = 7;
    public static final int TEXT_ALIGNMENT_BOTTOM_RIGHT = 8;
}
