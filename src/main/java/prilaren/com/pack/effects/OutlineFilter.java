/*
 * Draws an outline from two input textures with a colour, a threshold and an outline-only flag.
 * The setters only store values, converting the colour into a normalized RGBA array, and
 * prepareDraw sends them as uniforms on every draw. render binds the two textures by their sampler
 * names, draws into the given framebuffer and returns the id of the first input texture rather
 * than of the framebuffer.
 */
package prilaren.com.pack.effects;

import android.graphics.Color;

import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.filter.DualTextureFilter;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

public class OutlineFilter extends DualTextureFilter {
    private int color = 0xffff0000;
    private float[] colorRgba = new float[4];
    private float threshold;
    private boolean outlineOnly;

    public OutlineFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.outline));
        setColor(0xffff0000);
    }

    public int render(Framebuffer2 fbo, Texture texture, Texture texture2) {
        // Ensures the program exists before it is bound on the first render.
        ensureInitialized();
        useProgram();
        setViewport(0, 0, fbo.getWidth(), fbo.getHeight());
        // Resets the vertex matrix to identity so no earlier transform carries into this draw.
        getVertexMatrix().setIdentity();
        bindTexture(getInputTextureName(), texture);
        bindTexture(getSecondInputTextureName(), texture2);
        runWithState(fbo);
        unbindProgram();
        return texture.id();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void finishDraw() {
        super.finishDraw();
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("threshold", threshold);
        setVec4Array("color", 1, colorRgba, 0);
        setInt("outlineOnly", outlineOnly ? 1 : 0);
    }

    public void setColor(int color) {
        this.color = color;
        // Each channel is scaled to 0..1, e.g. 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha
        // 128/255 ≈ 0.502; the default red gives (1, 0, 0, 1).
        colorRgba[0] = Color.red(color) / 255f;
        colorRgba[1] = Color.green(color) / 255f;
        colorRgba[2] = Color.blue(color) / 255f;
        colorRgba[3] = Color.alpha(color) / 255f;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * With true the shader draws the outline alone, without the input inside it.
     */
    public void setOutlineOnly(boolean outlineOnly) {
        this.outlineOnly = outlineOnly;
    }

    public String getInputTextureName() {
        return "inputImageTexture";
    }

    public String getSecondInputTextureName() {
        return "inputImageTexture2";
    }
}
