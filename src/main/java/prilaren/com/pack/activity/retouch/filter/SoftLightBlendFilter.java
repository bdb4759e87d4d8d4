/*
 * Two-input filter for the soft_light_blend_filter shader: the base texture on unit 0 and the
 * blend texture on unit 1 as inputImageTexture2. RetouchFilterChain uses it to merge its full-size
 * and quarter-size blurs.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class SoftLightBlendFilter extends BaseFilter {

    private int blendTexLocation;

    public SoftLightBlendFilter() {
        String fs = ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.soft_light_blend_filter);
        super.init(fs);
    }

    @Override
    public void onBindExtraTexture(int inputTexture2) {
        // The -1 guard also covers direct calls, since drawFrame already filters -1 out.
        if (inputTexture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
            GLES20.glUniform1i(blendTexLocation, 1);
        }
    }

    @Override
    public void findLocations() {
        super.findLocations();
        // A missing sampler only logs, and glUniform1i then ignores location -1.
        blendTexLocation = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        if (blendTexLocation < 0) {
            Log.e("SoftFocusFilter", "initLoc: error texture2");
        }
    }
}
