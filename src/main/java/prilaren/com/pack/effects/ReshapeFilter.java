/*
 * Draws a texture through a reshape shader driven by a transform array sent as a matrix uniform.
 * onInit finds the "transform" uniform, onInitialized sends the array given to the constructor,
 * and setTransform both stores and sends a new one, with the vertex shader passing position and
 * texture coordinate straight through.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.opengl.filter.GlProgram;

public class ReshapeFilter extends GlProgram {
    protected int transformLocation;
    /**
     * May be null, as the constructor allows; it is passed to setMatrix4 unchanged.
     */
    private float[] transform;

    public ReshapeFilter(@Nullable float[] transform) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x,position.y,position.z, 1.0);\n" +
                "   textureCoordinate = vec2(inputTextureCoordinate.x, inputTextureCoordinate.y);\n" +
                "}",
                EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreshape));
        this.transform = transform;
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        transformLocation = GLES20.glGetUniformLocation(programId, "transform");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTransform(transform);
    }

    /**
     * Stores the array by reference, so later edits to it are seen when onInitialized sends it
     * again.
     */
    public void setTransform(float[] transform) {
        this.transform = transform;
        setMatrix4(transformLocation, this.transform);
    }
}
