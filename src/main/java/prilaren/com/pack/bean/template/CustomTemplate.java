/*
 * Extends the base template with three on/off switches, defaulting to on, off and on, and an
 * optional point.
 */
package prilaren.com.pack.bean.template;

import android.graphics.PointF;

import androidx.annotation.Nullable;

public class CustomTemplate extends Template {

    public boolean switchPerspective = true;
    public boolean switch3dWrap = false;
    public boolean switchOpenBlend = true;
    @Nullable
    public PointF picBoxScaleCenter;
}
