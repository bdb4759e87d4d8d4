/*
 * Receives a flattened landmark coordinate array; this handler ignores it.
 */
package app.face.detect;

public class FaceLandmarkSink {

    public void onLandmarks(float[] data) {
    }
}
