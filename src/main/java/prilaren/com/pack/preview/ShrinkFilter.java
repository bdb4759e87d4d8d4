/*
 * Draws a texture through a GlProgram whose shaders are loaded from raw resources, onto a mesh
 * given as vertex and texture coordinate arrays. The setters turn the arrays into the float
 * buffers that draw reads. onInit adds the matrix uniform lookups after the base setup. draw
 * clears the viewport, sets identity matrices, and draws indexed triangles, a four-corner fan or a
 * plain triangle list.
 */
package prilaren.com.pack.preview;

import android.opengl.GLES20;
import android.util.Log;

import gl.GlHelper;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import prilaren.com.pack.opengl.filter.GlProgram;

public class ShrinkFilter extends GlProgram {

    public float[] vertexCoords = {
            -1.0f,1.0f,
            -1.0f,-1.0f,
            1.0f,-1.0f,
            1.0f,1.0f
    };

    public float[] textureCoords = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };

    /**
     * When non-null, draw uses these as triangle indices instead of drawing the vertices in order.
     */
    public short[] indices;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private int texMatrixLocation;
    private int vertexMatrixLocation;

    public ShrinkFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_vs1), EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.format_fs1));
    }

    private void fetchUniformLocations() {
        vertexMatrixLocation = GLES20.glGetUniformLocation(getProgramId(), "vertexMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(getProgramId(), "texMatrix");
    }

    /**
     * Null restores a copy of the default coordinates; either way a new buffer is built for draw
     * to read.
     */
    public void setTextureCoords(float[] textureCoords){
        if (textureCoords == null){
            this.textureCoords = GlHelper.DEFAULT_TEXTURE_COORDS.clone();
            texCoordBuffer = GlHelper.createFloatBuffer(this.textureCoords);
        } else {
            this.textureCoords = textureCoords;
            texCoordBuffer = GlHelper.createFloatBuffer(this.textureCoords);
        }
    }

    /**
     * The buffer is built only here, while draw takes its vertex count from vertexCoords, so set
     * coordinates through this setter to keep the two matched.
     */
    public void setVertexCoords(float[] vertexCoords){
        if (vertexCoords == null){
            this.vertexCoords = GlHelper.DEFAULT_VERTEX_COORDS.clone();
            vertexBuffer = GlHelper.createFloatBuffer(this.vertexCoords);
        } else {
            this.vertexCoords = vertexCoords;
            vertexBuffer = GlHelper.createFloatBuffer(this.vertexCoords);
        }
    }

    @Override
    public void onInit() {
        // super.onInit runs first so the program id exists before the uniform lookups.
        super.onInit();
        fetchUniformLocations();
    }

    /**
     * Requires both setters to have been called, since they are the only places the buffers are
     * built; wI and hI set the viewport size.
     */
    public void draw(int texID, int wI, int hI) {
        GLES20.glViewport(0, 0, wI, hI);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Use the program object
        GLES20.glUseProgram(getProgramId());

        // Set the sampler texture/data/picture.
        int samplerLocation = textureHandle;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texID);
        GLES20.glUniform1i(samplerLocation, 0);

        // Set the texture matrix
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlHelper.IDENTITY_MATRIX, 0);

        // Set the matrix for vertext manipulation
        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, GlHelper.IDENTITY_MATRIX, 0);

        // Enable the vertext attribute.
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        int coordsPerVertex = 2;
        // A stride of 8 bytes is two 4-byte floats per vertex, so the data is tightly packed.
        int stride = 4 * coordsPerVertex;
        GLES20.glVertexAttribPointer(texCoordHandle,
                coordsPerVertex,
                GLES20.GL_FLOAT,
                false,
                stride,
                texCoordBuffer);

        // Load the vertex position
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle,
                2, // 2 dimension primitives for vertex attributes.
                GLES20.GL_FLOAT,
                false,
                4 * 2,
                vertexBuffer);

        // in case of custom triangle vertices.
        if (indices != null) {
            // A direct buffer in native order is rebuilt from indices on every draw, at two bytes
            // per short index.
            indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                    .order(ByteOrder.nativeOrder()).asShortBuffer();
            indexBuffer.put(indices);
            indexBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                    indices.length,
                    GLES20.GL_UNSIGNED_SHORT,
                    indexBuffer);
        } else {
            int mode = GLES20.GL_TRIANGLES;
            // Eight floats are four corners, drawn as a fan that forms a quad; any other length is
            // read as separate triangles, so 117612 floats give 58806 vertices.
            if (vertexCoords.length == 8){
                // only 4 vertices around the image will be rendered in an image-shape of rectangle.
                mode = GLES20.GL_TRIANGLE_FAN;
            }

            // given the startIndex = 0 and endIndex = length as all vertices.
            GLES20.glDrawArrays(mode, 0, vertexCoords.length / 2);
        }

        // Disable the attribute arrays.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);

        // recycle.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);


        // Errors are only logged after the draw, not thrown.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR){
            Log.e("ShrinkFilter", "error code=" + error);
        }
    }
}
