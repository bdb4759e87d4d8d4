/*
 * Two-input overlay filter whose fragment shader is read from the cutwidthmask raw resource.
 */
package prilaren.com.pack.effects;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

public class CutWidthMaskFilter extends OverlayTwoInputFilter {
    public CutWidthMaskFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.cutwidthmask));
    }
}
