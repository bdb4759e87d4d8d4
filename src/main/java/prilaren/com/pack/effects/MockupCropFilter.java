/*
 * Draws a texture through a crop shader controlled by a width ratio and a height ratio, with a
 * vertex shader that passes position and texture coordinate straight through. The constructor's
 * ratios are held in fields, onInit finds the "wCropRatio" and "hCropRatio" uniforms, and
 * onInitialized pushes the stored ratios so they take effect once the program is ready.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.opengl.filter.GlProgram;

public class MockupCropFilter extends GlProgram {
    /**
     * Kept in fields so onInitialized can resend them whenever the program is set up.
     */
    protected float widthRatio;
    protected float heightRatio;
    protected int widthRatioLocation;
    protected int heightRatioLocation;

    public MockupCropFilter(float widthRatio, float heightRatio) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x,position.y,position.z, 1.0);\n" +
                "   textureCoordinate = vec2(inputTextureCoordinate.x, inputTextureCoordinate.y);\n" +
                "}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupcrop));
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        widthRatioLocation = GLES20.glGetUniformLocation(programId, "wCropRatio");
        heightRatioLocation = GLES20.glGetUniformLocation(programId, "hCropRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setWidthRatio(widthRatio);
        setHeightRatio(heightRatio);
    }

    /**
     * Stores the ratio and sends it to the shader at once; the stored copy is what onInitialized
     * sends again.
     */
    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        setFloat(heightRatioLocation, this.heightRatio);
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
        setFloat(widthRatioLocation, this.widthRatio);
    }
}
