/*
 * Two-input filter for the mock_up_tex_different_fs shader, with the main image on unit 0 and the
 * second texture on unit 1 as normalTex. It is drawn with drawFrame.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class MockUpTexDifferentFilter extends BaseFilter {

    private int normalTexLocation;

    public MockUpTexDifferentFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.mock_up_tex_different_fs));
    }

    @Override
    public void onBindExtraTexture(int textureId) {
        super.onBindExtraTexture(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(normalTexLocation, 1);
    }

    @Override
    public void findLocations() {
        super.findLocations();
        normalTexLocation = GLES20.glGetUniformLocation(program, "normalTex");
    }
}
