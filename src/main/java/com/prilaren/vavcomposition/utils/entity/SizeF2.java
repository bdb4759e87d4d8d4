/*
 * A float width and height pair with getters, setters, value equality and a "WxH" string such as
 * 1.5x2.0.
 */
package com.prilaren.vavcomposition.utils.entity;

public final class SizeF2 {

    private float width;
    private float height;

    public SizeF2(float width, float height){
        this.width = width;
        this.height = height;
    }


    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null){
            return false;
        }
        if (this == o){
            return true;
        }
        boolean result = false;
        if (o instanceof SizeF2){
            SizeF2 objSizeF = (SizeF2)o;
            // Uses == on floats, so NaN never equals itself, while 0.0 and -0.0 count as equal.
            result = (objSizeF.width == width && objSizeF.height == height);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the raw bits makes swapped sizes such as 2x3 and 3x2 hash alike, and any square
        // hashes to 0.
        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
