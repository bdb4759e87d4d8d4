/*
 * Wraps one GL program built from a fixed vertex shader and a given fragment shader. It draws a
 * full-screen quad with the main texture on unit 0 and up to four extra textures on units 1 to 4.
 * setupProgram looks up uniform locations by name once; the setters only store values, and each
 * draw uploads them. draw clears the bound target, binds the program, runs queued tasks, uploads
 * uniforms, binds textures, draws and unbinds. renderToTexture runs draw inside the pass's own
 * FrameBuffer and returns that FrameBuffer's texture.
 */
package prilaren.com.pack.template.render.pass;

import android.opengl.GLES20;

import gl.GlHelper;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import prilaren.com.pack.opengl.buffer.FrameBuffer;
import prilaren.com.pack.opengl.filter.GlUtils;

public class ShaderPass {

    // OpenGL 程序ID
    protected int programId;

    // 纹理单元
    protected int inputTextureLocation;
    protected int inputTexture2Location;
    protected int inputTexture3Location;
    protected int inputTexture4Location;
    protected int inputTexture5Location;

    /**
     * Texture ids for slots 2 to 5. A value of -1 means none: binding is skipped and release
     * deletes nothing.
     */
    protected int texture2Id = -1;
    protected int texture3Id = -1;
    protected int texture4Id = -1;
    protected int texture5Id = -1;

    /**
     * Arrays for u_TextureParams1..5 and u_SlotParams1..5, kept by reference from the setters and
     * uploaded whole on each draw. A null array skips its upload.
     */
    private float[] textureParamValues1;
    private float[] textureParamValues2;
    private float[] textureParamValues3;
    private float[] textureParamValues4;
    private float[] textureParamValues5;
    private float[] slotParamValues1;
    private float[] slotParamValues2;
    private float[] slotParamValues3;
    private float[] slotParamValues4;
    private float[] slotParamValues5;

    private float[] colorValues;

    private int positionLocation;

    private int texCoordLocation;

    /**
     * Tasks run in insertion order inside draw, after the program is in use, so they can set its
     * uniforms.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Both start as identity; uploadUniforms falls back to identity if either becomes null.
     */
    private float[] projectionMatrix = GlHelper.createIdentityMatrix();
    private float[] textureMatrix = GlHelper.createIdentityMatrix();

    // 变换矩阵位置
    private int vertexMatrixLocation;
    private int textureMatrixLocation;

    private int textureParams1Location;
    private int textureParams2Location;
    private int textureParams3Location;
    private int textureParams4Location;
    private int textureParams5Location;

    private int slotParams1Location;
    private int slotParams2Location;
    private int slotParams3Location;
    private int slotParams4Location;
    private int slotParams5Location;

    private int colorsLocation;

    private int sizeLocation;
    private int stageSizeLocation;

    private int timeLocation;
    private int totalTimeLocation;

    private int uvMatrixLocation;

    // shader源码存储
    private String vertexShaderSource;
    private String fragmentShaderSource;

    private FrameBuffer framebuffer;

    /**
     * Time in seconds as set by the caller, sent as u_Time; duration is sent as u_TotalTime.
     */
    protected float progress;
    protected float duration;

    /**
     * Used as the viewport, the FrameBuffer size and the value of both u_Size and u_StageSize.
     */
    protected int width;
    protected int height;

    /**
     * vmode 0 flips texture y to 1 - y in the vertex shader, and vmode 1 passes it through. Any
     * other value leaves the vertex source null, so setupProgram returns early and programId stays
     * 0. The program is compiled here, so a GL context must be current.
     */
    public ShaderPass(String fragmentShader, int vmode) {
        List<String> allShaderSource = new ArrayList<>();
        if (vmode == 0) {
            this.vertexShaderSource =
                    "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "   textureCoordinate = vec2(inputTextureCoordinate.x,1.-inputTextureCoordinate.y);\n" +
                            "}";
        } else if (vmode == 1) {
            this.vertexShaderSource =
                    "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "   textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}"
            ;
        }

        this.fragmentShaderSource = fragmentShader;
        this.framebuffer = new FrameBuffer();

        setupProgram();
    }

    /**
     * Extra texture N uses unit N - 1, from texture 2 on unit 1 to texture 5 on unit 4. The
     * sampler uniform is set whenever the program declares it, even with no id. In that case the
     * unit keeps texture 0 from the unbinding at the end of each draw, unless other code bound
     * something else.
     */
    private void bindInputTextures(int mainTexture) {
        bindMainTexture(mainTexture);

        if (inputTexture2Location > -1) {
            GLES20.glUniform1i(inputTexture2Location, 1);
            if (texture2Id != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
            }
        }

        if (inputTexture3Location > -1) {
            GLES20.glUniform1i(inputTexture3Location, 2);
            if (texture3Id != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
            }
        }

        if (inputTexture4Location > -1) {
            GLES20.glUniform1i(inputTexture4Location, 3);
            if (texture4Id != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture4Id);
            }
        }

        if (inputTexture5Location > -1) {
            GLES20.glUniform1i(inputTexture5Location, 4);
            if (texture5Id != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture5Id);
            }
        }
    }

    /**
     * Called once from the constructor; onProgramReady runs last so overrides see valid locations.
     * Names the program does not declare get -1, which the checks below and GL both ignore, so a
     * fragment shader needs only the uniforms it uses.
     */
    private void setupProgram() {
        if (vertexShaderSource == null || fragmentShaderSource == null) return;

        // 创建新的程序
        programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);

        // 重新获取所有uniform和attribute位置
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        vertexMatrixLocation = GLES20.glGetUniformLocation(programId, "uVertexMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(programId, "uTextureMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(programId, "inputImageTexture2");
        inputTexture3Location = GLES20.glGetUniformLocation(programId, "inputImageTexture3");
        inputTexture4Location = GLES20.glGetUniformLocation(programId, "inputImageTexture4");
        inputTexture5Location = GLES20.glGetUniformLocation(programId, "inputImageTexture5");
        textureParams1Location = GLES20.glGetUniformLocation(programId, "u_TextureParams1");
        textureParams2Location = GLES20.glGetUniformLocation(programId, "u_TextureParams2");
        textureParams3Location = GLES20.glGetUniformLocation(programId, "u_TextureParams3");
        textureParams4Location = GLES20.glGetUniformLocation(programId, "u_TextureParams4");
        textureParams5Location = GLES20.glGetUniformLocation(programId, "u_TextureParams5");
        slotParams1Location = GLES20.glGetUniformLocation(programId, "u_SlotParams1");
        slotParams2Location = GLES20.glGetUniformLocation(programId, "u_SlotParams2");
        slotParams3Location = GLES20.glGetUniformLocation(programId, "u_SlotParams3");
        slotParams4Location = GLES20.glGetUniformLocation(programId, "u_SlotParams4");
        slotParams5Location = GLES20.glGetUniformLocation(programId, "u_SlotParams5");
        colorsLocation = GLES20.glGetUniformLocation(programId, "u_Colors");
        sizeLocation = GLES20.glGetUniformLocation(programId, "u_Size");
        timeLocation = GLES20.glGetUniformLocation(programId, "u_Time");
        totalTimeLocation = GLES20.glGetUniformLocation(programId, "u_TotalTime");
        uvMatrixLocation = GLES20.glGetUniformLocation(programId, "u_UVMat");
        stageSizeLocation = GLES20.glGetUniformLocation(programId, "u_StageSize");

        // 通知子类已经创建新程序
        onProgramReady();
    }

    /**
     * Must run after glUseProgram, because glUniform calls target the program in use. Each float
     * array is sent as a uniform array of its own length, e.g. the renderer's five defaults fill a
     * five-element array.
     */
    private void uploadUniforms() {
        if (projectionMatrix == null)
            projectionMatrix = GlHelper.IDENTITY_MATRIX;
        if (textureMatrix == null)
            textureMatrix = GlHelper.IDENTITY_MATRIX;

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, projectionMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);

        if (textureParams1Location > -1) {
            if (textureParamValues1 != null) {
                GLES20.glUniform1fv(textureParams1Location, textureParamValues1.length,
                        FloatBuffer.wrap(textureParamValues1));
            }
        }

        if (textureParams2Location > -1) {
            if (textureParamValues2 != null) {
                GLES20.glUniform1fv(textureParams2Location, textureParamValues2.length,
                        FloatBuffer.wrap(textureParamValues2));
            }
        }

        if (textureParams3Location > -1) {
            if (textureParamValues3 != null) {
                GLES20.glUniform1fv(textureParams3Location, textureParamValues3.length,
                        FloatBuffer.wrap(textureParamValues3));
            }
        }

        if (textureParams4Location > -1) {
            if (textureParamValues4 != null) {
                GLES20.glUniform1fv(textureParams4Location, textureParamValues4.length,
                        FloatBuffer.wrap(textureParamValues4));
            }
        }

        if (textureParams5Location > -1) {
            if (textureParamValues5 != null) {
                GLES20.glUniform1fv(textureParams5Location, textureParamValues5.length,
                        FloatBuffer.wrap(textureParamValues5));
            }
        }

        if (slotParams1Location > -1) {
            if (slotParamValues1 != null) {
                GLES20.glUniform1fv(slotParams1Location, slotParamValues1.length,
                        FloatBuffer.wrap(slotParamValues1));
            }
        }

        if (slotParams2Location > -1) {
            if (slotParamValues2 != null) {
                GLES20.glUniform1fv(slotParams2Location, slotParamValues2.length,
                        FloatBuffer.wrap(slotParamValues2));
            }
        }

        if (slotParams3Location > -1) {
            if (slotParamValues3 != null) {
                GLES20.glUniform1fv(slotParams3Location, slotParamValues3.length,
                        FloatBuffer.wrap(slotParamValues3));
            }
        }

        if (slotParams4Location > -1) {
            if (slotParamValues4 != null) {
                GLES20.glUniform1fv(slotParams4Location, slotParamValues4.length,
                        FloatBuffer.wrap(slotParamValues4));
            }
        }

        if (slotParams5Location > -1) {
            if (slotParamValues5 != null) {
                GLES20.glUniform1fv(slotParams5Location, slotParamValues5.length,
                        FloatBuffer.wrap(slotParamValues5));
            }
        }

        if (colorsLocation > -1) {
            if (colorValues != null) {
                GLES20.glUniform1fv(colorsLocation, colorValues.length,
                        FloatBuffer.wrap(colorValues));
            }
        }

        // u_Size and u_StageSize both get the pass size, and u_UVMat is always (0, 1).
        if (sizeLocation > -1) {
            GLES20.glUniform2f(sizeLocation, width, height);
        }

        if (timeLocation > -1) {
            GLES20.glUniform1f(timeLocation, progress);
        }

        if (totalTimeLocation > -1) {
            GLES20.glUniform1f(totalTimeLocation, duration);
        }

        if (uvMatrixLocation > -1) {
            GLES20.glUniform2f(uvMatrixLocation, 0, 1);
        }

        if (stageSizeLocation > -1) {
            GLES20.glUniform2f(stageSizeLocation, width, height);
        }

        // 子类可以覆写此方法添加自定义uniform
        onUniformsUploaded();
    }


    // 子类可以覆写此方法添加自定义纹理绑定
    protected void bindMainTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
    }

    /**
     * Draws four vertices as a triangle strip, two floats each, from GlUtils buffers. isVideo only
     * chooses the texture coordinate buffer; PassChain passes true for intermediate passes. Both
     * attributes are disabled afterwards so they stay off for other programs.
     */
    protected void drawQuad(boolean isVideo) {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT,
                false, 0, GlUtils.VERTEX_BUFFER);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        if (isVideo) {
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                    false, 0, GlUtils.FLIP_TEX_COORD_BUFFER);
        } else {
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT,
                    false, 0, GlUtils.TEX_COORD_BUFFER);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    // 子类可以覆写此方法添加自定义绘制内容
    protected void onBeforeDraw() {}  // 在绘制主要内容之前调用

    // 子类可以覆写此方法添加自定义uniform
    protected void onUniformsUploaded() {}

    // 子类可以覆写此方法，在程序创建后调用
    protected void onProgramReady() {

    }

    // 释放时调用，子类可覆写
    protected void onRelease() {

    }

    /**
     * Hook called by setSize with the new size; empty here.
     */
    protected void onSizeChanged(int width, int height) {

    }

    /**
     * Leaves texture 0 bound on units 0 to 4 after each draw.
     */
    private void cleanupTextures() {
        unbindAllTextures();
    }

    /**
     * Deletes the FrameBuffer, the program and every texture id still set in slots 2 to 5, then
     * calls onRelease. A caller that does not own those textures must set them to -1 first.
     */
    public void release() {
        framebuffer.release();
        GLES20.glDeleteProgram(programId);

        programId = 0;

        if (texture2Id != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture2Id}, 0);
            texture2Id = -1;
        }

        if (texture3Id != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture3Id}, 0);
            texture3Id = -1;
        }

        if (texture4Id != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture4Id}, 0);
            texture4Id = -1;
        }

        if (texture5Id != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture5Id}, 0);
            texture5Id = -1;
        }

        onRelease();
    }

    /**
     * Draws into whatever framebuffer is bound, after setting the viewport to this pass's size and
     * clearing to transparent black.
     */
    public void draw(int mainTexture, boolean isVideo) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 在绘制主要内容之前可以添加自定义绘制
        onBeforeDraw();

        // 使用shader
        GLES20.glUseProgram(programId);

        // Each queued task runs once and is removed.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.removeFirst().run();
        }

        // 上传uniforms
        uploadUniforms();

        // 绑定纹理
        bindInputTextures(mainTexture);

        // 绘制顶点
        drawQuad(isVideo);

        // 清理
        cleanupTextures();
    }

    /**
     * Sizes the pass's FrameBuffer to the pass size, draws into it and returns its texture id;
     * PassChain feeds that id to the next pass.
     */
    public int renderToTexture(int inputTexture, boolean isVideo) {
        // 绑定FBO
        framebuffer.setSize(width, height);

        // 清理帧缓冲
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // 绘制
        draw(inputTexture, isVideo);

        // 解绑FBO
        framebuffer.flush();

        return framebuffer.getTexture();
    }

    /**
     * Leaves unit 4 active, so later binding code must select its own unit first.
     */
    protected void unbindAllTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Only indexes 2 to 5 are stored, and others are ignored; the main texture comes through draw
     * instead.
     */
    public void setTexture(int textureId, int index) {
        switch (index) {
            case 2:
                this.texture2Id = textureId;
                break;

            case 3:
                this.texture3Id = textureId;
                break;

            case 4:
                this.texture4Id = textureId;
                break;

            case 5:
                this.texture5Id = textureId;
                break;
        }
    }

    /**
     * Accepts indexes 1 to 5. The array is kept by reference, so later changes to it appear on the
     * next draw.
     */
    public void setTextureParams(float[] params, int index) {
        switch (index) {
            case 1:
                this.textureParamValues1 = params;
                break;

            case 2:
                this.textureParamValues2 = params;
                break;

            case 3:
                this.textureParamValues3 = params;
                break;

            case 4:
                this.textureParamValues4 = params;
                break;

            case 5:
                this.textureParamValues5 = params;
                break;
        }
    }

    /**
     * Same indexes and reference rule as setTextureParams.
     */
    public void setSlotParams(float[] params, int index) {
        switch (index) {
            case 1:
                this.slotParamValues1 = params;
                break;

            case 2:
                this.slotParamValues2 = params;
                break;

            case 3:
                this.slotParamValues3 = params;
                break;

            case 4:
                this.slotParamValues4 = params;
                break;

            case 5:
                this.slotParamValues5 = params;
                break;
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Takes effect on the next draw; the FrameBuffer is resized only in renderToTexture.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onSizeChanged(width, height);
    }
}
