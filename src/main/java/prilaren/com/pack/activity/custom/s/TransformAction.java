package prilaren.com.pack.activity.custom.s;

/**
 * A zoom and pan of the preview made on the mesh tab, as translation and scale before and after;
 * goes to bgPanel, which sets them back.
 */
public class TransformAction extends MeshAction {

    public float beforeTranslationX;
    public float beforeTranslationY;
    public float beforeScale;
    public float afterTranslationX;
    public float afterTranslationY;
    public float afterScale;

    public TransformAction(float beforeTranslationX, float beforeTranslationY, float beforeScale,
                           float afterTranslationX, float afterTranslationY, float afterScale) {
        this.beforeTranslationX = beforeTranslationX;
        this.beforeTranslationY = beforeTranslationY;
        this.beforeScale = beforeScale;
        this.afterTranslationX = afterTranslationX;
        this.afterTranslationY = afterTranslationY;
        this.afterScale = afterScale;
    }
}
