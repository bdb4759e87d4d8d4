package prilaren.com.pack.activity.custom.s;

import com.weltetec.blend.BlendMode;

/**
 * Each from field pairs with its to field: the blend switch, mode and X/Y offset before and after
 * the edit. Handled by picBoxPanel as a LayerAction.
 */
public class LayerChangeAction extends LayerAction {

    public boolean fromVisible;
    public BlendMode fromBlend;
    public float fromOffsetX;
    public float fromOffsetY;

    public boolean toVisible;
    public BlendMode toBlend;
    public float toOffsetX;
    public float toOffsetY;

    public LayerChangeAction(boolean fromVisible, BlendMode fromBlend, float fromOffsetX, float fromOffsetY, boolean toVisible, BlendMode toBlend, float toOffsetX, float toOffsetY) {
        this.fromVisible = fromVisible;

        this.fromBlend = fromBlend;
        this.fromOffsetX = fromOffsetX;
        this.fromOffsetY = fromOffsetY;

        this.toVisible = toVisible;
        this.toBlend = toBlend;
        this.toOffsetX = toOffsetX;
        this.toOffsetY = toOffsetY;
    }

}
