/*
 * Base for two-input filters: the vertex shader transforms one quad position and two independent
 * texture-coordinate sets, each by its own matrix, and passes them to the caller's fragment shader
 * as textureCoordinate and textureCoordinate2. prepareDraw rewinds and uploads the three matrices,
 * sends the black-mask flag, then enables and binds a separate quad binder for each coordinate
 * attribute, and finishDraw disables those attributes after the draw.
 */
package app.render.filter;

import androidx.annotation.NonNull;

import app.render.geometry.BaseGlDrawer;
import app.render.geometry.TextureQuad;
import gl.render.GlBuffer;

import java.nio.Buffer;

public class DualTextureFilter extends BaseGlDrawer {
    private final TextureQuad attribBinder = TextureQuad.create();
    /**
     * A second binder, so the two coordinate attributes are fed from separate quad objects.
     */
    private final TextureQuad attribBinder2 = TextureQuad.create();
    private final GlBuffer vertexMatrix = new GlBuffer();
    private final GlBuffer textureMatrix = new GlBuffer();
    /**
     * Matrix for the second coordinate set, filled by callers through getTextureMatrix2.
     */
    private final GlBuffer textureMatrix2 = new GlBuffer();
    /**
     * Sent as an int 0 or 1 uniform; a fragment shader that reads it must declare
     * blackMaskEnabled.
     */
    private boolean blackMaskEnabled = false;

    public DualTextureFilter(String fs) {
        super("attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        "attribute vec2 inputTextureCoordinate2;" +
                        "uniform mat4 uVertexMatrix;\n" +
                        "uniform mat4 uTextureMatrix;\n" +
                        "uniform mat4 uTextureMatrix2;" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 textureCoordinate2;\n" +
                        "void main(){\n" +
                        "    gl_Position = uVertexMatrix*position;\n" +
                        "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                        "    textureCoordinate2 = (uTextureMatrix2*vec4(inputTextureCoordinate2,0,1)).xy;\n" +
                        "}",
                fs);
    }

    public GlBuffer getTextureMatrix2() {
        return textureMatrix2;
    }

    public GlBuffer getVertexMatrix(){
        return vertexMatrix;
    }

    public void setBlackMaskEnabled(boolean blackMaskEnabled) {
        this.blackMaskEnabled = blackMaskEnabled;
    }

    @Override
    protected void finishDraw() {
        int texCoord = getAttribLocation("inputTextureCoordinate");
        if(texCoord != -1)
            attribBinder.disableAttribArray(texCoord);
        int texCoord2 = getAttribLocation("inputTextureCoordinate2");
        if(texCoord2 != -1)
            attribBinder.disableAttribArray(texCoord2);
    }

    @Override
    protected void prepareDraw() {
        ((Buffer) vertexMatrix.getBuffer()).position(0);
        // No location check here: the built-in vertex shader uses all three matrices, so they are
        // always active. Each buffer is rewound before its upload.
        setMatrix4Array("uVertexMatrix",1,vertexMatrix.getBuffer());
        ((Buffer) textureMatrix.getBuffer()).position(0);
        setMatrix4Array("uTextureMatrix",1,textureMatrix.getBuffer());
        ((Buffer) textureMatrix2.getBuffer()).position(0);
        setMatrix4Array("uTextureMatrix2",1,textureMatrix2.getBuffer());
        setInt("blackMaskEnabled", blackMaskEnabled ? 1 : 0);

        // An attribute the program does not use has location -1 and is left alone.
        int texCoord = getAttribLocation("inputTextureCoordinate");
        if(texCoord != -1){
            attribBinder.enableAttribArray(texCoord);
            attribBinder.bindAttribute(texCoord);
        }
        int texCoord2 = getAttribLocation("inputTextureCoordinate2");
        if(texCoord2 != -1){
            attribBinder2.enableAttribArray(texCoord2);
            attribBinder2.bindAttribute(texCoord2);
        }
    }

    @NonNull
    @Override
    protected String getAttributeName() {
        return "position";
    }
}
