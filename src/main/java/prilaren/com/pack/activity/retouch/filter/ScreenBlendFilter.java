/*
 * Blender that draws a screen blend of two textures with one BlendProgram built from the
 * ios_blend_screen_fs fragment shader. blend hands itself to BlenderDefaults.blend, while
 * blendWithPool configures and draws the program directly.
 */
package prilaren.com.pack.activity.retouch.filter;

import com.weltetec.blend.BlendProgram;
import com.weltetec.blend.Blender;
import com.weltetec.blend.BlenderDefaults;
import com.mockupfor.everything.R;

import app.render.pool.TexturePool;
import gl.render.Framebuffer2;
import gl.render.Texture;
import prilaren.com.pack.App;

public class ScreenBlendFilter implements Blender {

    private final BlendProgram blendFilter;

    public ScreenBlendFilter() {
        String fragment = ShaderLoader.loadShaderFromRaw(App.appContext, R.raw.ios_blend_screen_fs);
        blendFilter = new BlendProgram(fragment);
    }

    @Override
    public void blend(Framebuffer2 framebuffer, int pw, int ph, Texture background, Texture over, float alpha) {
        BlenderDefaults.blend(this, framebuffer, pw, ph, background, over, alpha);
    }

    @Override
    public void blendWithPool(Framebuffer2 framebuffer, int pw, int ph, Texture background, Texture over, float alpha, TexturePool texturePool) {
        // The program is activated before its uniforms are reset and set, so the new values apply
        // to it. The viewport matches the target size pw by ph, and alpha is passed through as
        // given.
        blendFilter.use();

        blendFilter.resetUniforms();
        blendFilter.setViewport(0, 0, pw, ph);
        blendFilter.setAlpha(alpha);
        blendFilter.getTransform().setIdentity();
        blendFilter.getTransform().scale(1, 1, 1, 0.5f, 0.5f, 0.0f);

        // bind image
        blendFilter.bindTexture("inputImageTexture", background);
        // background feeds inputImageTexture and over feeds inputImageTexture2, and the result is
        // drawn into framebuffer.
        blendFilter.bindTexture("inputImageTexture2", over);
        blendFilter.setTarget(framebuffer);
        blendFilter.draw();
    }

    @Override
    public void destroy() {
        if (blendFilter != null) {
            blendFilter.destroy();
        }
    }
}
