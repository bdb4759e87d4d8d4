/*
 * Three-input filter for the mock_up_tex_mask_fs shader: the main image on unit 0, normalTex on
 * unit 1 and maskTex on unit 2.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class MaskTexFilter extends BaseFilter {

    private int normalTexLocation;
    private int maskTexLocation;

    public MaskTexFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.mock_up_tex_mask_fs));
    }

    @Override
    public void onBindExtraTexture(int textureId) {
        super.onBindExtraTexture(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(normalTexLocation, 1);
    }

    /**
     * The filter must be drawn with drawFrameWithExtras, since drawFrame never calls this hook and
     * maskTex would stay unbound.
     */
    @Override
    public void onBindExtraTexture2(int textureId) {
        super.onBindExtraTexture2(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(maskTexLocation, 2);
    }

    @Override
    public void findLocations() {
        super.findLocations();
        normalTexLocation = GLES20.glGetUniformLocation(program, "normalTex");
        maskTexLocation = GLES20.glGetUniformLocation(program, "maskTex");
    }
}
