/*
 * Single-input filter for the mock_up_normal_filter_fs shader that uploads the stored size and
 * strength as uniforms on each draw. RetouchFilterChain sets both before every render.
 */
package prilaren.com.pack.activity.retouch.filter;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class NormalFilter extends BaseFilter {

    /**
     * Strength and size stay 0 until their setters run.
     */
    private float strength;

    private int width;
    private int height;

    public NormalFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.mock_up_normal_filter_fs));
    }


    @Override
    public void onBeforeDraw() {
        super.onBeforeDraw();
        setVec2("size", width, height);
        setFloat("strength", strength);
    }

    public void destroy() {
        super.destroy();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
