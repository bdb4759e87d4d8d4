package app.render.effect;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import app.view.text.LayerComponent;
import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * An effect draws from input plus the extra texture into output. Temporary framebuffers come from
 * the pool and go back to it.
 */
public abstract class RenderEffect extends LayerComponent {

    protected boolean ignored;

    /**
     * @param recycler 用于 acquire、recycle framebuffer
     * @param input    输入图像
     * @param output   输出图像
     * @param extra    额外数据
     */
    public abstract void render(@NonNull FramebufferPool recycler,
                                @NonNull Framebuffer2 input, @NonNull Texture extra, @NonNull Texture output);

    public abstract boolean isReady();

    public String toString() {
        return getClass().getSimpleName() + "{ignore=" + ignored + '}';
    }
}
