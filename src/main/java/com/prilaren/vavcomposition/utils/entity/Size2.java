/*
 * An integer width and height pair whose natural order is by area, while equality and hashing use
 * both dimensions.
 */
package com.prilaren.vavcomposition.utils.entity;

import androidx.annotation.NonNull;

import app.util.function.ObjectUtils;

public class Size2 implements Comparable<Size2> {
    public int width;
    public int height;

    public Size2() {

    }

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reading the fields of a null argument throws NullPointerException.
     */
    public Size2(Size2 size2) {
        this(size2.width, size2.height);
    }

    /**
     * This is a plain int product, so large sizes wrap; for example, 50000 x 50000 overflows to a
     * negative value.
     */
    public int area() {
        return width * height;
    }

    @Override
    public int compareTo(@NonNull Size2 o) {
        // Ordering by area alone means 2x3 and 3x2 compare as 0, even though equals returns false
        // for them.
        return Integer.compare(area(), o.area());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Size2 size2 = (Size2) o;
        return width == size2.width && height == size2.height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(width, height);
    }

    @Override
    public String toString() {
        return "Size{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
