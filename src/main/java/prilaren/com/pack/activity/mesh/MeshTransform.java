/*
 * A mutable 2D transform made of translation, scale (defaulting to 1), a pivot and a rotation. The
 * copy constructor, clone and copyFrom all write through set, so every field is copied in one
 * place. equals and hashCode cover the same seven fields. Equality compares with Float.compare,
 * which agrees with the boxed Float hashing that Objects.hash uses.
 */
package prilaren.com.pack.activity.mesh;

import androidx.annotation.NonNull;

import java.util.Objects;

public class MeshTransform implements Cloneable {

    public float translateX;
    public float translateY;
    public float scaleX = 1;
    public float scaleY = 1;
    public float pivotX;
    public float pivotY;
    public float rotation;

    public MeshTransform() {
    }

    /**
     * A null argument leaves the defaults: scale 1 and every other field 0.
     */
    public MeshTransform(MeshTransform t) {
        if (t != null) {
            copyFrom(t);
        }
    }

    @NonNull
    @Override
    public MeshTransform clone() {
        try {
            // super.clone already copies the primitive fields, and copyFrom then writes the same
            // values again.
            MeshTransform clone = (MeshTransform) super.clone();
            clone.copyFrom(this);
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return new MeshTransform();
        }
    }

    public void set(float translateX, float translateY, float scaleX, float scaleY, float pivotX, float pivotY, float rotation) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.rotation = rotation;
    }

    public void copyFrom(MeshTransform t) {
        set(t.translateX, t.translateY, t.scaleX, t.scaleY, t.pivotX, t.pivotY, t.rotation);
    }

    public void setPivot(float x, float y) {
        this.pivotX = x;
        this.pivotY = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // MeshTransform.
        if (o == null || MeshTransform.class != o.getClass()) return false;
        MeshTransform that = (MeshTransform) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // this consistent with hashCode.
        return Float.compare(that.translateX, translateX) == 0 && Float.compare(that.translateY, translateY) == 0 && Float.compare(that.scaleX, scaleX) == 0 && Float.compare(that.scaleY, scaleY) == 0 && Float.compare(that.pivotX, pivotX) == 0 && Float.compare(that.pivotY, pivotY) == 0 && Float.compare(that.rotation, rotation) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(translateX, translateY, scaleX, scaleY, pivotX, pivotY, rotation);
    }
}
