package prilaren.com.pack.bean;

/**
 * Limits of a new canvas: the longest side a user may ask for and the largest pixel area a design
 * is exported at.
 */
public class CanvasSize {
    /**
     * The limits in force.
     */
    public static CanvasSize useSize = new CanvasSize(3000);

    public final int maxSize;

    public CanvasSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int maxArea() {
        return maxSize * maxSize;
    }
}
