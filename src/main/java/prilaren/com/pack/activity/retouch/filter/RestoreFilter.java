/*
 * Two-input filter for the mock_up_tex_restore_fs shader, with the main image on unit 0 and the
 * second texture on unit 1 as normalTex. A strength uniform is uploaded before each draw.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;

public class RestoreFilter extends BaseFilter {

    private int normalTexLocation;

    /**
     * Stays 0 until setStrength is called. RetouchFilterChain sets it only through
     * setRestoreStrength.
     */
    private float strength;

    public RestoreFilter() {
        super.init(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.mock_up_tex_restore_fs));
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

    /**
     * This runs with the program current, so the strength upload reaches this shader.
     */
    @Override
    public void onBeforeDraw() {
        super.onBeforeDraw();
        setFloat("strength", strength);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

}
