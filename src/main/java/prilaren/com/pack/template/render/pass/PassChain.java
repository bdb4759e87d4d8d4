/*
 * Runs shader passes in order, each output texture feeding the next pass, and forwards size, time
 * and duration to every pass.
 */
package prilaren.com.pack.template.render.pass;

import java.util.List;

public class PassChain {

    private List<ShaderPass> passes;

    public PassChain(List<ShaderPass> passes) {
        this.passes = passes;
    }

    public void release() {
        for (ShaderPass pass : passes) {
            pass.release();
        }

        // Afterwards the chain is empty and every call does nothing.
        passes.clear();
    }

    /**
     * For passes A, B and C, the input goes through A's framebuffer and then B's, and C draws into
     * the bound framebuffer. One pass draws directly; an empty list draws nothing.
     */
    public void render(int inputTexture) {
        int textureId = inputTexture;

        for (int i = 0; i < passes.size(); i++) {
            ShaderPass pass = passes.get(i);
            if (i == passes.size() - 1) {  // 最后一个pass输出到当前帧缓冲
                pass.draw(textureId,false);
            } else {  // 其他pass输出到FBO作为下一个pass的输入
                textureId = pass.renderToTexture(textureId,true);
            }
        }
    }

    public List<ShaderPass> getPasses() {
        return passes;
    }

    public void setProgress(float progress) {
        for (ShaderPass pass : passes) {
            pass.setProgress(progress);
        }
    }

    public void setDuration(float duration) {
        for (ShaderPass pass : passes) {
            pass.setDuration(duration);
        }
    }

    public void setSize(int width, int height) {
        for (ShaderPass pass : passes) {
            pass.setSize(width, height);
        }
    }
}
