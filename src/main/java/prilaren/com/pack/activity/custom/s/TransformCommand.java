package prilaren.com.pack.activity.custom.s;

/**
 * A zoom and pan of the preview made on the erase tab, as offset and scale before and after; goes
 * to erasePanel, which sets them back.
 */
public class TransformCommand extends EraserAction {

    public float oldX;
    public float oldY;
    public float oldScale;
    public float newX;
    public float newY;
    public float newScale;

    public TransformCommand(float oldX, float oldY, float oldScale, float newX, float newY, float newScale) {
        this.oldX = oldX;
        this.oldY = oldY;
        this.oldScale = oldScale;
        this.newX = newX;
        this.newY = newY;
        this.newScale = newScale;
    }
}
