/*
 * Runs a texture through a pre-processing shader whose behaviour is picked by an integer texture
 * mode. setMode only stores the value; every draw sends it to the "textureMode" uniform, whose
 * location onInitialized finds once the program exists, so a mode change takes effect on the next
 * draw.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.opengl.filter.GlProgram;

public class MockupPreFilter extends GlProgram {
    public MockupPreFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupautopre));
    }
    /**
     * Defaults to 0 until setMode is called.
     */
    private int mode;
    private int textureModeLocation;
    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        setInt(textureModeLocation, mode);
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        textureModeLocation = GLES20.glGetUniformLocation(getProgramId(), "textureMode");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
