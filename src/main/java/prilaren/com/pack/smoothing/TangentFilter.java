/*
 * Runs the s_tangent_fs shader as a single-input filter with no uniforms of its own.
 */
package prilaren.com.pack.smoothing;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.AntiAliasBlackMaskFilter;

public class TangentFilter extends AntiAliasBlackMaskFilter {
    public TangentFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.s_tangent_fs));
    }
}
