package prilaren.com.pack.preview;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.annotation.Nullable;

import gl.EglCore;
import gl.render.Framebuffer2;
import app.render.pool.FramebufferPool;
import app.preview.PreviewController;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * Render target that plays the template animation through a PreviewRenderer, sized from the latest
 * surface callback.
 */
public class AnimationPreviewer implements PreviewController.RenderTarget {

    private final Project project;
    private final PreviewRenderer frameRenderer;
    private Surface surface;
    @Nullable
    private PreviewController renderer;

    private int width;
    private int height;

    private PreviewController.PreviewListener callback;

    public AnimationPreviewer(Project project) {
        this.project = project;
        frameRenderer = new PreviewRenderer(project);
    }

    @Override
    public synchronized void init(EglCore eglCore, FramebufferPool renderContext) {
        // Width and height come from the surface callbacks, so a surface must be reported before
        // init. Playback starts at 0 once the frame renderer is ready.
        frameRenderer.setOnReady(() -> {
            updateAnimation(0);
        });
        frameRenderer.initialize(renderContext, width, height);
    }

    @Override
    public void destroy(EglCore eglCore, FramebufferPool renderContext) {
        frameRenderer.releaseResources();
    }

    @Override
    public void renderFrame(long timestamp) {

    }

    @Override
    public void renderPreview(EglCore eglCore, FramebufferPool renderContext, Framebuffer2 targetFrame, long timestamp, boolean canceled) {
        if (isInitialized()) {
            frameRenderer.render(targetFrame, timestamp);
            // onFrameRendered is one-shot: it is cleared after it runs.
            if (onFrameRendered != null) {
                onFrameRendered.run();
                onFrameRendered = null;
            }
        }
    }

    public void setCallback(PreviewController.PreviewListener callback) {
        // Kept so onSurfaceDestroyed can remove it. It is added now only if a controller already
        // exists.
        if (renderer != null) {
            renderer.addListener(callback);
        }
        this.callback = callback;
    }

    public long getDurationUs() {
        // Template duration is in seconds, so 5 s gives 5_000_000 µs.
        return project.template.duration * 1000L * 1000L;
    }

    public PreviewRenderer getFrameRenderer() {
        return this.frameRenderer;
    }

    public boolean isAnimationPlaying() {
        return project.isAnimated && renderer != null && renderer.isPlaying();
    }

    @Override
    public boolean isInitialized() {
        return frameRenderer.isInitialized();
    }

    // Synchronized with init, which the new controller posts to its render thread at once: the
    // ready callback then finds renderer set.
    public synchronized void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.width = width;
        this.height = height;
        this.surface = new Surface(surface);
        renderer = new PreviewController(this, null);
        if (callback != null) {
            renderer.addListener(callback);
        }
        renderer.setPreviewSurface(this.surface, width, height);
    }

    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        if (renderer != null) {
            renderer.removeListener(callback);
            renderer.setPreviewSurface(null, 0, 0);
            renderer.releaseAsync(ThreadUtil.getMainHandler(), surface::release);
        } else {
            surface.release();
        }
        renderer = null;
        return false;
    }

    public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
        if (renderer != null) {
            renderer.setPreviewSurface(this.surface, width, height);
        }
    }

    public void onSurfaceUpdated(SurfaceTexture surface) {

    }

    public long pendingTime;

    /**
     * Reading the time also pauses playback. Returns 0 for non-animated projects or when there is
     * no controller.
     */
    public long getCurrentTimeUs() {
        if (!project.isAnimated) {
            return 0;
        }
        if (renderer != null) {
            renderer.pause();
            return renderer.getCurrentTime();
        }
        return 0;
    }

    /**
     * Does nothing unless the project is animated and the controller is ready.
     */
    public void seekTo(long timeUs) {
        if (!project.isAnimated) {
            return;
        }
        if (renderer == null || !renderer.isRenderTargetInitialized()) {
            return;
        }
        renderer.play(timeUs, project.template.duration * 1000_000L);
    }

    /**
     * Does nothing unless the project is animated and the controller is ready. Playback runs to
     * the template duration in microseconds.
     */
    public void updateAnimation(long startUs) {
        if (!project.isAnimated) {
            return;
        }
        if (renderer == null || !renderer.isRenderTargetInitialized()) {
            return;
        }
        renderer.startPlayback(startUs, project.template.duration * 1000_000L, 50, 0, startUs, false);
    }

    public Runnable onFrameRendered;

    public void stopAnimation() {
        if (renderer != null) {
            renderer.resume();
        }
    }

    public void seekAnimation(long timeUs) {
        if (!project.isAnimated) {
            return;
        }
        if (renderer != null) {
            renderer.pause();
            renderer.seekTo(timeUs);
        }
    }

}
