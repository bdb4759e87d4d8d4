package prilaren.com.pack.bean;

/**
 * Render sizes: midSize is the side of a normal export and of the preview buffers, maxSize the
 * side of the largest render. The areas are the squares of those sides.
 */
public class DrawSize {
    /**
     * The sizes in force.
     */
    public static DrawSize useSize = new DrawSize(1080, 2048);

    public final int midSize;
    public final int maxSize;

    public DrawSize(int midSize, int maxSize) {
        this.midSize = midSize;
        this.maxSize = maxSize;
    }

    public int midArea() {
        return midSize * midSize;
    }

    public int maxArea() {
        return maxSize * maxSize;
    }
}
