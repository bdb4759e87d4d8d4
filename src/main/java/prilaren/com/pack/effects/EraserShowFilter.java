/*
 * Shows the eraser result with a two-input overlay shader driven by two flags, reversing and
 * restore. onInitialized finds their uniform locations, and each draw sends both flags to the
 * shader as 0 or 1 before the base draw.
 */
package prilaren.com.pack.effects;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

public class EraserShowFilter extends OverlayTwoInputFilter {
    public EraserShowFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockuperasershow));
    }

    private boolean reversing;
    private int reversingLocation;
    private int isRestoreLocation;
    /**
     * Stored only; the new value reaches the shader at the next draw.
     */
    private boolean restore = false;

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        setInt(reversingLocation, reversing ? 1 : 0);
        setInt(isRestoreLocation, restore ? 1 : 0);
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        reversingLocation = GLES20.glGetUniformLocation(getProgramId(), "reversing");
        isRestoreLocation = GLES20.glGetUniformLocation(getProgramId(), "isRestore");
    }
}
