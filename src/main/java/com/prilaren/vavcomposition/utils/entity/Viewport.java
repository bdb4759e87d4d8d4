/*
 * A GL viewport rectangle in pixels; set overwrites all four public fields in one call.
 */
package com.prilaren.vavcomposition.utils.entity;

/**
 * A GL viewport rectangle in pixels.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
