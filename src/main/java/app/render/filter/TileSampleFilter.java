/*
 * Samples a texture into a target rectangle under a tile mode, using the shared matrix vertex
 * shader and a fragment shader read from shader/tile_sample/tile_sample_fs.glsl. Callers store
 * crop, target and mode values through setters, and setViewport records the viewport size.
 * prepareDraw then uploads the base matrices, sends sizes and mode as uniforms, and rebuilds three
 * more matrices on every draw: a position transform from crop to target, a target-to-texture
 * transform, and that transform's inverse.
 */
package app.render.filter;

import androidx.annotation.NonNull;

import com.prilaren.vavcomposition.utils.file.FileUtils;
import gl.render.GlBuffer;

public class TileSampleFilter extends BaseMatrixFilter {
    private float texWidth, texHeight;
    private float targetX, targetY, targetWidth, targetHeight;
    private float rotationX, rotationY, rotationZ;
    private int tileMode;
    private float viewportWidth, viewportHeight;
    private float cropX, cropY, cropWidth, cropHeight;
    private float rotation;
    private float pivotX, pivotY;
    private float opacity = 1f;

    private final GlBuffer matPosTransform = new GlBuffer();
    private final GlBuffer matTexToTarget = new GlBuffer();
    private final GlBuffer matTargetToTex = new GlBuffer();

    public TileSampleFilter(){
        super("attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        "\n" +
                        "uniform mat4 uVertexMatrix;\n" +
                        "uniform mat4 uTextureMatrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "\n" +
                        "void main(){\n" +
                        "    gl_Position = uVertexMatrix*position;\n" +
                        "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                        "}",
                FileUtils.getStringFromAsset("shader/tile_sample/tile_sample_fs.glsl"));
    }

    /**
     * Crop rectangle, its rotation r, and the pivot (px, py) used for both the scale and the
     * rotation of the position transform.
     */
    public void setCrop(float cx, float cy, float cw, float ch, float r, float px, float py) {
        this.cropX = cx;
        this.cropY = cy;
        this.cropWidth = cw;
        this.cropHeight = ch;
        this.rotation = r;
        this.pivotX = px;
        this.pivotY = py;
    }

    /**
     * The rx and ry values act as the pivot and rz as the angle of the target-to-texture rotation;
     * rz minus the crop rotation also gives the position transform's angle.
     */
    public void setTargetParams(float texWidth, float texHeight, float targetX, float targetY, float targetWidth, float targetHeight, float rx, float ry, float rz) {
        this.texWidth = texWidth;
        this.texHeight = texHeight;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.rotationX = rx;
        this.rotationY = ry;
        this.rotationZ = rz;
    }

    public void setTileMode(int mode) {
        this.tileMode = mode;
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        super.setViewport(x, y, width, height);
        viewportWidth = width;
        viewportHeight = height;
    }

    @Override
    protected void finishDraw() {
        super.finishDraw();
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();

        setFloat("opacity", opacity);
        setVec2("vpSize", viewportWidth, viewportHeight);
        setVec2("texSize", texWidth, texHeight);
        setVec2("targetSize", targetWidth, targetHeight);
        // The int mode is passed through unchanged; its meaning lives in the fragment shader.
        setInt("tileMode", tileMode);

        matPosTransform.setIdentity();
        // Moves the crop centre onto the target centre: for target (100, 50, 200, 100) and crop
        // (0, 0, 100, 50) this translates by (150, 75), then scales by 200/100 = 2 and 100/50 = 2
        // about the pivot. A zero crop width or height makes the float scale infinite.
        matPosTransform.translate(targetX + targetWidth / 2 - (cropX + cropWidth / 2), targetY + targetHeight / 2 - (cropY + cropHeight / 2), 0);
        matPosTransform.scale(targetWidth / cropWidth, targetHeight / cropHeight, 1, pivotX, pivotY, 0);
        matPosTransform.rotateZ(pivotX, pivotY, rotationZ - rotation);
        setMatrix4Array("matPosTransform", 1, matPosTransform.getBuffer());

        matTargetToTex.setIdentity();
        matTargetToTex.rotateZ(rotationX, rotationY, rotationZ);
        matTargetToTex.translate(targetX, targetY, 0);
        setMatrix4Array("matTargetCSYS2TexCSYS", 1, matTargetToTex.getBuffer());

        // The inverse is taken only after matTargetToTex is rebuilt for this draw, so both
        // uniforms describe the same transform.
        GlBuffer.invert(matTargetToTex, matTexToTarget);
        setMatrix4Array("matTexCSYS2TargetCSYS", 1, matTexToTarget.getBuffer());
    }

    @NonNull
    @Override
    protected String getTexCoordAttribute() {
        return "inputTextureCoordinate";
    }

    @NonNull
    public String getInputTextureName() {
        return "inputImageTexture";
    }

    @NonNull
    @Override
    protected String getAttributeName() {
        return "position";
    }
}
