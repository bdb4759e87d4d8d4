/*
 * Plane-geometry helpers for layout and transforms: distances, vector angles, tolerant float
 * comparison, mutable rectangle and size holders, and functions that place content of a given
 * aspect ratio inside or across a box. fitInRect and fitSize go through fitRatio, and scaleToArea
 * goes through fitOrScale, which falls back to fitRatio when the content overflows. Each of these
 * returns a new FloatRect in the box's coordinates. boundsAfter maps a rect's corners through an
 * android.graphics.Matrix and returns their axis-aligned bounds. The percent helpers map linearly
 * between a range and [0, 100].
 */
package prilaren.com.pack.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.util.AspectUtil;

import java.io.Serializable;

public class GeometryUtils {

    //region 基础数学工具

    /**
     * 已知点1和点2的坐标，计算距离
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * 已知右向量的x, y坐标, 计算出旋转角度
     * 注: 右向量即其为已知旋转的矢量在右水平线上的分量
     * @param point 右向量形成的坐标点
     * @return 计算出来的旋转角度, 范围[0, 360)
     */
    public static double angleDegrees(PointF point) {
        // atan2 gives (-180, 180] degrees, measured from +x toward +y. Negatives get 360 added, so
        // (0, -1) gives -90 and then 270, while (-1, 0) stays 180.
        double currentAngle = Math.atan2(point.y, point.x) * 180 / Math.PI;
        if (currentAngle < 0) {
            currentAngle += 360;
        }
        return currentAngle;
    }

    /**
     * Same as the PointF form, reading x from vec[0] and y from vec[1]; the array must hold at
     * least two values.
     */
    public static double angleDegrees(float vec[]) {
        double currentAngle = Math.atan2(vec[1], vec[0]) * 180 / Math.PI;
        if (currentAngle < 0) {
            currentAngle += 360;
        }
        return currentAngle;
    }

    public static boolean isEqual(float a, float b) {
        // The tolerance is an absolute 1e-6, so at large magnitudes this is nearly exact. For
        // example, 1000f and the next float after it differ by about 6e-5 and count as different.
        return isEqualWithin(a, b, 0.000001f);
    }

    public static boolean isEqualWithin(float a, float b, float w) {
        // The comparison is strict, so a difference exactly equal to w is not equal. A NaN
        // argument always gives false.
        return Math.abs(a - b) < w;
    }

    //endregion

    //region 容器对象

    public static class FloatRect implements Serializable {
        /**
         * x and y are the top-left corner in y-down coordinates, as getTop and getBottom show. The
         * edge getters and contains assume width and height are non-negative.
         */
        public float x;
        public float y;
        public float width;
        public float height;

        public FloatRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public FloatRect(FloatRect rect) {
            this(rect.x, rect.y, rect.width, rect.height);
        }

        public FloatRect() {
        }

        public void init(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * These casts truncate toward zero, so 2.9 gives 2 and -2.9 gives -2.
         */
        public int xInt() {
            return (int)x;
        }

        public int yInt() {
            return (int)y;
        }

        public int wInt() {
            return (int)width;
        }

        public int hInt() {
            return (int)height;
        }

        /**
         * All four edges are inclusive, so a point exactly on the right or bottom edge counts as
         * inside.
         */
        public boolean contains(float x, float y) {
            return this.x <= x && x <= getRight() &&
                    this.y <= y && y <= getBottom();
        }

        /**
         * True when the given rectangle lies fully inside this one; touching edges are allowed.
         */
        public boolean contains(float x, float y, float width, float height) {
            return this.x <= x && x + width <= getRight() &&
                    this.y <= y && y + height <= getBottom();
        }

        public float getLeft() {
            return x;
        }

        public float getRight() {
            return x + width;
        }

        public float getTop() {
            return y;
        }

        public float getBottom() {
            return y + height;
        }

        /**
         * Scales about the origin (0, 0), not about the rect's centre: (10, 10, 20, 20) scaled by
         * 2 becomes (20, 20, 40, 40).
         */
        public void scale(float scale) {
            x *= scale;
            y *= scale;
            width *= scale;
            height *= scale;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof FloatRect))
                return false;
            FloatRect rect = (FloatRect)obj;
            // Uses exact float comparison with no tolerance, unlike isEqual.
            return x == rect.x && y == rect.y && width == rect.width && height == rect.height;
        }

        @Override
        public String toString() {
            // Prints two decimals per field, formatted in the default locale.
            return String.format("[%.2f,%.2f, %.2f,%.2f]", x, y, width, height);
        }
    }

    public static class FloatSize implements Serializable {
        public float width;
        public float height;

        public FloatSize(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public FloatSize() {

        }

        public void init(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    //endregion

    //region 比例适应

    /**
     * 按比例裁剪图片，使图片裁剪成containerAspect的比例，裁剪后以中心点为中心
     * @param viewWidth 自身宽
     * @param viewHeight 自身高
     * @param containerAspect 父容器的宽高比
     * @return 返回自身被裁剪后的在父容器内的负载边界
     */
    public static FloatRect fitAspect(float viewWidth, float viewHeight, float containerAspect) {
        float xOffset, yOffset;
        float drawWidth, drawHeight;

        float viewAspect = viewWidth / viewHeight;
        // Grows the view to containerAspect so one side matches and the other spills past the
        // view, centred, which gives negative offsets. Example: a 200x100 view with aspect 1 has
        // viewAspect 2, so drawHeight is 200 and yOffset is 50 - 100 = -50, giving (0, -50, 200,
        // 200). A 100x200 view takes the else branch: drawWidth 200, xOffset -50.
        if (viewAspect > containerAspect) {
            //裁剪底和顶部
            drawHeight = viewWidth / containerAspect;
            drawWidth = viewWidth;
            xOffset = 0;
            yOffset = viewHeight/2 - drawHeight/2;
        } else {
            //裁剪左右
            drawWidth = viewHeight * containerAspect;
            drawHeight = viewHeight;
            xOffset = viewWidth/2 - drawWidth/2;
            yOffset = 0;
        }
        return new FloatRect(xOffset, yOffset, drawWidth, drawHeight);
    }

    //按图片的大小，适应视图大小，或大于视图大小的比例进行缩放
    public static FloatRect fitOrScale(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
        // Content larger than the view in either dimension is fitted inside it, keeping its ratio;
        // otherwise it keeps its size and is only centred. Example: in a 100x100 view, a 50x40
        // image gives (25, 30, 50, 40), while a 200x100 image gives fitRatio(100, 100, 2) = (0,
        // 25, 100, 50).
        if (!(imageWidth <= viewWidth && imageHeight <= viewHeight)) {
            //适应宽或高
            return fitRatio(viewWidth, viewHeight, imageWidth/imageHeight);
        } else {
            return new FloatRect(viewWidth/2 - imageWidth/2, viewHeight/2 - imageHeight/2,
                    imageWidth, imageHeight);
        }
    }

    /**
     * 按比例适应自身大小或者裁剪自身, 模拟centerInside 或者 centerCrop, 以中心适应
     * @param width 自身宽
     * @param height 自身高
     * @param aspect 内容比例
     * @return 适应后的内容在自身内的负载边界
     */
    public static FloatRect fitRatio(float width, float height, float aspect) {
        // If the box is wider than the content, the content takes the full height with side
        // margins; otherwise it takes the full width with top and bottom margins. An exact ratio
        // match falls into the else branch and gets the whole box. Example: a 200x100 box with
        // aspect 1 gives drawWidth 100 and (50, 0, 100, 100).
        if (width/height > aspect) {
            //以高度适应, 左右空白
            float drawWidth = height*aspect;
            return new FloatRect(width/2 - drawWidth/2, 0, drawWidth, height);
        } else {
            //以宽度适应, 上下空白
            float drawHeight = width/aspect;
            return new FloatRect(0, height/2 - drawHeight/2, width, drawHeight);
        }
    }
    /**
     * 以自身为根目录，按比例适应其内的子容器
     * @param rect 自身
     * @param aspect 子容器的比例
     * @return 适应后子容器的负载边界
     */
    public static FloatRect fitInRect(FloatRect rect, float aspect) {
        FloatRect fitted = fitRatio(rect.width, rect.height, aspect);
        // fitRatio works from (0, 0), so the rect's origin is added to place the result in the
        // same space as rect.
        fitted.x += rect.x;
        fitted.y += rect.y;
        return fitted;
    }
    public static FloatRect fitSize(FloatSize size, float aspect) {
        return fitRatio(size.width, size.height, aspect);
    }

    /**
     * 按比例缩放图片面积，缩放到对应的目标值
     */
    public static FloatRect scaleToArea(float width, float height, float targetSquare) {
        // nScale keeps the aspect ratio while making the area equal targetSquare: 100x100 with
        // target 2500 gives 0.5, a 50x50 image centred at (25, 25). A target above width*height
        // makes the image overflow, so fitOrScale fits it back to the full box. The result
        // therefore never exceeds the box.
        float nScale = (float) Math.sqrt(targetSquare/(width * height));
        return fitOrScale(width, height, nScale * width, nScale*height);
    }

    /**
     * 计算应用指定矩阵后的新边界
     * @param bounds 旧边界
     * @param m 变换矩阵
     * @return 新边界
     */
    public static GeometryUtils.FloatRect boundsAfter(GeometryUtils.FloatRect bounds, Matrix m) {
        // The corners are top-left, top-right, bottom-right and bottom-left, packed as x, y pairs
        // for mapPoints, which maps them in place.
        float[] points = new float[] {
                bounds.getLeft(), bounds.getTop(),
                bounds.getRight(), bounds.getTop(),
                bounds.getRight(), bounds.getBottom(),
                bounds.getLeft(), bounds.getBottom()
        };
        m.mapPoints(points);

        // Extents start from the first mapped corner, so the result covers only the mapped
        // corners.
        float x1 = points[0];
        float x2 = points[0];
        float y1 = points[1];
        float y2 = points[1];
        // An else-if is enough because each min and max start equal and only move apart. Example:
        // a 90° rotation about the origin maps the corners of (0, 0, 10, 5) to x in [-5, 0] and y
        // in [0, 10], giving (-5, 0, 5, 10).
        for (int k = 0; k < 4; k++) {
            PointF point = new PointF(points[2*k], points[2*k + 1]);
            if (point.x < x1) {
                x1 = point.x;
            } else if (point.x > x2) {
                x2 = point.x;
            }

            if (point.y < y1) {
                y1 = point.y;
            } else if (point.y > y2) {
                y2 = point.y;
            }
        }

        return new GeometryUtils.FloatRect(x1, y1, x2 - x1, y2 - y1);
    }
    //endregion

    //region 百分比映射

    /**
     * 数值从原始区间映射到[0, 100]区间
     * @param value 映射值
     * @param oriStart 映射起始
     * @param oriEnd 映射结束
     * @return 映射结果percentage
     */
    public static float toPercent(float value, float oriStart, float oriEnd) {
        // A linear map where oriStart gives 0 and oriEnd gives 100; values outside the range go
        // past those bounds. Example: 15 in [10, 20] gives 50, and 25 gives 150. Equal ends divide
        // by zero, giving an infinite or NaN float.
        return 100*(value - oriStart)/(oriEnd - oriStart);
    }

    /**
     * 数值从[0, 100]映射道指定的区间
     * @return 映射结果result
     */
    public static float fromPercent(float percentage, float oriStart, float oriEnd) {
        // Inverse of toPercent: 50 with [10, 20] gives 15. Reversed ranges work too: 25 with [20,
        // 10] gives 17.5.
        return (oriEnd - oriStart)*percentage/100 + oriStart;
    }

    //endregion

    public static boolean arraysEqual(final float[] a, final float[] b) {
        // Two nulls are equal; one null is not. Lengths must match, and each pair must pass
        // AspectUtil.FloatUtils.isEqual rather than this class's isEqual.
        if (a == null || b == null)
            return a == b;
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; ++i) {
            if (!AspectUtil.FloatUtils.isEqual(a[i], b[i]))
                return false;
        }
        return true;
    }
}
