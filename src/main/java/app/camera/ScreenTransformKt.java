/*
 * Converts a point in place: x and y are shifted by half of globalSize, then y and z are negated.
 */
package app.camera;

public final class ScreenTransformKt {

    public static void applyTransform(Transformer self, float[] value, int[] globalSize) {
        value[0] = (value[0] - globalSize[0]/2f) * 1;
        value[1] = (value[1] - globalSize[1]/2f) * -1;
        value[2] = value[2] * -1;
    }

}
