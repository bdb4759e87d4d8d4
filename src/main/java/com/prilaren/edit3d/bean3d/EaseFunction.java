/*
 * Lists the easing curves and maps a stored integer index to one of them by declaration order, so
 * reordering or inserting constants changes what existing indexes mean.
 */
package com.prilaren.edit3d.bean3d;

public enum EaseFunction {
    Linear,
    EaseInSine,
    EaseOutSine,
    EaseInOutSine,
    EaseInCubic,
    EaseOutCubic,
    EaseInOutCubic,
    EaseInCirc,
    EaseOutCirc,
    EaseInQuad,
    EaseOutQuad,
    Wiggle,
    Random,
    Bezier,
    ;

    public static EaseFunction getFuncByIndex(int easeFuncIndex) {
        EaseFunction[] values = EaseFunction.values();
        // Negative or too-large indexes fall back to Linear; for example, 13 gives Bezier and 14
        // gives Linear.
        if (easeFuncIndex >= 0 && easeFuncIndex < values.length) {
            return EaseFunction.values()[easeFuncIndex];
        } else {
            return Linear;
        }
    }

    /**
     * Because of the Linear fallback, an invalid index never counts as Bezier, Random or Wiggle.
     */
    public static boolean isBezier(int easeFuncIndex) {
        return getFuncByIndex(easeFuncIndex) == Bezier;
    }

    public static boolean isRandom(int easeFuncIndex) {
        return getFuncByIndex(easeFuncIndex) == Random;
    }

    public static boolean isWiggle(int easeFuncIndex) {
        return getFuncByIndex(easeFuncIndex) == Wiggle;
    }
}
