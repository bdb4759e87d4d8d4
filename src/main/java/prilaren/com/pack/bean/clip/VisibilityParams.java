/*
 * Holds a clip's placement area, horizontal and vertical flips and opacity, defaulting to flips
 * off and opacity 1. The copy constructor builds a new AreaF, while copyValue writes into the
 * existing area object so holders of that reference see the change.
 */
package prilaren.com.pack.bean.clip;

import app.util.AspectUtil;

import com.prilaren.vavcomposition.utils.entity.AreaF;

import java.util.Objects;

public final class VisibilityParams {
    private static final String TAG = "VisibilityParams";

    public AreaF area = new AreaF();

    public boolean hFlip = false;
    public boolean vFlip = false;

    public float opacity = 1f;

    public VisibilityParams() {
    }

    public VisibilityParams(VisibilityParams params) {
        this.area = new AreaF(params.area);
        this.hFlip = params.hFlip;
        this.vFlip = params.vFlip;
        this.opacity = params.opacity;
    }

    public void copyValue(VisibilityParams params) {
        this.area.copyValue(params.area);
        this.hFlip = params.hFlip;
        this.vFlip = params.vFlip;
        this.opacity = params.opacity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check; the class is final, so this matches only VisibilityParams.
        if (o == null || VisibilityParams.class != o.getClass()) return false;
        VisibilityParams that = (VisibilityParams) o;
        return hFlip == that.hFlip &&
                vFlip == that.vFlip &&
                AspectUtil.FloatUtils.isEqual(that.opacity, opacity) &&
                area.equals(that.area);
    }

    @Override
    public int hashCode() {
        // Opacity and area are left out because equals compares them with a tolerance.
        return Objects.hash(hFlip, vFlip);
    }

    @Override
    public String toString() {
        return "VisibilityParams{" +
                "area=" + area +
                ", hFlip=" + hFlip +
                ", vFlip=" + vFlip +
                ", opacity=" + opacity +
                '}';
    }
}
