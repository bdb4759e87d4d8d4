/*
 * Blurs a texture in two shader passes. prepare initializes both passes on first use and fits the
 * framebuffers and pass sizes to the values from setSize. filter then renders the vertical pass
 * into a pooled temporary framebuffer, and the horizontal pass from that into a kept output
 * framebuffer. prepare reads steps and radius on every filter call. The returned texture belongs
 * to the output framebuffer, which the next filter call draws into again and release returns to
 * the pool.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import app.render.pool.FramebufferPool;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Texture;

import com.mockupfor.everything.R;

import prilaren.com.pack.opengl.filter.GlUtils;

public class BlurFilter {
    /**
     * Supplies both the temporary framebuffer taken on each filter call and the kept output
     * framebuffer.
     */
    private FramebufferPool framebufferPool;

    private BlurPass horizontalPass = new BlurPass(R.raw.blur_h);
    private BlurPass verticalPass = new BlurPass(R.raw.blur_v);

    private Framebuffer outputFramebuffer;

    /**
     * -1 means no explicit step, so prepare divides by the image height (vertical) or width
     * (horizontal) to get the stride.
     */
    private int verticalStep = -1;
    private int horizontalStep = -1;
    private int radius;
    private int width, height;

    public BlurFilter(FramebufferPool framebufferPool) {
        this.framebufferPool = framebufferPool;
    }

    private void prepare() {
        if(!verticalPass.isInitialized())
            verticalPass.init();

        if(!horizontalPass.isInitialized())
            horizontalPass.init();

        if (outputFramebuffer == null) {
            outputFramebuffer = framebufferPool.obtainFramebuffer(1, width, height);
        }

        // size changed
        if (outputFramebuffer.getWidth() != width || outputFramebuffer.getHeight() != height) {
            // The old output goes back to the pool before one of the current size is obtained, so
            // a resize keeps only one output framebuffer.
            framebufferPool.recycleFramebuffer(outputFramebuffer);
            outputFramebuffer = framebufferPool.obtainFramebuffer(1, width, height);
        }

        if (horizontalPass.getWidth() != width || horizontalPass.getHeight() != height) {
            horizontalPass.onOutputSizeChanged(width, height);
        }
        if (verticalPass.getWidth() != width || verticalPass.getHeight() != height) {
            verticalPass.onOutputSizeChanged(width, height);
        }

        // the kernel size is kept odd
        if (radius % 2 == 0)
            radius++;

        // Stride is the reciprocal of the step. With no step and a height of 720 it is 1/720,
        // about 0.00139, one texel in normalized coordinates.
        verticalPass.setStride(1f
                / (verticalStep == -1 ? height : verticalStep));

        horizontalPass.setStride(1f
                / (horizontalStep == -1 ? width : horizontalStep));

        verticalPass.setSize(radius);
        horizontalPass.setSize(radius);
    }

    /**
     * After this, a texture returned earlier by filter belongs to a framebuffer that is back in
     * the pool.
     */
    public void release() {
        if (framebufferPool != null) {
            framebufferPool.recycleFramebuffer(outputFramebuffer);
        }
        if (verticalPass != null)
            verticalPass.destroy();
        if (horizontalPass != null)
            horizontalPass.destroy();
    }

    public Texture filter(Texture texture) {
        prepare();

        // Taken on each call and recycled once the horizontal pass has read its texture.
        Framebuffer tempFramebuffer = framebufferPool.obtainFramebuffer(1, width, height);

        tempFramebuffer.bind();
        GLES20.glViewport(0, 0, tempFramebuffer.getWidth(), tempFramebuffer.getHeight());
        GlHelper.activateTexture(0);

        // The vertical pass samples the input and the horizontal pass then reads this temp
        // texture, so the pass order and the unbind in between must stay.
        verticalPass.draw(texture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);

        tempFramebuffer.unbind();


        outputFramebuffer.bind();
        GLES20.glViewport(0, 0, outputFramebuffer.getWidth(), outputFramebuffer.getHeight());
        GlHelper.activateTexture(0);
        horizontalPass.draw(tempFramebuffer.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);

        outputFramebuffer.unbind();

        framebufferPool.recycleFramebuffer(tempFramebuffer);
        return outputFramebuffer.getTexture();
    }

    public void setVerticalStep(int verticalStep) {
        this.verticalStep = verticalStep;
    }

    public void setHorizontalStep(int horizontalStep) {
        this.horizontalStep = horizontalStep;
    }

    public void setSteps(int horizontalStep, int verticalStep) {
        setHorizontalStep(horizontalStep);
        setVerticalStep(verticalStep);
    }

    /**
     * Rounds an even radius up, so 4 becomes 5; prepare rounds the stored value the same way.
     */
    public void setRadius(int radius) {
        if (radius % 2 == 0) {
            radius++;
        }
        if (this.radius != radius) {
            this.radius = radius;
        }
    }

    /**
     * filter uses these values for framebuffer sizes and viewports, and for strides when no step
     * is set.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
