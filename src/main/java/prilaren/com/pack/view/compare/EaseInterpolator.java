/*
 * Piecewise easing of t: 0 below 0.05, 1 above 0.95, quadratic in between, with a steep line from
 * 0.45 to 0.55; the pieces meet, e.g. t = 0.45 gives 0.1 from both sides.
 */
package prilaren.com.pack.view.compare;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        if (t < 0.05F) {
            return 0.0F;
        } else if (t > 0.95F) {
            return 1.0F;
        } else if (t < 0.45F) {
            return 0.50000006F * t * t - 0.0012500002F;
        } else {
            return (t > 0.55F) ? (0.16666669F * t * t + 0.8495833F) : (t * 8.0F - 3.5F);
        }
    }
}
