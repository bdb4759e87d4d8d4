/*
 * Groups a scene node layer, the clip drawn on it and its visibility parameters; constructors and
 * setters store the given references without copying.
 */
package prilaren.com.pack.bean.clip;

import app.render.effect2.SceneNode;

public class Sticker {
    public SceneNode layer;
    public ClipBase clip;
    public VisibilityParams params;

    public Sticker() {
    }

    public Sticker(VisibilityParams params, ClipBase clip) {
        this.params = params;
        this.clip = clip;
    }

    public Sticker(VisibilityParams params, ClipBase clip, SceneNode layer) {
        this.params = params;
        this.clip = clip;
        this.layer = layer;
    }

    public void setLayer(SceneNode layer) {
        this.layer = layer;
    }

    public void setClip(ClipBase clip) {
        this.clip = clip;
    }

    public void setParams(VisibilityParams params) {
        this.params = params;
    }
}
