/*
 * Maps a coordinate array in place using the global size; both tracks delegate to
 * ScreenTransformKt.
 */
package app.camera;

public interface Transformer {
    
    void transform(float[] value, int[] globalSize);
    
}
