/*
 * Draws an eraser brush pass as a two-input overlay shader, taking its brush settings from an
 * EraserParams object. onInitialized looks up the uniform locations once the program exists, and
 * each draw copies the current params into those uniforms before delegating to the base draw.
 */
package prilaren.com.pack.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.FloatBuffer;

import prilaren.com.pack.bean.EraserParams;

public class EraserFilter extends OverlayTwoInputFilter {
    public EraserFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockuperaser));
    }

    /**
     * Held by reference, so later changes to its fields reach the next draw; while null, draw
     * updates no uniforms.
     */
    private EraserParams params;
    private int smartLocation;
    private int ratioLocation;
    private int hardnessLocation;
    private int currPointLocation;
    private int radiusLocation;
    private int modeLocation;
    private int alphaLocation;

    public void setParams(EraserParams params) {
        this.params = params;
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (params != null) {
            setInt(smartLocation, params.isSmart ? 1 : 0);
            setFloat(ratioLocation, params.ratio);
            setFloat(hardnessLocation, params.getHardness());

            PointF currP = params.currP;
            if (currP != null) {
                // The y value is flipped, e.g. a point at y 0.2 is sent as 0.8; when currP is null
                // the uniform keeps its last value.
                setVec2(currPointLocation, new float[]{currP.x, 1 - currP.y});
            }
            setFloat(radiusLocation, params.getSize());
            // Any non-zero mode collapses to 1, e.g. mode 2 is sent as 1.
            setInt(modeLocation, params.mode == 0 ? 0 : 1);
            setFloat(alphaLocation, params.getAlpha());
        }
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Looked up after super.onInitialized so the program id is valid; a name the shader lacks
        // gives -1, and GL ignores uniform writes to location -1.
        radiusLocation = GLES20.glGetUniformLocation(getProgramId(), "radius");
        currPointLocation = GLES20.glGetUniformLocation(getProgramId(), "currPoint");
        ratioLocation = GLES20.glGetUniformLocation(getProgramId(), "ratio");
        smartLocation = GLES20.glGetUniformLocation(getProgramId(), "smart");
        modeLocation = GLES20.glGetUniformLocation(getProgramId(), "mode");
        hardnessLocation = GLES20.glGetUniformLocation(getProgramId(), "hardness");
        alphaLocation = GLES20.glGetUniformLocation(getProgramId(), "alpha");
    }
}
