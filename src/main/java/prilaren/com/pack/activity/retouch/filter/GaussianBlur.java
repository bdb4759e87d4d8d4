/*
 * Two-pass blur. A vertical filter renders the input into the caller's FrameBuffer, then a
 * horizontal filter renders that result into the same buffer, and the buffer's final texture is
 * returned. Both passes read the size and sigma set through this class.
 */
package prilaren.com.pack.activity.retouch.filter;

import android.opengl.GLES20;

import prilaren.com.pack.opengl.buffer.FrameBuffer;

public class GaussianBlur {

    private final GaussianVBlurFilter verticalBlur;
    private final GaussianHBlurFilter horizontalBlur;

    public GaussianBlur() {
        verticalBlur = new GaussianVBlurFilter();
        horizontalBlur = new GaussianHBlurFilter();
    }

    /**
     * The viewport is set once and serves both passes, and the caller's buffer ends up sized width
     * by height.
     */
    public int blur(int texture, int width, int height, FrameBuffer buffer) {
        verticalBlur.setSize(width, height);
        horizontalBlur.setSize(width, height);

        buffer.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        verticalBlur.drawFrame(texture, -1);
        buffer.flush();

        // The texture from the first pass becomes the input of the second pass.
        int inputTex = buffer.getTexture();
        buffer.setSize(width, height);
        horizontalBlur.drawFrame(inputTex, -1);
        buffer.flush();

        return buffer.getTexture();
    }

    public void destroy() {
        if (verticalBlur != null) {
            verticalBlur.destroy();
        }

        if (horizontalBlur != null) {
            horizontalBlur.destroy();
        }
    }

    public void setSigma(float sigma) {
        if (horizontalBlur != null) {
            horizontalBlur.setSigma(sigma);
        }

        if (verticalBlur != null) {
            verticalBlur.setSigma(sigma);
        }
    }

}
