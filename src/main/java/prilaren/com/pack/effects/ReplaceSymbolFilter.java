/*
 * Swaps a symbol in the input for the overlay texture with its own fragment shader; draw and
 * onInitialized only delegate, so all texture and coordinate setup comes from the two-input base.
 */
package prilaren.com.pack.effects;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

public class ReplaceSymbolFilter extends OverlayTwoInputFilter {
    public ReplaceSymbolFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreplacesymbol));
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
