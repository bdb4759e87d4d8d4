/*
 * Names five pixel layouts, each tied to a fixed integer id from 1 to 5 that getId returns.
 */
package app.image.format;

public enum PixelFormat {
    PIXEL_RGB(1),
    PIXEL_BGR(2),
    PIXEL_GRAY(3),
    PIXEL_RGBA(4),
    PIXEL_BGRA(5),
    ;

    private int id;

    private PixelFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
