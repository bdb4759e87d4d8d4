package prilaren.com.pack.bean.share.spbean;

/**
 * Where an attachment sits in a shared design, as parts of the design size: its centre, its
 * width and height, and its rotation in degrees.
 */
public class SPLocation {
    /**
     * Centred and covering the whole design.
     */
    public static final SPLocation DEFAULT = new SPLocation(0.5f, 0.5f, 1f, 1f, 0f);

    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float angle;

    public SPLocation() {
    }

    private SPLocation(float centerX, float centerY, float width, float height, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }
}
