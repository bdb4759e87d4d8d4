package prilaren.com.pack.activity.retouch.filter;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

/**
 * Draws one input texture through the format_fs fragment shader with no extra uniforms.
 */
public class FormatFilter extends BaseFilter {

    public FormatFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext,R.raw.format_fs));
    }

    public void destroy() {
        super.destroy();
    }
}
