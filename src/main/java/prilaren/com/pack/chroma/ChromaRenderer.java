/*
 * Draws a source texture area into a framebuffer rectangle through the chroma_only raw shader. It
 * feeds the key color to the shader as the uColor vec4 and the threshold and slope pair as the
 * uInfo vec2. Each render call initializes the program when needed, sets the viewport to the
 * destination rectangle, copies the caller's area into a reused AreaF, binds the texture, draws
 * and unbinds the program.
 */
package prilaren.com.pack.chroma;

import android.util.Log;

import gl.render.Framebuffer2;
import gl.render.Texture;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.geometry.TextureQuad;

import gl.GlHelper;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.retouch.filter.ShaderLoader;

//绿幕混合
class ChromaRenderer extends AntiAliasBlackMaskFilter implements FrameRenderer {
    /**
     * Scratch buffers are reused on every call, so they are not allocated per frame, and each
     * render overwrites their contents.
     */
    private final float[] color = new float[4];
    private final float[] info = new float[2];
    private final AreaF area = new AreaF();
    public ChromaRenderer() {
        super(ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.chroma_only));
    }




    public void setColor(int color) {

        GlHelper.colorToVec4(this.color, color);
        setVec4Array("uColor", 1, this.color, 0);
    }



    @Override
    public void render(Framebuffer2 dst, int dstX, int dstY, int dstW, int dstH, Texture src, AreaF areaF, int color, float threshold, float slope) {

        // If the shader program cannot be initialized, the frame is skipped and dst is left
        // untouched.
        if (!ensureInitialized()) {
            Log.e(tag, "render: program init failed.");
            return;
        }

        useProgram();
        setViewport(dstX, dstY, dstW, dstH);

        TextureQuad attribBinder = getAttribBinder();

        area.setSize(areaF.w(), areaF.h());
        area.setPos(areaF.x(), areaF.y());
        area.r(areaF.r());
        attribBinder.updateFromArea(dstW, dstH, area);

        setColor(color);

        info[0] = threshold;
        info[1] = slope;
        setVec2Array("uInfo", 1, info, 0);

        bindTexture(getInputTextureName(), src);

        runWithState(dst);

        unbindProgram();
    }



}
