/*
 * A Pos that also holds an optional array of float points. The constructor, clone and copyValue
 * each copy the array into a new one, so those paths never share it with their source. equals and
 * hashCode include the points along with the inherited fields.
 */
package com.prilaren.vavcomposition.utils.entity;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

public class PosTransform extends Pos {
    @Nullable
    public float[] points;

    public PosTransform() {
    }

    public PosTransform(@Nullable float[] points) {
        if (points != null) {
            this.points = new float[points.length];
            System.arraycopy(points, 0, this.points, 0, points.length);
        }
    }

    @Override
    @Nullable
    public PosTransform clone() {
        // Null only when the inherited clone failed. Otherwise points is replaced by a fresh copy
        // of this instance's array.
        PosTransform newObj = (PosTransform) super.clone();

        if (newObj == null) {
            return null;
        }

        if (points != null) {
            newObj.points = new float[points.length];
            System.arraycopy(points, 0, newObj.points, 0, points.length);
            return newObj;

        } else {
            return newObj;
        }
    }

    @Override
    public void copyValue(Pos pos) {
        super.copyValue(pos);
        // A source that is a plain Pos, or whose points is null, leaves this instance's points as
        // they were rather than clearing them.
        if (pos instanceof PosTransform) {
            float[] sourcePoints = ((PosTransform) pos).points;
            if (sourcePoints != null) {
                points = new float[sourcePoints.length];
                System.arraycopy(sourcePoints, 0, points, 0, sourcePoints.length);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PosTransform.class != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PosTransform that = (PosTransform) o;
        // Arrays.equals treats two null arrays as equal and otherwise compares element by element.
        return Arrays.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), Arrays.hashCode(points));
    }
}
