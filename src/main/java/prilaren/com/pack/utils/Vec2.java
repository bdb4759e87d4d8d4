/*
 * Mutable 2D point with helpers for distance and angle to another point.
 */
package prilaren.com.pack.utils;

/**
 * 二维向量
 */
public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * 到点(x,y)的距离
     */
    public float distanceTo(float x, float y) {
        return (float) Math.sqrt((this.x - x) * (this.x - x) + (this.y - y) * (this.y - y));
    }

    /**
     * 到点(x,y)的距离的平方
     */
    public float distanceSquaredTo(float x, float y) {
        // Skips the square root, which is enough for comparing distances.
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y);
    }

    public float length(){
        return distanceTo(0, 0);
    }

    /**
     * 到点(x,y)所在的夹角，单位：角度
     */
    public float angleTo(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        // Angle of the vector from (x, y) to this point, in degrees from -180 to 180; e.g. this
        // (0,0) and target (1,0) give dx -1 and dy 0, so 180.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
