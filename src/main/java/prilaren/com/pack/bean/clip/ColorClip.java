/*
 * Clip that stands for one solid ColorInt and inherits all shared clip settings; clone copies the
 * base fields through ClipBase.clone and then the color.
 */
package prilaren.com.pack.bean.clip;

import androidx.annotation.Nullable;

public class ColorClip extends ClipBase {

    /**
     * 纯色ColorInt
     */
    public int color;

    public ColorClip() {
    }

    public ColorClip(int id, int color) {
        super(id);
        setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Nullable
    @Override
    public ColorClip clone() {
        ColorClip clip = (ColorClip) super.clone();
        if (clip == null) {
            return null;
        }
        clip.color = this.color;
        return clip;
    }
}
