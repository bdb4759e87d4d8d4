/*
 * Adds the x and y offsets of a transform to a SourceStep; SourceTransformHistory creates it with
 * type 4.
 */
package prilaren.com.pack.helper.background;

public class SourceTransformStep extends SourceStep {

    public float offsetX, offsetY;

    public SourceTransformStep(int type, float offsetX, float offsetY) {
        super(type);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

}
