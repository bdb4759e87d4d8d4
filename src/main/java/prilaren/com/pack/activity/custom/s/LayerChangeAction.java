package prilaren.com.pack.activity.custom.s;

import com.weltetec.blend.BlendMode;

/**
 * visible is the starting value, paired with toVisible; the other from fields pair with their to
 * fields. Handled by picBoxPanel as a LayerAction.
 */
public class LayerChangeAction extends LayerAction {

    public boolean visible;
    public BlendMode fromBlend;
    public float fromOpacity;
    public float fromScale;

    public boolean toVisible;
    public BlendMode toBlend;
    public float toOpacity;
    public float toScale;

    public LayerChangeAction(boolean visible, BlendMode fromBlend, float fromOpacity, float fromScale, boolean toVisible, BlendMode toBlend, float toOpacity, float toScale) {
        this.visible = visible;

        this.fromBlend = fromBlend;
        this.fromOpacity = fromOpacity;
        this.fromScale = fromScale;

        this.toVisible = toVisible;
        this.toBlend = toBlend;
        this.toOpacity = toOpacity;
        this.toScale = toScale;
    }

}
