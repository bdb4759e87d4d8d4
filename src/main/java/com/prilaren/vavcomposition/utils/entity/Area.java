/*
 * Holds an integer rectangle (x, y, w, h) that is rotated by r degrees about its own centre, and
 * keeps derived data in step with it. After each mutator, calcOtherProps maps the four corners
 * through a rotation matrix into crds, then takes their min and max to get the axis-aligned
 * bounding box outX, outY, outW and outH. Mutators write the base fields first and recompute last.
 * The scratch matrix and arrays are reused by every call, so a single instance is not meant for
 * concurrent use.
 */
package com.prilaren.vavcomposition.utils.entity;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import app.util.AspectUtil;
import app.util.function.ObjectUtils;

import java.util.List;

/**
 * desc   : 变换区域矩形.
 */
public final class Area {
    /**
     * Top-left corner, width and height of the rectangle before rotation.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    /**
     * Rotation in degrees about the centre (cx, cy).
     */
    private float r;

    /**
     * Bounding box of the rotated corners, truncated to int by calcOut; it equals x, y, w, h when
     * r is 0.
     */
    private int outX;
    private int outY;
    private int outW;
    private int outH;
    /**
     * Rotated corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] crds = new float[8];

    /**
     * Scratch objects reused by calcCrds, scale, contains and setAreaKeepAspect to avoid
     * allocation; they are kept out of JSON.
     */
    @JsonIgnore
    private final Matrix tempMat = new Matrix();
    @JsonIgnore
    private final int[] tempSize = new int[2];
    @JsonIgnore
    private final float[] tempCordsForScaling = new float[8];
    @JsonIgnore
    private final float[] tempP = new float[2];

    public Area() {

    }

    public Area(@NonNull Area model) {
        copyValue(model);
    }

    /**
     * 注意:
     * 计算结果不考虑本身的r.
     */
    public static void relativeTo(@NonNull Area result,
                                  @NonNull Area base,
                                  @NonNull Area target) {
        // Offset of target's centre from base's centre, truncated to int: a base centre at (50,
        // 50) and a target centre at (80, 20) give (30, -30). The offset is not rotated by base's
        // angle; only the angles are subtracted.
        result.setCenterPos((int) (target.cx() - base.cx()), (int) (target.cy() - base.cy()));
        result.setSize(target.w(), target.h());
        result.r(target.r() - base.r());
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
        // The pivot is the float centre, so odd widths rotate about their exact middle.
        tempMat.setRotate(r, x + w / 2f, y + h / 2f);
        tempMat.mapPoints(crds);
    }

    private void calcOut() {
        // Casting the float minimum truncates toward zero, so a corner at -2.5 gives outX -2, and
        // outW is then measured from that truncated value.
        outX = (int) AspectUtil.min(crds[0], crds[2], crds[4], crds[6]);
        outY = (int) AspectUtil.min(crds[1], crds[3], crds[5], crds[7]);
        outW = (int) (AspectUtil.max(crds[0], crds[2], crds[4], crds[6]) - outX);
        outH = (int) (AspectUtil.max(crds[1], crds[3], crds[5], crds[7]) - outY);
    }

    private void calcOtherProps() {
        // Order matters because calcOut reads crds, so the corners must be rotated first.
        calcCrds();
        calcOut();
    }

    /**
     * 基于指定模型大小的宽高, 进行填充. 居中裁切显示.
     */
    public Area centerCrop(int containerW, int containerH, double targetAspect) {
        // Chooses a box that covers the container: a target wider than the container matches its
        // height and overflows sideways. A 100x100 container with aspect 2 gives h = 100, w = 200,
        // x = -50. Sizes of zero or less throw before the division, and r is left as it was.
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(targetAspect) || targetAspect <= 0) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + targetAspect);
        } else if (targetAspect > (containerW * 1.0 / containerH)) {
            y = 0;
            h = containerH;
            w = (int) (h * targetAspect);
            x = (containerW - w) / 2;
        } else {
            x = 0;
            w = containerW;
            h = (int) (w / targetAspect);
            y = (containerH - h) / 2;
        }
        calcOtherProps();
        return this;
    }

    /**
     * 基于指定模型大小的宽高, 进行填充. 完全显示, 黑边填充.
     */
    public Area fitCenter(int containerW, int containerH, double targetAspect) {
        if (containerW <= 0 || containerH <= 0 || Double.isNaN(targetAspect) || targetAspect <= 0) {
            throw new RuntimeException("containerW->" + containerW + ", containerH->" + containerH + " a->" + targetAspect);
        } else if (targetAspect > (containerW * 1.0 / containerH)) {
            x = 0;
            w = containerW;
            h = (int) (w / targetAspect);
            y = (containerH - h) / 2;
        } else {
            y = 0;
            h = containerH;
            w = (int) (h * targetAspect);
            x = (containerW - w) / 2;
        }
        calcOtherProps();
        return this;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int w() {
        return w;
    }

    public int h() {
        return h;
    }

    public float r() {
        return r;
    }

    public int area() {
        return w * h;
    }

    /**
     * An h of 0 yields Infinity or NaN here rather than an exception.
     */
    public double aspect() {
        return (w * 1.0 / h);
    }

    public float cx() {
        return x + w / 2f;
    }

    public float cy() {
        return y + h / 2f;
    }

    public Area setPos(int x, int y) {
        this.x = x;
        this.y = y;
        calcOtherProps();
        return this;
    }

    /**
     * 中心位置.
     */
    public Area setCenterPos(int cx, int cy) {
        // Uses the current w and h with integer halving: with w = 5 and cx = 10, x becomes 8 and
        // cx() reads back 10.5.
        this.x = cx - w / 2;
        this.y = cy - h / 2;
        calcOtherProps();
        return this;
    }

    public Area setSize(int w, int h) {
        this.w = w;
        this.h = h;
        calcOtherProps();
        return this;
    }

    public Area r(float r) {
        this.r = r;
        calcOtherProps();
        return this;
    }

    /**
     * @param angle 顺时针旋转的角度.
     */
    public Area rotate(float angle) {
        // Adds to the current angle without wrapping it into 0..360.
        this.r += angle;
        calcOtherProps();
        return this;
    }

    public int outX() {
        return outX;
    }

    public int outY() {
        return outY;
    }

    public int outW() {
        return outW;
    }

    public int outH() {
        return outH;
    }

    public Area move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
        calcOtherProps();
        return this;
    }

    /**
     * {@link #scale(float, float, int, int) }
     */
    public Area scale(float sx, float sy) {
        // The pivot is the centre truncated to int, so for odd sizes it can sit up to half a unit
        // off the true centre.
        return scale(sx, sy, (int) cx(), (int) cy());
    }

    /**
     * 变化以某个点为中心点.
     */
    public Area scale(float kx, float ky, int px, int py) {
        // Scales the unrotated corners about (px, py) and leaves r alone. With x = 0, w = 10, kx =
        // 2 and px = 5, the corners go to -5 and 15, giving x = -5 and w = 20. A negative factor
        // swaps the corners, so w comes out negative.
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
        x = Math.round(tempCordsForScaling[0]);
        y = Math.round(tempCordsForScaling[1]);
        w = Math.round(tempCordsForScaling[2] - x);
        h = Math.round(tempCordsForScaling[5] - y);
        calcOtherProps();
        return this;
    }

    public boolean outContains(int x, int y) {
        // Inclusive test against the bounding box, so a point in a corner of the box outside a
        // rotated rectangle still matches.
        return x >= outX() && x <= outX() + outW()
                && y >= outY() && y <= outY() + outH();
    }

    public boolean contains(int x, int y) {
        // Turns the point back by -r about the centre into the unrotated frame, then tests it
        // inclusively against x..x+w and y..y+h.
        tempP[0] = x;
        tempP[1] = y;
        tempMat.reset();
        tempMat.setRotate(-r, cx(), cy());
        tempMat.mapPoints(tempP);
        return tempP[0] >= x() && tempP[0] <= x() + w()
                && tempP[1] >= y() && tempP[1] <= y() + h();
    }

    public Area copyValue(Area model) {
        // Copies the cached corners and box directly instead of recomputing them; the scratch
        // objects stay separate.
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

    public Area copyValue(AreaF model) {
        // Each float is truncated toward zero by the int accessors, and the derived data is
        // recomputed from the results.
        this.x = model.xi();
        this.y = model.yi();
        this.w = model.wi();
        this.h = model.hi();
        this.r = model.r();

        calcOtherProps();
        return this;
    }

    /**
     * 指定area, 保持宽高比, 适应计算宽高.
     */
    public Area setAreaKeepAspect(int area) {
        // Zero is accepted; the new width and height are read back from tempSize, which fitSize
        // fills using the current aspect.
        if (area < 0) {
            throw new IllegalArgumentException("area->" + area);
        }
        AspectUtil.fitSize(tempSize, area, aspect());
        return setSize(tempSize[0], tempSize[1]);
    }

    public void outRectOf(List<Area> areaList) {
        // Forms the union of the bounding boxes of all listed areas and resets r to 0. For
        // example, boxes (0,0,10,10) and (5,-5,10,10) give x = 0, y = -5, w = 15, h = 15.
        if (areaList == null || areaList.size() <= 0) {
            throw new IllegalArgumentException("args empty");
        }
        int maxOutX = Integer.MIN_VALUE;
        int maxOutY = Integer.MIN_VALUE;
        x = Integer.MAX_VALUE;
        y = Integer.MAX_VALUE;
        for (Area area : areaList) {
            x = x < area.outX() ? x : area.outX();
            y = y < area.outY() ? y : area.outY();
            maxOutX = maxOutX <= area.outX() + area.outW() ? area.outX() + area.outW() : maxOutX;
            maxOutY = maxOutY <= area.outY() + area.outH() ? area.outY() + area.outH() : maxOutY;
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
        Area area = (Area) obj;
        // Compares only the base fields, since the derived ones follow from them; Float.compare
        // treats NaN as equal to NaN and tells 0.0 apart from -0.0.
        return x == area.x && y == area.y &&
                w == area.w && h == area.h
                && Float.compare(area.r, r) == 0;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(x, y, w, h, r);
    }
}
