/*
 * Smooths a texture on the GPU through six shader filters in a fixed chain: box blur, structure
 * tensor, tensor smoothing with radius 8, tangent field, edge smoothing along those tangents, then
 * an anti-alias pass. Each pass draws into a same-sized framebuffer taken from the shared pool,
 * and each buffer goes back to the pool once no later pass reads it. The final pixels are read
 * into a Bitmap. The filters are built in the constructor and destroyed by releaseAll, so smooth
 * must not run after releaseAll.
 */
package prilaren.com.pack.smoothing;

import android.graphics.Bitmap;

import gl.render.Framebuffer;
import gl.render.Texture;
import app.render.pool.Tex2dFramebufferPool;

public class EdgePreservingSmoother {
    /**
     * Supplied by the caller; every framebuffer that smooth obtains from it is recycled before
     * smooth returns.
     */
    private final Tex2dFramebufferPool bufferPool;
    private BoxFilter boxFilter;
    private AntiAliasFilter antiAliasFilter;
    private TensorSmoothFilter tensorSmoothFilter;
    private StructureTensorFilter structureTensorFilter;
    private TangentFilter tangentFilter;
    private EdgeSmoothFilter edgeSmoothFilter;

    /**
     * Creates the six filter objects; their GL programs are set up later by ensureInitialized
     * inside smooth.
     */
    public EdgePreservingSmoother(Tex2dFramebufferPool bufferPool) {
        this.bufferPool = bufferPool;

        if (boxFilter == null) {
            boxFilter = new BoxFilter();
        }
        if (antiAliasFilter == null) {
            antiAliasFilter = new AntiAliasFilter();
        }
        if (tensorSmoothFilter == null) {
            tensorSmoothFilter = new TensorSmoothFilter();
        }
        if (structureTensorFilter == null) {
            structureTensorFilter = new StructureTensorFilter();
        }
        if (tangentFilter == null) {
            tangentFilter = new TangentFilter();
        }
        if (edgeSmoothFilter == null) {
            edgeSmoothFilter = new EdgeSmoothFilter();
        }
    }

    /**
     * Destroys each filter and nulls its field, so a second call skips them, but any later smooth
     * call would hit a null filter.
     */
    public void releaseAll() {
        if (boxFilter != null) {
            boxFilter.destroy();
            boxFilter = null;
        }
        if (antiAliasFilter != null) {
            antiAliasFilter.destroy();
            antiAliasFilter = null;
        }
        if (structureTensorFilter != null) {
            structureTensorFilter.destroy();
            structureTensorFilter = null;
        }
        if (tensorSmoothFilter != null) {
            tensorSmoothFilter.destroy();
            tensorSmoothFilter = null;
        }
        if (tangentFilter != null) {
            tangentFilter.destroy();
            tangentFilter = null;
        }
        if (edgeSmoothFilter != null) {
            edgeSmoothFilter.destroy();
            edgeSmoothFilter = null;
        }
    }

    /**
     * texWidth and texHeight are used for the viewport, each size uniform and every intermediate
     * buffer.
     */
    public Bitmap smooth(Texture inputTexture, int texWidth, int texHeight) {
        //box filter
        Framebuffer boxFilterBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "boxbuffer");
        {
            boxFilter.ensureInitialized();
            boxFilter.useProgram();
            boxFilter.setViewport(0, 0, texWidth, texHeight);
            // Stores the size that prepareDraw later sends as the size uniform.
            boxFilter.setSize(texWidth, texHeight);
            boxFilter.bindTexture(boxFilter.getInputTextureName(), inputTexture);
            // Draws the blurred image into boxFilterBuffer, which stays held until the
            // edge-smoothing pass reads it again as its colour input.
            boxFilter.runWithState(boxFilterBuffer);
            boxFilter.unbindProgram();
        }

        // 计算结构张量
        Framebuffer structureTensorBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "stBuffer1");
        {
            structureTensorFilter.ensureInitialized();
            structureTensorFilter.useProgram();
            structureTensorFilter.setViewport(0, 0, texWidth, texHeight);

            structureTensorFilter.setSize(texWidth, texHeight);
            structureTensorFilter.bindTexture(structureTensorFilter.getInputTextureName(), boxFilterBuffer.getTexture());
            structureTensorFilter.runWithState(structureTensorBuffer);
            structureTensorFilter.unbindProgram();
        }

        // 计算平滑结构张量
        Framebuffer smoothedStructureTensorBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "stBuffer2");
        {
            tensorSmoothFilter.ensureInitialized();
            tensorSmoothFilter.useProgram();
            tensorSmoothFilter.setViewport(0, 0, texWidth, texHeight);
            // Radius 8 reaches the shader as the float kRadius.
            tensorSmoothFilter.setRadius(8);
            tensorSmoothFilter.setSize(texWidth, texHeight);
            tensorSmoothFilter.bindTexture(tensorSmoothFilter.getInputTextureName(), structureTensorBuffer.getTexture());
            tensorSmoothFilter.runWithState(smoothedStructureTensorBuffer);
            tensorSmoothFilter.unbindProgram();
        }
        // The raw tensor buffer is no longer read once its smoothed copy exists, so it returns to
        // the pool here.
        bufferPool.recycleFramebuffer(structureTensorBuffer);

        // 计算切线
        Framebuffer tangentBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "sTanBuffer");
        {
            tangentFilter.ensureInitialized();
            tangentFilter.useProgram();
            tangentFilter.setViewport(0, 0, texWidth, texHeight);
            tangentFilter.bindTexture(tangentFilter.getInputTextureName(), smoothedStructureTensorBuffer.getTexture());
            tangentFilter.runWithState(tangentBuffer);
            tangentFilter.unbindProgram();
        }
        // Only the tangent buffer is needed from here on, so the smoothed tensors are released.
        bufferPool.recycleFramebuffer(smoothedStructureTensorBuffer);

        //edge smoothing
        Framebuffer sdfBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "edgeBuffer");
        {
            edgeSmoothFilter.ensureInitialized();
            edgeSmoothFilter.useProgram();

            edgeSmoothFilter.setViewport(0, 0, texWidth, texHeight);
            edgeSmoothFilter.setSize(texWidth, texHeight);
            // bindInputs binds the box-blurred image and the tangent texture and draws into
            // sdfBuffer itself, so no separate runWithState follows.
            edgeSmoothFilter.bindInputs(sdfBuffer, boxFilterBuffer.getTexture(), tangentBuffer.getTexture());
            edgeSmoothFilter.unbindProgram();
        }

        // Both inputs of the edge pass are done, so the tangent and box buffers are released
        // together.
        bufferPool.recycleFramebuffer(tangentBuffer);
        bufferPool.recycleFramebuffer(boxFilterBuffer);

        //anti-alias
        Framebuffer antiAliasBuffer = bufferPool.obtainTaggedFramebuffer(1, texWidth, texHeight, "antiBlurBuffer");
        antiAliasFilter.ensureInitialized();
        antiAliasFilter.useProgram();
        antiAliasFilter.setViewport(0, 0, texWidth, texHeight);

        antiAliasFilter.setSize(texWidth, texHeight);
        antiAliasFilter.bindTexture(antiAliasFilter.getInputTextureName(), sdfBuffer.getTexture());
        antiAliasFilter.runWithState(antiAliasBuffer);
        antiAliasFilter.unbindProgram();
        bufferPool.recycleFramebuffer(sdfBuffer);

        // Pixels are read before the last buffer is recycled, since a recycled framebuffer can be
        // handed out again and overwritten.
        Bitmap bitmap = antiAliasBuffer.getTexture().readPixels();
        bufferPool.recycleFramebuffer(antiAliasBuffer);
        return bitmap;
    }
}
