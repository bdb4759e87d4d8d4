/*
 * Filter that draws its input through the format_fs shader and can mirror it by replacing the
 * texture matrix.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.Matrix;

import com.mockupfor.everything.R;

import gl.GlHelper;

import prilaren.com.pack.App;

public class FormatFilter extends BaseFilter {

    public FormatFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext,R.raw.format_fs));
    }

    public void destroy() {
        super.destroy();
    }

    /**
     * Mirrors the input through the texture matrix: GlHelper.FLIP_NONE, FLIP_HORIZONTAL or
     * FLIP_VERTICAL.
     */
    public void setFlip(int flip) {
        // Horizontal is a translate followed by a scale, giving s' = 1 - s, so s = 0.25 samples
        // 0.75. Vertical does the same to t, and any other flip value keeps identity.
        float[] matrix = GlHelper.createIdentityMatrix();
        if (flip == GlHelper.FLIP_HORIZONTAL) {
            Matrix.translateM(matrix, 0, 1, 0, 0);
            Matrix.scaleM(matrix, 0, -1, 1, 1);
        } else if (flip == GlHelper.FLIP_VERTICAL) {
            Matrix.translateM(matrix, 0, 0, 1, 0);
            Matrix.scaleM(matrix, 0, 1, -1, 1);
        }
        textureMatrix = matrix;
    }
}
