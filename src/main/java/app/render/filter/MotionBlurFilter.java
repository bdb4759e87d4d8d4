/*
 * Motion-blur filter over two inputs, driven by a fragment shader loaded from the asset
 * shader/motion_blur.glsl through EncryptShaderUtil. Each setter stores a value in a field or a
 * small array; prepareDraw first lets the dual-texture base upload matrices and coordinates, then
 * sends every stored value as a uniform of the same name, with fade sent as 1.0 or 0.0.
 */
package app.render.filter;

import com.prilaren.utils.EncryptShaderUtil;

public class MotionBlurFilter extends DualTextureFilter {
    private float progress;
    private boolean fade = false;
    /**
     * These two-element arrays hold x and y pairs that go out as vec2 uniforms.
     */
    private final float[] texSize = new float[2];
    private final float[] texPos = new float[2];
    private float texRotate = 0f;
    private final float[] direction = new float[2];
    /**
     * The three Acc factors start at 1.0 until set.
     */
    private float moveAcc = 1.0f;
    private float angleAcc = 1.0f;
    private float scaleAcc = 1.0f;
    private float opacity = 1.0f;
    private final float[] canvasSize = new float[2];
    private final float[] realBlurTargetPos = new float[2];
    private final float[] realBlurTargetSize = new float[2];

    public MotionBlurFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("shader/motion_blur.glsl"));
    }

    public void setProgress(float p) {
        progress = p;
    }

    public void setTexSize(float width, float height) {
        texSize[0] = width;
        texSize[1] = height;
    }

    public void setTexPos(float x, float y) {
        texPos[0] = x;
        texPos[1] = y;
    }

    public void setTexRotate(float r) {
        texRotate = r;
    }

    /**
     * A zero vector is rejected with a RuntimeException whose message holds both values, so once
     * set the direction is always a non-zero pair; before any call it is (0, 0).
     */
    public void setDirection(float x, float y) {
        if (x == 0f && y == 0f) {
            throw new RuntimeException(x + " " + y);
        }
        direction[0] = x;
        direction[1] = y;
    }

    public void setMoveAcc(float moveAcc) {
        this.moveAcc = moveAcc;
    }

    public void setAngleAcc(float angleAcc) {
        this.angleAcc = angleAcc;
    }

    public void setScaleAcc(float scaleAcc) {
        this.scaleAcc = scaleAcc;
    }

    public void setCanvasSize(float width, float height) {
        canvasSize[0] = width;
        canvasSize[1] = height;
    }

    /**
     * Stores a rectangle as a position pair and a size pair, sent as two separate vec2 uniforms.
     */
    public void setRealBlurTarget(float xPos, float yPos, float width, float height) {
        realBlurTargetPos[0] = xPos;
        realBlurTargetPos[1] = yPos;
        realBlurTargetSize[0] = width;
        realBlurTargetSize[1] = height;
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("fade", fade ? 1f : 0f);
        setFloat("progress", progress);
        setVec2("texSize", texSize[0], texSize[1]);
        setVec2("texPos", texPos[0], texPos[1]);
        setFloat("texRotate", texRotate);
        setVec2("direction", direction[0], direction[1]);
        setFloat("moveAcc", moveAcc);
        setFloat("angleAcc", angleAcc);
        setFloat("scaleAcc", scaleAcc);
        setFloat("opacity", opacity);
        setVec2("canvasSize", canvasSize[0], canvasSize[1]);
        setVec2("realBlurTargetPos", realBlurTargetPos[0], realBlurTargetPos[1]);
        setVec2("realBlurTargetSize", realBlurTargetSize[0], realBlurTargetSize[1]);
    }
}
