/*
 * Two-input overlay filter whose fragment shader is read from the cut_transparent raw resource.
 */
package prilaren.com.pack.effects;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

public class CutTransparentFilter extends OverlayTwoInputFilter {
    public CutTransparentFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.cut_transparent));
    }
}
