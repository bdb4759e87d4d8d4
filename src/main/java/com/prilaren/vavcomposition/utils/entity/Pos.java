/*
 * A mutable rectangle made of a float position (x, y) and a size (w, h), plus a value r that
 * rotate adds to and a pivot point (px, py). Callers edit it in place through setters that return
 * this, so calls can be chained. Scaling and area fitting reuse per-instance scratch objects
 * rather than allocating on each call. Jackson writes a classTypeName property so that a stored
 * PosTransform reads back as a PosTransform, and the scratch objects are kept out of the JSON.
 */
package com.prilaren.vavcomposition.utils.entity;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import app.util.AspectUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;

/**
 * Serialized objects carry their type name in a classTypeName property, and reading maps "Pos" and
 * "PosTransform" back to these two classes.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "classTypeName", use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({@JsonSubTypes.Type(name = "Pos", value = Pos.class), @JsonSubTypes.Type(name = "PosTransform", value = PosTransform.class)})
public class Pos implements Cloneable {
    public float x;
    public float y;
    public float w;
    public float h;
    public float r;
    public float px;
    public float py;

    public Pos(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }


    public Pos() {

    }

    public float area() {
        return w * h;
    }

    // Width divided by height as a float. When h is 0 the result is Infinity, or NaN when w is
    // also 0, and setAreaKeepAspect passes this value on unchanged.
    public float aspect() {
        return w * 1.0f / h;
    }

    // Copies the seven geometry fields only, so the scratch objects stay this instance's own;
    // PosTransform overrides this to copy its points as well.
    public void copyValue(Pos pos) {
        x = pos.x;
        y = pos.y;
        w = pos.w;
        h = pos.h;
        r = pos.r;
        px = pos.px;
        py = pos.py;
    }

    public float cx() {
        return x + w / 2.0f;
    }

    // The int accessors truncate toward zero, e.g. a cx of 12.9 gives 12 and -3.7 gives -3.
    public int cxi() {
        return (int) cx();
    }

    public float cy() {
        return y + h / 2.0f;
    }

    public int cyi() {
        return (int) cy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Pos pos = (Pos) o;
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches the boxed
        // Float hashing in hashCode. The exact getClass test keeps a Pos from equaling a
        // PosTransform.
        return Float.compare(pos.x, x) == 0 &&
                Float.compare(pos.y, y) == 0 &&
                Float.compare(pos.w, w) == 0 &&
                Float.compare(pos.h, h) == 0 &&
                Float.compare(pos.r, r) == 0 &&
                Float.compare(pos.px, px) == 0 &&
                Float.compare(pos.py, py) == 0;
    }

    public float h() {
        return h;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, w, h, r, px, py);
    }

    public int hi() {
        return (int) h;
    }

    public Pos move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        return this;
    }

    public Pos px(float p) {
        px = p;
        return this;
    }

    public Pos py(float p) {
        py = p;
        return this;
    }

    public Pos r(float r) {
        this.r = r;
        return this;
    }


    public Pos rotate(float deltaRotation) {
        r += deltaRotation;
        return this;
    }

    // Scales about the stored pivot (px, py). The pivot maps onto itself, so px and py stay
    // unchanged.
    public Pos scale(float scaleX, float scaleY) {
        return scale(scaleX, scaleY, px(), py());
    }

    // Negative areas are rejected. AspectUtil.fitSize gets the current aspect() and writes into
    // tempSize, which is then read back as width and then height.
    public Pos setAreaKeepAspect(float area) {
        if (area < 0) {
            throw new IllegalArgumentException("area->" + area);
        }
        AspectUtil.fitSize(tempSize, area, aspect());
        return setSize(tempSize[0], tempSize[1]);
    }

    public Pos setCenterPos(float cx, float cy) {
        // Shifts the top-left corner so the rectangle centres on (cx, cy): with w 100 and h 50, a
        // centre of (200, 100) gives x 150 and y 75.
        return setPos(cx - w / 2, cy - h / 2);
    }

    public Pos setPos(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Pos setSize(float w, float h) {
        this.w = w;
        this.h = h;
        return this;
    }

    public float w() {
        return w;
    }

    public int wi() {
        return (int) w;
    }

    public float x() {
        return x;
    }

    public int xi() {
        return (int) x;
    }

    public float y() {
        return y;
    }

    public int yi() {
        return (int) y;
    }

    @Override
    @Nullable
    public Pos clone() {
        try {
            // Object.clone copies references, so the clone shares tempMat, tempSize and
            // tempCordsForScaling with this instance. The null return is reached only if
            // super.clone throws.
            Pos newPos = (Pos) super.clone();
            newPos.copyValue(this);
            return newPos;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public float px() {
        return px;
    }

    public float py() {
        return py;
    }

    public float r() {
        return r;
    }

    // These scratch objects are reused by scale and setAreaKeepAspect and are left out of JSON.
    @JsonIgnore
    public Matrix tempMat = new Matrix();
    @JsonIgnore
    private final float[] tempSize = new float[2];
    @JsonIgnore
    private final float[] tempCordsForScaling = new float[10];

    public Pos scale(float scaleX, float scaleY, float pivotX, float pivotY) {
        {
            // Packs the four corners (top-left, top-right, bottom-right, bottom-left) and the
            // pivot into one array, so a single mapPoints call moves all of them.
            tempCordsForScaling[0] = x;
            tempCordsForScaling[1] = y;
            tempCordsForScaling[2] = x + w();
            tempCordsForScaling[3] = y;
            tempCordsForScaling[4] = x + w();
            tempCordsForScaling[5] = y + h();
            tempCordsForScaling[6] = x;
            tempCordsForScaling[7] = y + h();
            tempCordsForScaling[8] = px();
            tempCordsForScaling[9] = py();
            tempMat.reset();
            tempMat.setScale(scaleX, scaleY,
                    pivotX,
                    pivotY);
            tempMat.mapPoints(tempCordsForScaling);
            // The new box is read from the mapped top-left and bottom-right corners. For example,
            // x 10, y 20, w 100, h 50 scaled by 2 about (0, 0) maps those corners to (20, 40) and
            // (220, 140), giving w 200 and h 100. A negative factor gives a negative w or h.
            x = tempCordsForScaling[0];
            y = tempCordsForScaling[1];
            w = tempCordsForScaling[2] - x;
            h = tempCordsForScaling[5] - y;
            px = tempCordsForScaling[8];
            py = tempCordsForScaling[9];
        }
        return this;
    }

}
