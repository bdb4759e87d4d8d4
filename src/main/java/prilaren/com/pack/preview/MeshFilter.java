/*
 * Extends the image layer with an optional second, denser mesh. When both meshes exist, the canvas
 * texture is warped by each into its own framebuffer, and a CutWidthMaskFilter merges the two
 * results into inputTexture, which the base render then shows. Without a dense mesh it falls back
 * to the single base pass. The canvas paint also scales the image to the mesh rectangle about the
 * canvas centre.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.render.pool.FramebufferPool;
import app.render.task.TaskHandler;
import gl.render.Framebuffer;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.effects.CutWidthMaskFilter;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.utils.GeometryUtils;

public class MeshFilter extends BaseFilter {
    /**
     * Shader that merges the two mesh passes.
     */
    private CutWidthMaskFilter meshFeather;
    /**
     * Holds the regular-mesh pass; both pass framebuffers follow width and height.
     */
    private Framebuffer meshTextureA;
    /**
     * Holds the dense-mesh pass.
     */
    private Framebuffer meshTextureB;

    /**
     * Vertices from the second MeshData; null selects the single-pass path.
     */
    @Nullable
    private float[] denseTransformVerts;

    public MeshFilter(
        TaskHandler taskHandler, int level, MediaMetadata metadata, MeshData meshData
    ) {
        super(taskHandler, level, metadata, meshData);
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        super.release(pool);

        if (meshFeather != null) {
            meshFeather.destroy();
            meshFeather = null;
        }

        if (meshTextureA != null) {
            pool.recycleFramebuffer(meshTextureA);
            meshTextureA = null;
        }
        if (meshTextureB != null) {
            pool.recycleFramebuffer(meshTextureB);
            meshTextureB = null;
        }

        denseTransformVerts = null;
    }

    /**
     * After baseMatrix and meshMatrix, adds a scale about the canvas centre by the
     * fitInRect(meshRect, 1) size over the canvas size. For example, a 400-wide fitted rect on an
     * 800-wide canvas halves the image horizontally.
     */
    @Override
    protected void drawBitmapOnCanvas(Bitmap bitmap) {
        canvas.drawColor(bgColor);
        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(meshMatrix);
        GeometryUtils.FloatRect rect = GeometryUtils.fitInRect(meshRect, 1);
        tempMatrix.postScale(rect.width / (float)this.bitmap.getWidth(),
            rect.height / (float)this.bitmap.getHeight(),
            this.bitmap.getWidth() / 2f, this.bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, tempMatrix, paint);
        outputTexture.uploadBitmap(this.bitmap);
    }

    @Override
    protected void drawMesh(@NonNull FramebufferPool pool) {
        // The two-pass path needs both vertex sets.
        if (denseTransformVerts == null || transformVerts == null) {
            super.drawMesh(pool);
            return;
        }

        if (meshTextureA == null
            || meshTextureA.getWidth() != width
            || meshTextureA.getHeight() != height) {
            if (meshTextureA != null) {
                pool.recycleFramebuffer(meshTextureA);
            }
            meshTextureA = pool.obtainFramebuffer(1, width, height);
        }

        // First pass: the regular mesh is drawn into A at A's size.
        meshTextureA.bind();
        meshHelper.setVertexCoords(transformVerts);
        meshHelper.setTextureCoords(meshTransform.triangleTexCoords);
        meshHelper.draw(outputTexture.id(),
            meshTextureA.getWidth(), meshTextureA.getHeight());
        meshTextureA.unbind();

        if (meshTextureB == null
            || meshTextureB.getWidth() != width
            || meshTextureB.getHeight() != height) {
            if (meshTextureB != null) {
                pool.recycleFramebuffer(meshTextureB);
            }
            meshTextureB = pool.obtainFramebuffer(1, width, height);
        }

        // Second pass: the dense mesh is drawn into B with the same texture coordinates and with
        // A's width and height as the draw size.
        meshTextureB.bind();
        meshHelper.setVertexCoords(denseTransformVerts);
        meshHelper.setTextureCoords(meshTransform.triangleTexCoords);
        meshHelper.draw(outputTexture.id(),
            meshTextureA.getWidth(), meshTextureA.getHeight());
        meshTextureB.unbind();

        if (meshFeather == null) {
            meshFeather = new CutWidthMaskFilter();
        }
        if (!meshFeather.isInitialized()) {
            meshFeather.init();
        }
        // combine both mesh passes into the input framebuffer
        inputTexture.bind();
        // B is the drawn texture and A is the overlay.
        meshFeather.setOverlayTexture(meshTextureA.getTexture().id(), false);
        meshFeather.draw(meshTextureB.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        inputTexture.unbind();
    }

    @Override
    public void updateMesh(MeshData meshData, @Nullable MeshData uvMesh) {
        // The dense mesh comes from the second MeshData. A null uvMesh turns it off and restores
        // the single pass.
        if (uvMesh != null) {
            denseTransformVerts = GridMesh.buildTriangles(uvMesh.getTransformVerts(),
                uvMesh.meshWidth + 1, uvMesh.meshHeight + 1,
                uvMesh.originWidth, uvMesh.originHeight);
        } else {
            denseTransformVerts = null;
        }
        super.updateMesh(meshData, uvMesh);
    }
}
