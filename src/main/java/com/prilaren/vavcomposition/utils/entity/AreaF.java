/*
 * Same rotated-rectangle model with float fields, so positions and sizes are never rounded. After
 * each mutator, calcOtherProps rotates the corners into crds and derives the float bounding box
 * from them. The fields are public, so writing them directly skips that refresh until the next
 * mutator runs. relativeTo re-expresses one rectangle in the rotated frame of another, and
 * isFullyCovered checks the cached corners of one area with the contains test of another.
 * relativeTo relies on static scratch matrices and arrays that every caller shares.
 */
package com.prilaren.vavcomposition.utils.entity;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import app.util.AspectUtil;
import app.util.AspectUtil.FloatUtils;
import app.util.function.ObjectUtils;

import java.util.List;

/**
 * desc   : 变换区域矩形.
 */
public final class AreaF {
    /**
     * Unrotated top-left corner and size, plus rotation r in degrees about the centre.
     */
    public float x;
    public float y;
    public float w;
    public float h;
    public float r;

    /**
     * Derived bounding box and rotated corners (top-left, top-right, bottom-right, bottom-left);
     * they are public, and every mutator recomputes them.
     */
    public float outX;
    public float outY;
    public float outW;
    public float outH;
    public float[] crds = new float[8];

    /**
     * Public scratch matrix; each use in this class resets it first, so leftover outside changes
     * have no effect.
     */
    @JsonIgnore
    public Matrix tempMat = new Matrix();
    @JsonIgnore
    private final float[] tempSize = new float[2];
    @JsonIgnore
    private final float[] tempP = new float[2];
    @JsonIgnore
    private final float[] tempCordsForScaling = new float[8];

    public AreaF() {

    }

    public AreaF(AreaF model) {
        copyValue(model);
    }

    private void calcCrds() {
        // 左上
        crds[0] = x;
        crds[1] = y;
        //右上
        crds[2] = x + w;
        crds[3] = y;
        //右下
        crds[4] = x + w;
        crds[5] = y + h;
        //左下
        crds[6] = x;
        crds[7] = y + h;
        // 旋转
        tempMat.reset();
        tempMat.setRotate(r, x + w / 2f, y + h / 2f);
        tempMat.mapPoints(crds);
    }

    private void calcOut() {
        // Values stay fractional here: a corner at -2.5 gives outX -2.5.
        outX = AspectUtil.min(crds[0], crds[2], crds[4], crds[6]);
        outY = AspectUtil.min(crds[1], crds[3], crds[5], crds[7]);
        outW = AspectUtil.max(crds[0], crds[2], crds[4], crds[6]) - outX;
        outH = AspectUtil.max(crds[1], crds[3], crds[5], crds[7]) - outY;
    }

    private void calcOtherProps() {
        calcCrds();
        calcOut();
    }

    public float x() {
        return x;
    }

    /**
     * The cast truncates toward zero, so x = -1.7 gives -1, not -2.
     */
    public int xi() {
        return (int) x;
    }

    public float y() {
        return y;
    }

    public int yi() {
        return (int) y;
    }

    public float w() {
        return w;
    }

    public int wi() {
        return (int) w;
    }

    public float h() {
        return h;
    }

    public int hi() {
        return (int) h;
    }

    public float r() {
        return r;
    }

    public float area() {
        return w * h;
    }

    public double aspect() {
        return (w * 1.0 / h);
    }

    /**
     * 基于指定模型大小的宽高, 进行填充. 居中裁切显示.
     */
    public AreaF centerCrop(float containerW, float containerH, double targetAspect) {
        // A 1920x1080 container with aspect 1 (below 1.78) takes the else branch: w = 1920, h =
        // 1920, y = -420, so the top and bottom are cropped equally.
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(targetAspect) || targetAspect <= 0) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + targetAspect);
        } else if (targetAspect > (containerW * 1.0 / containerH)) {
            y = 0;
            h = containerH;
            w = (float) (h * targetAspect);
            x = (containerW - w) / 2;
        } else {
            x = 0;
            w = containerW;
            h = (float) (w / targetAspect);
            y = (containerH - h) / 2;
        }
        calcOtherProps();
        return this;
    }

    /**
     * 基于指定模型大小的宽高, 进行填充. 完全显示, 黑边填充.
     */
    public AreaF fitCenter(float containerW, float containerH, double targetAspect) {
        // A 1920x1080 container with aspect 1 matches the height: h = 1080, w = 1080, x = 420.
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(targetAspect) || targetAspect <= 0) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + targetAspect);
        } else if (targetAspect > (containerW * 1.0 / containerH)) {
            x = 0;
            w = containerW;
            h = (float) (w / targetAspect);
            y = (containerH - h) / 2;
        } else {
            y = 0;
            h = containerH;
            w = (float) (h * targetAspect);
            x = (containerW - w) / 2;
        }
        calcOtherProps();
        return this;
    }

    public float cx() {
        return x + w / 2f;
    }

    public int cxi() {
        return (int) cx();
    }

    public float cy() {
        return y + h / 2f;
    }

    public int cyi() {
        return (int) cy();
    }

    public AreaF setPos(float x, float y) {
        this.x = x;
        this.y = y;
        calcOtherProps();
        return this;
    }

    /**
     * 中心位置.
     */
    public AreaF setCenterPos(float cx, float cy) {
        // No integer halving here, so cx() reads back the given cx up to float rounding.
        this.x = cx - w / 2f;
        this.y = cy - h / 2f;
        calcOtherProps();
        return this;
    }

    public AreaF setSize(float w, float h) {
        this.w = w;
        this.h = h;
        calcOtherProps();
        return this;
    }

    public AreaF r(float r) {
        this.r = r;
        calcOtherProps();
        return this;
    }

    /**
     * @param angle 顺时针旋转的角度.
     */
    public AreaF rotate(float angle) {
        // Adds to the current angle without normalising it.
        this.r += angle;
        calcOtherProps();
        return this;
    }

    public float outX() {
        return outX;
    }

    public float outY() {
        return outY;
    }

    public float outW() {
        return outW;
    }

    public float outH() {
        return outH;
    }

    public AreaF move(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        calcOtherProps();
        return this;
    }

    /**
     * {@link #scale(float, float, float, float) }
     */
    public AreaF scale(float sx, float sy) {
        return scale(sx, sy, cx(), cy());
    }

    /**
     * 变化以某个点为中心点.
     */
    public AreaF scale(float kx, float ky, float px, float py) {
        // Scales the unrotated corners about (px, py) and ignores r. With x = 4, w = 10, kx = 0.5
        // and px = 0, the corners go to 2 and 7, giving x = 2 and w = 5. A negative factor makes w
        // negative.
        tempCordsForScaling[0] = x;
        tempCordsForScaling[1] = y;
        tempCordsForScaling[2] = x + w();
        tempCordsForScaling[3] = y;
        tempCordsForScaling[4] = x + w();
        tempCordsForScaling[5] = y + h();
        tempCordsForScaling[6] = x;
        tempCordsForScaling[7] = y + h();
        tempMat.reset();
        tempMat.setScale(kx, ky, px, py);
        tempMat.mapPoints(tempCordsForScaling);
        x = tempCordsForScaling[0];
        y = tempCordsForScaling[1];
        w = tempCordsForScaling[2] - x;
        h = tempCordsForScaling[5] - y;
        calcOtherProps();
        return this;

    }

    public boolean outContains(float x, float y) {
        // Inclusive test against the bounding box only, so it can match points outside a rotated
        // rectangle.
        return x >= outX() && x <= outX() + outW()
                && y >= outY() && y <= outY() + outH();
    }

    public boolean contains(float x, float y) {
        // Un-rotates the point about the centre by -r, then tests it against the unrotated edges,
        // with the edges counting as inside.
        tempP[0] = x;
        tempP[1] = y;
        tempMat.reset();
        tempMat.setRotate(-r, cx(), cy());
        tempMat.mapPoints(tempP);
        return tempP[0] >= x() && tempP[0] <= x() + w()
                && tempP[1] >= y() && tempP[1] <= y() + h();
    }

    public AreaF copyValue(AreaF model) {
        // Copies the cached data without recomputing; crds is copied element by element, so the
        // two instances never share the array.
        this.x = model.x;
        this.y = model.y;
        this.w = model.w;
        this.h = model.h;
        this.r = model.r;

        this.outX = model.outX;
        this.outY = model.outY;
        this.outW = model.outW;
        this.outH = model.outH;
        System.arraycopy(model.crds, 0, this.crds, 0, crds.length);
        return this;
    }

    /**
     * 指定area, 保持宽高比, 适应计算宽高.
     */
    public AreaF setAreaKeepAspect(float area) {
        // Zero passes this check and goes on to fitSize.
        if (area < 0) {
            throw new IllegalArgumentException("area->" + area);
        }
        // fitSize fills tempSize, and setSize then refreshes the derived fields.
        AspectUtil.fitSize(tempSize, area, aspect());
        return setSize(tempSize[0], tempSize[1]);
    }

    public void outRectOf(List<AreaF> areaList) {
        // Starting from infinities means the first area always replaces them. The result is the
        // axis-aligned union of all bounding boxes, with r set to 0.
        if (areaList == null || areaList.size() <= 0) {
            throw new IllegalArgumentException("args empty");
        }
        x = Float.POSITIVE_INFINITY;
        y = Float.POSITIVE_INFINITY;
        float maxOutX = Float.NEGATIVE_INFINITY;
        float maxOutY = Float.NEGATIVE_INFINITY;
        for (AreaF area : areaList) {
            x = x < area.outX() ? x : area.outX();
            y = y < area.outY() ? y : area.outY();
            maxOutX = maxOutX > area.outX() + area.outW() ? maxOutX : area.outX() + area.outW();
            maxOutY = maxOutY > area.outY() + area.outH() ? maxOutY : area.outY() + area.outH();
        }
        w = maxOutX - x;
        h = maxOutY - y;
        r = 0;
        calcOtherProps();
    }

    @Override
    public String toString() {
        return "Area{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + w +
                ", height=" + h +
                ", r=" + r +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AreaF area = (AreaF) obj;
        // Compares only the base fields, each through FloatUtils.isEqual.
        return FloatUtils.isEqual(area.x, x) && FloatUtils.isEqual(area.y, y) &&
                FloatUtils.isEqual(area.w, w) && FloatUtils.isEqual(area.h, h)
                && FloatUtils.isEqual(area.r, r);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(x, y, w, h, r);
    }

    // =============================== relative to ===============================
    private static Matrix tempRelativeMat = new Matrix();
    /**
     * Static scratch for relativeTo, shared by every caller, so concurrent calls would overwrite
     * one another's intermediate values.
     */
    private static Matrix tempRelativeReverseMat = new Matrix();
    private static final float[] tempPosLeftTop = new float[2];
    private static final float[] tempPosLeftBottom = new float[2];
    private static final float[] tempPosRightTop = new float[2];
    private static final float[] tempPosCenterPos = new float[2];
    private static final Matrix tempModelMat = new Matrix();

    /**
     * 注意:
     * 计算结果不考虑本身的r.
     *
     * @param base   变化基准.
     * @param target 目标位置, 要转换到 base参考的 坐标系下.
     */

    public static void relativeTo(@NonNull AreaF result,
                                  @NonNull AreaF base,
                                  @NonNull AreaF target,
                                  float px,
                                  float py
    ) {
        // Builds base's local-to-world transform: translate by base's top-left, then rotate by
        // base.r about (px, py), with the pivot given in world coordinates. Its inverse maps world
        // points into base's frame, where base's top-left is the origin.
        tempRelativeMat.reset();
        tempRelativeMat.postTranslate(base.x(), base.y());
        tempRelativeMat.postRotate(base.r(), px, py);
        tempRelativeMat.invert(tempRelativeReverseMat);
        //     目标矩形四个点和中心由世界坐标转换到局部坐标
        tempPosLeftTop[0] = target.x();
        tempPosLeftTop[1] = target.y();

        // Three corners are enough: top-left to top-right gives the width and the angle, and
        // top-left to bottom-left gives the height.
        tempPosLeftBottom[0] = target.x();
        tempPosLeftBottom[1] = target.y() + target.h();

        tempPosRightTop[0] = target.x() + target.w();
        tempPosRightTop[1] = target.y();

        tempPosCenterPos[0] = target.cx();
        tempPosCenterPos[1] = target.cy();
        tempModelMat.reset();
        //     先正向旋转目标矩阵, 使得目标矩阵与基准矩阵的坐标轴平行.
        tempModelMat.postRotate(target.r(), target.cx(), target.cy());
        //     再乘以基准矩阵的逆矩阵
        tempModelMat.postConcat(tempRelativeReverseMat);
        tempModelMat.mapPoints(tempPosLeftTop);
        tempModelMat.mapPoints(tempPosLeftBottom);
        tempModelMat.mapPoints(tempPosRightTop);
        tempModelMat.mapPoints(tempPosCenterPos);
        // atan2 of the mapped top edge gives an angle in (-180, 180]. With target r = 30 and base
        // r = 10, the result is about 20, because translations do not change direction.
        float angle = (float) Math.toDegrees(Math.atan2(
                tempPosRightTop[1] - tempPosLeftTop[1],
                tempPosRightTop[0] - tempPosLeftTop[0]
        ));
        // The transform only rotates and translates, so w and h match the target's own size up to
        // float error.
        float w = (float) Math.hypot(tempPosRightTop[0] - tempPosLeftTop[0], tempPosRightTop[1] - tempPosLeftTop[1]);
        float h = (float) Math.hypot(tempPosLeftTop[0] - tempPosLeftBottom[0], tempPosLeftTop[1] - tempPosLeftBottom[1]);
        // Size is set before the centre because setCenterPos computes x and y from the current w
        // and h.
        result.setSize(w, h);
        result.setCenterPos(tempPosCenterPos[0], tempPosCenterPos[1]);
        result.r(angle);
    }

    /**
     * 判断 area是否完全被 outArea覆盖.
     *
     * @param area area.
     * @param to   outArea.
     */
    public static boolean isFullyCovered(AreaF area, AreaF to) {
        // Tests area's four cached rotated corners with to.contains. Both shapes are convex
        // rectangles, so when all four corners are inside, the whole area is inside. area's crds
        // must be current, and each call reuses to's scratch matrix.
        return to.contains(area.crds[0], area.crds[1])
                && to.contains(area.crds[2], area.crds[3])
                && to.contains(area.crds[4], area.crds[5])
                && to.contains(area.crds[6], area.crds[7]);
    }
}
