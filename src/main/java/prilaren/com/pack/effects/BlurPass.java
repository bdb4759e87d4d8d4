/*
 * One blur pass: a pass-through vertex shader plus a fragment shader read from the given raw
 * resource, driven by an integer size uniform and a float stride uniform.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

import prilaren.com.pack.opengl.filter.GlProgram;

public class BlurPass extends GlProgram {

    private int size = 1;
    private int sizeLocation;

    private float stride;
    private int strideLocation;

    public BlurPass(int raw) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(raw));
    }

    @Override
    protected void onDraw() {
        // Values are uploaded on every draw, so setSize and setStride calls between draws reach
        // the shader without another init.
        super.onDraw();
        GLES20.glUniform1i(this.sizeLocation, this.size);
        GLES20.glUniform1f(this.strideLocation, this.stride);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, which provides the program id these calls need.
        this.sizeLocation = GLES20.glGetUniformLocation(getProgramId(), "size");
        this.strideLocation = GLES20.glGetUniformLocation(getProgramId(), "stride");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setInt(sizeLocation, size);
        setFloat(strideLocation, stride);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStride(float stride) {
        this.stride = stride;
    }
}
