/*
 * One pass of GaussianBlur using the gaussian_h shader. It keeps sigma and the pixel size and
 * uploads them as the "size" and "sigma" uniforms before each draw.
 */
package prilaren.com.pack.activity.retouch.filter;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class GaussianHBlurFilter extends BaseFilter {

    /**
     * All three stay 0 until setSigma and setSize are called.
     */
    private float sigma;
    private int width;
    private int height;

    public GaussianHBlurFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.gaussian_h));
    }

    public void onBeforeDraw() {
        super.onBeforeDraw();
        setVec2("size", width, height);
        setFloat("sigma", sigma);
    }

    public void destroy() {
        super.destroy();
    }

    public void setSigma(float sigma) {
        this.sigma = sigma;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
