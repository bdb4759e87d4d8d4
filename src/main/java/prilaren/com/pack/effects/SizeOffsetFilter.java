/*
 * Overlay shader pass with a width, height and offset given to the constructor. onInit finds the
 * four uniforms and onInitialized uploads the values once; the fields are private with no setters,
 * so they stay fixed for the filter's life.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

public class SizeOffsetFilter extends OverlayTwoInputFilter {
    private int widthLocation;
    private int heightLocation;
    private int offsetXLocation;
    private int offsetYLocation;
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;

    public SizeOffsetFilter(String fragment, float width, float height, float offsetX, float offsetY) {
        super(fragment);
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Writes to the locations found in onInit, so it has effect only after they have been looked
     * up.
     */
    private void uploadValues() {
        setFloat(widthLocation, width);
        setFloat(heightLocation, height);
        setFloat(offsetXLocation, offsetX);
        setFloat(offsetYLocation, offsetY);
    }

    @Override
    public void onInit() {
        super.onInit();
        widthLocation = GLES20.glGetUniformLocation(getProgramId(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgramId(), "height");
        offsetXLocation = GLES20.glGetUniformLocation(getProgramId(), "offsetX");
        offsetYLocation = GLES20.glGetUniformLocation(getProgramId(), "offsetY");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        uploadValues();
    }
}
