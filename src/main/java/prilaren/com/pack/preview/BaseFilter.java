/*
 * Renders a still image as a layer. An ImageTextureLoader supplies the decoded bitmap, which is
 * painted onto an offscreen ARGB canvas through a fit-to-size matrix followed by a caller-set
 * matrix, then uploaded to outputTexture. Unless overrideMatrix is set, that texture is warped
 * through a triangle mesh into the inputTexture framebuffer, and the chosen texture is drawn into
 * the caller's framebuffer with mirroring and opacity. setLevel decides both the decode budget
 * (bufferArea) and the canvas size, taken from the mesh rectangle's aspect ratio. Setters only
 * record state, raise needsRedraw or mark the layer cache dirty; render does the work and lazily
 * creates its GL objects and textures.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.effect2.TextureSizes;
import app.render.effect2.SceneNode;
import app.render.pool.FramebufferPool;
import app.render.task.TaskHandler;
import app.render.video.AsyncTextureLoader;
import app.render.video.EffectRenderer;
import app.render.video.ImageTextureLoader;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

import gl.GlHelper;
import app.util.AspectUtil;

import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.Size2;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.concurrent.TimeUnit;

import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.utils.GeometryUtils;

public class BaseFilter extends EffectRenderer {

    protected final TaskHandler taskHandler;
    protected final MediaMetadata metadata;
    /**
     * Regular grid whose triangleTexCoords are paired with transformVerts when the mesh is drawn;
     * the MeshData constructor creates it before calling updateMesh, which is what first sets
     * transformVerts.
     */
    protected GridMesh meshTransform;
    /**
     * Shader that draws outputTexture through the triangle mesh; created and initialized on the
     * first render without an override matrix.
     */
    protected ShrinkFilter meshHelper;

    /**
     * Image loader; null until ensureInitialized succeeds and again after release, and
     * ensureInitialized uses that null check to skip re-creation.
     */
    private AsyncTextureLoader pipeline;

    /**
     * Final-pass shader that copies the chosen texture into the target framebuffer with mirroring
     * and opacity.
     */
    private final AntiAliasBlackMaskFilter glCanvas = new AntiAliasBlackMaskFilter();

    protected Canvas canvas;
    protected int width;
    protected int height;
    protected Bitmap bitmap;
    /**
     * Maps source bitmap pixels onto the fitted rectangle inside the width x height canvas;
     * recomputed only when the canvas bitmap is reallocated.
     */
    protected final Matrix baseMatrix = new Matrix();
    protected final Paint paint = new Paint();
    /**
     * Extra transform set through setMatrixValues and applied after baseMatrix; it is the identity
     * after a reset with null.
     */
    protected final Matrix meshMatrix = new Matrix();
    /**
     * Scratch matrix holding baseMatrix followed by meshMatrix for one paint, so neither source
     * matrix is changed.
     */
    protected final Matrix tempMatrix = new Matrix();
    protected int bgColor = 0;
    /**
     * Raised by a new canvas, a new background colour or a new matrix; render repaints and
     * re-uploads the canvas only while it is set, then clears it.
     */
    private boolean needsRedraw;
    /**
     * Bounds of the current mesh; its aspect ratio sets width and height in setLevel, and while it
     * is null setLevel leaves the size untouched.
     */
    protected GeometryUtils.FloatRect meshRect;
    /**
     * Pooled framebuffer that receives the mesh-warped image; its texture is what render shows
     * unless overrideMatrix is set.
     */
    protected Framebuffer inputTexture;
    /**
     * Pooled texture holding the painted canvas; it is the source of the mesh pass and, with
     * overrideMatrix, the texture drawn directly.
     */
    protected Texture outputTexture;
    /**
     * When true the mesh pass is skipped and outputTexture is drawn as is, so only meshMatrix
     * shapes the image.
     */
    private boolean overrideMatrix;

    /**
     * Returns true at once when the loader already exists. If the program fails, everything is
     * torn down so the next call starts over. If loader construction throws, the error is logged
     * and false is returned, leaving the program in place.
     */
    private boolean ensureInitialized(@NonNull FramebufferPool pool) {
        if (pipeline != null) {
            return true;
        }

        if (!glCanvas.ensureInitialized()) {
            releaseResources(pool);
            return false;
        }

        try {
            pipeline = createPipeline();
            return true;
        } catch (Exception e) {
            Log.e(tag, "doInit: ", e);
            return false;
        }
    }

    /**
     * Frees the GL objects and the bitmap this class holds and nulls their fields, so
     * ensureInitialized and render rebuild them on next use. Pool recycling errors are logged and
     * swallowed so the later steps still run.
     */
    private void releaseResources(@NonNull FramebufferPool pool) {
        glCanvas.destroy();

        if (pipeline != null) {
            pipeline.release();
            pipeline = null;
        }

        if (meshHelper != null) {
            meshHelper.destroy();
            meshHelper = null;
        }

        if (inputTexture != null && inputTexture.getTexture() != null) {
            try {
                pool.recycleFramebuffer(inputTexture);
            } catch (Exception e) {
                LogUtil.error(tag, "doRelease: ", e);
            }
        }
        inputTexture = null;
        if (outputTexture != null) {
            try {
                pool.recycleTexture(outputTexture);
            } catch (Exception e) {
                LogUtil.error(tag, "doRelease: ", e);
            }
        }
        outputTexture = null;
        // With the vertices dropped, drawMesh draws nothing until updateMesh supplies them again.
        transformVerts = null;

        recycleBitmap();
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        releaseResources(pool);
    }

    /**
     * Each call acquires the source bitmap from the loader, passing isStrictWait() and a 30 000 ms
     * timeout, and the finally block unlocks the pipeline after the final draw. When init or
     * acquisition fails, the target is cleared to 0 rather than left with old contents.
     */
    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 fb,
        boolean mirror_x, boolean mirror_y, float opacity) {
        if (!ensureInitialized(pool)) {
            fb.bind();
            GlHelper.clear(0);
            fb.unbind();
            Log.e(tag, "onRender: init st res failed.");
            return;
        }

        Bitmap sourceBitmap = ((ImageTextureLoader) getPipeline()).acquireBitmap(
            isStrictWait(), TimeUnit.SECONDS.toMillis(30));

        if (sourceBitmap == null) {
            fb.bind();
            GlHelper.clear(0);
            fb.unbind();
            Log.e(tag, "onRender: init st res failed.");
            return;
        }

        // A new canvas is needed whenever setLevel changed width or height. baseMatrix scales the
        // source to the rectangle fitAspect returns and moves it there. For example, with a
        // 2000x1000 source and a returned rect of 800x400 at (0,100), the scale is 0.4 on both
        // axes and the offset is (0,100).
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            recycleBitmap();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bitmap);
            float ratio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight();
            GeometryUtils.FloatRect imageRect = GeometryUtils.fitAspect(
                width, height, ratio);
            baseMatrix.reset();
            baseMatrix.postScale(
                imageRect.width / (float) sourceBitmap.getWidth(),
                imageRect.height / (float) sourceBitmap.getHeight());
            baseMatrix.postTranslate(imageRect.x, imageRect.y);
            needsRedraw = true;
        }

        // Both GL targets follow the canvas size; a mismatched one goes back to the pool before a
        // new one is taken, so the old one is not held alongside it.
        if (inputTexture == null
            || inputTexture.getWidth() != width
            || inputTexture.getHeight() != height) {
            if (inputTexture != null) {
                pool.recycleFramebuffer(inputTexture);
            }
            inputTexture = pool.obtainFramebuffer(1, width, height);
        }

        if (outputTexture == null
            || outputTexture.getWidth() != width
            || outputTexture.getHeight() != height) {
            if (outputTexture != null) {
                pool.recycleTexture(outputTexture);
            }
            outputTexture = pool.obtainTexture(1, width, height);
        }

        // Repainting waits until the textures exist, because drawBitmapOnCanvas uploads straight
        // into outputTexture.
        if (needsRedraw) {
            needsRedraw = false;
            drawBitmapOnCanvas(sourceBitmap);
        }

        // The mesh pass runs on every frame, not only on repaint, and rewrites inputTexture from
        // outputTexture each time.
        if (!overrideMatrix) {
            if (meshHelper == null) {
                meshHelper = new ShrinkFilter();
            }

            if (!meshHelper.isInitialized()) {
                meshHelper.init();
            }

            drawMesh(pool);
        }

        try {
            glCanvas.ensureInitialized();
            glCanvas.useProgram();
            glCanvas.setViewport(0, 0, fb.getWidth(), fb.getHeight());
            // The vertex matrix is reset to identity and optionally mirrored, and the second
            // getVertexMatrix call then adds one more Y flip on top.
            GlBuffer vertexMatrix = glCanvas.getVertexMatrix();
            vertexMatrix.setIdentity();
            if (mirror_x) {
                vertexMatrix.flipX();
            }
            if (mirror_y) {
                vertexMatrix.flipY();
            }
            GlBuffer matrix = glCanvas.getVertexMatrix();
            matrix.flipY();
            glCanvas.setOpacity(opacity);
            // With overrideMatrix the painted canvas is shown directly; otherwise the mesh result
            // held in inputTexture is shown.
            glCanvas.bindTexture(glCanvas.getInputTextureName(),
                overrideMatrix ? outputTexture : inputTexture.getTexture());
            glCanvas.runWithState(fb);
            glCanvas.unbindProgram();
        } finally {
            getPipeline().unlock();
        }

    }

    /**
     * Sizing comes from DrawSize.useSize.midArea(), not from the level argument. When that area
     * changes, it is rounded with TextureSizes.roundToStep and capped at the image's pixel count
     * (a 1000x800 image caps it at 800 000). The capped value is pushed to the loader, and the
     * cache is marked dirty if the loader's target moved. The rounded area is then fitted to
     * meshRect's aspect ratio through AspectUtil.fitSize, and the cache is marked dirty when width
     * or height change.
     */
    @Override
    public void setLevel(int level) {
        int midArea = DrawSize.useSize.midArea();
        if (midAreaCache != midArea) {
            midAreaCache = midArea;

            bufferArea = TextureSizes.roundToStep(midArea);
            bufferArea = Math.min(bufferArea, metadata.w * metadata.h);

            AsyncTextureLoader pipe = getPipeline();
            // During construction the loader does not exist yet, so only bufferArea is stored, and
            // createPipeline uses it later.
            if (pipe != null) {
                int oldLevel = pipe.getTargetLevel();
                if (oldLevel != bufferArea) {
                    pipe.setTargetLevel(bufferArea);
                    SceneNode layer = getLayer();
                    if (layer != null) {
                        layer.markCacheDirty();
                    }
                }
            }
        }

        if (meshRect == null) return;
        int step = TextureSizes.roundToStep(midArea);
        float ratio = meshRect.width / meshRect.height;
        Size2 size = AspectUtil.fitSize(step, ratio);

        if (width != size.width || height != size.height) {
            width = size.width;
            height = size.height;

            SceneNode layer = getLayer();
            if (layer != null) {
                layer.markCacheDirty();
            }
        }
    }

    /**
     * Overridable factory; ensureInitialized calls it once the program is ready, with bufferArea
     * already set by the constructor's setLevel call.
     */
    protected AsyncTextureLoader createPipeline() {
        return new ImageTextureLoader(
            taskHandler, bufferArea, metadata
        );
    }

    /**
     * setLevel runs here so bufferArea is set before any render; meshRect is still null, so width
     * and height stay 0 until updateMesh provides a mesh.
     */
    public BaseFilter(TaskHandler taskHandler, int level, MediaMetadata metadata) {
        this.taskHandler = taskHandler;
        if (metadata == null) {
            throw new NullPointerException("???");
        }
        this.metadata = metadata;
        setLevel(level);
    }

    public BaseFilter(
        TaskHandler taskHandler, int level, MediaMetadata metadata, MeshData meshData
    ) {
        this(taskHandler, level, metadata);
        // init mesh transform
        meshTransform = new GridMesh();
        // The grid is sized from metadata.fixedW() and fixedH() before updateMesh builds the
        // vertices that are drawn against its texture coordinates.
        meshTransform.setupMesh(metadata.fixedW(), metadata.fixedH());
        // updateMesh is overridable and runs before subclass constructors finish. MeshFilter's
        // override only touches its own field here, since uvMesh is null.
        updateMesh(meshData, null);
        paint.setAntiAlias(true);
    }

    protected final AsyncTextureLoader getPipeline() {
        return pipeline;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Clears the canvas to transparent, fills it with bgColor and paints the source through
     * baseMatrix then meshMatrix. It then uploads the canvas bitmap (the field, not the parameter)
     * to outputTexture, which must already exist.
     */
    protected void drawBitmapOnCanvas(Bitmap bitmap) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(bgColor);

        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(meshMatrix);

        canvas.drawBitmap(bitmap, tempMatrix, paint);
        outputTexture.uploadBitmap(this.bitmap);
    }

    /**
     * Draws outputTexture through the mesh into inputTexture at inputTexture's size; with no
     * vertices, inputTexture keeps whatever it held before.
     */
    protected void drawMesh(@NonNull FramebufferPool pool) {
        if (transformVerts != null) {
            inputTexture.bind();
            meshHelper.setVertexCoords(transformVerts);
            meshHelper.setTextureCoords(meshTransform.triangleTexCoords);
            meshHelper.draw(outputTexture.id(),
                inputTexture.getWidth(), inputTexture.getHeight());
            inputTexture.unbind();
        }
    }

    /**
     * Triangle-list vertex positions for the mesh; null means no warp is drawn.
     */
    @Nullable
    protected float[] transformVerts;
    /**
     * Last midArea seen by setLevel, so the loader and buffer updates run only when it changes.
     */
    protected int midAreaCache;
    /**
     * Pixel budget handed to the loader: the rounded midArea capped at the image's width times
     * height.
     */
    protected int bufferArea;

    /**
     * Builds triangle vertices from the mesh points, passing meshWidth + 1 and meshHeight + 1
     * along with the origin size. It then re-runs setLevel, since a new mesh rectangle can change
     * the aspect ratio and therefore the canvas size.
     */
    public void updateMesh(MeshData meshData, @Nullable MeshData uvMesh) {
        meshRect = meshData.getMeshRect();
        transformVerts = GridMesh.buildTriangles(meshData.getTransformVerts(),
            meshData.meshWidth + 1, meshData.meshHeight + 1,
            meshData.originWidth, meshData.originHeight);

        setLevel(DrawSize.useSize.midArea());
        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    /**
     * An unchanged colour returns early so the cache is not invalidated; a new colour forces a
     * repaint on the next render.
     */
    public void setBgColor(int bgColor) {
        if (this.bgColor == bgColor) return;
        this.bgColor = bgColor;
        needsRedraw = true;

        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    public void setMatrix(@Nullable float[] matrixValues) {
        setMatrixValues(matrixValues, false);
    }

    /**
     * A null array resets meshMatrix to identity; otherwise Matrix.setValues reads nine values
     * from it. The flag chooses, on the next render, between showing the painted canvas and
     * showing the mesh-warped result.
     */
    public void setMatrixValues(@Nullable float[] matrixValues, boolean overrideMatrix) {
        if (matrixValues == null) {
            meshMatrix.reset();
        } else {
            meshMatrix.setValues(matrixValues);
        }
        this.overrideMatrix = overrideMatrix;
        needsRedraw = true;
    }
}
