/*
 * Blends an overlay texture onto the input with its own fragment shader and the inherited
 * two-input setup.
 */
package prilaren.com.pack.effects;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

public class OverlayFilter extends OverlayTwoInputFilter {
    public OverlayFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupoverlay));
    }
}
