/*
 * Draws a drop shadow. render blurs the input with an owned BlurFilter at a reduced size, then a
 * two-texture shader combines the blur as the first sampler with the original as the second into
 * the target framebuffer, shifted by an offset and tinted with a colour and opacity. The setters
 * only store values, and prepareDraw sends the offset, colour and opacity on each draw. destroy
 * releases the blur filter along with the program.
 */
package prilaren.com.pack.effects;

import android.graphics.Color;

import gl.render.Framebuffer2;
import gl.render.GlObject;
import gl.render.Texture;
import app.render.filter.DualTextureFilter;
import app.render.pool.FramebufferPool;
import prilaren.com.pack.utils.GeometryUtils;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

public class ShadowFilter extends DualTextureFilter {
    public BlurFilter blurFilter;
    private int shadowSize;
    private float offsetX = 0;
    private float offsetY = 0;
    private int shadowColor = 0xffffff00;
    /**
     * RGB only; the colour's alpha is dropped, so opacity alone sets the shadow's strength.
     */
    private float[] shadowColorRgb = new float[3];
    private float opacity = 1f;

    public ShadowFilter(FramebufferPool framebufferPool) {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.shadow));
        blurFilter = new BlurFilter(framebufferPool);
        setShadowColor(shadowColor);
    }

    public int render(FramebufferPool framebufferPool, Framebuffer2 fbo, Texture texture) {
        blurFilter.setRadius(shadowSize);
        // Blur at a reduced size that keeps the output's aspect ratio
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(500, 500, fbo.getWidth() * 1f / fbo.getHeight());
        // Steps equal the shorter side of the blur size, e.g. a 500×281 rect gives 281 steps in
        // both directions.
        int steps = Math.min(rect.wInt(), rect.hInt());
        blurFilter.setSteps(steps, steps);
        blurFilter.setSize(rect.wInt(), rect.hInt());
        // The blur result is the first input, and render returns its id rather than the
        // framebuffer's.
        GlObject blur = blurFilter.filter(texture);
        ensureInitialized();
        useProgram();
        setViewport(0, 0, fbo.getWidth(), fbo.getHeight());
        getVertexMatrix().setIdentity();
        bindTexture(getInputTextureName(), blur);
        bindTexture(getSecondInputTextureName(), texture);
        runWithState(fbo);
        unbindProgram();
        return blur.id();
    }

    public void setShadowSize(float shadowSize) {
        // Truncates, e.g. 12.7 becomes 12, which is used as the blur radius on the next render.
        this.shadowSize = (int) shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        // The default 0xffffff00 gives (1, 1, 0).
        shadowColorRgb[0] = Color.red(shadowColor) / 255f;
        shadowColorRgb[1] = Color.green(shadowColor) / 255f;
        shadowColorRgb[2] = Color.blue(shadowColor) / 255f;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setOffsetByAngle(float length, float angle) {
        // Converts degrees to radians, then polar to x and y: length 10 at 90° gives offsetX ≈ 0
        // and offsetY 10, and at 0° gives (10, 0).
        double radianAngle = angle * Math.PI / 180;
        setOffsetX((float) (length * Math.cos(radianAngle)));
        setOffsetY((float) (length * Math.sin(radianAngle)));
    }

    @Override
    public void destroy() {
        super.destroy();
        if (blurFilter != null) {
            blurFilter.release();
        }
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("offsetX", offsetX);
        setFloat("offsetY", offsetY);
        setVec3Array("color", 1, shadowColorRgb, 0);
        setFloat("opacity", opacity);
    }

    public String getInputTextureName() {
        return "inputImageTexture";
    }

    public String getSecondInputTextureName() {
        return "inputImageTexture2";
    }
}
