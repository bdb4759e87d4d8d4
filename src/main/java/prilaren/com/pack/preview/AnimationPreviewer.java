/*
 * Shows a template animation on a TextureView surface. Surface callbacks create a
 * PreviewController for each new Surface and tear it down when the surface is destroyed. The
 * controller then calls init, renderPreview and destroy on this object as its render target, and
 * each of these hands the work to a PreviewRenderer built for the project. Playback calls (update,
 * seek, pause) reach the current controller only for animated projects and only while a controller
 * exists. The listener given to setCallback is attached again to every new controller.
 */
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

public class AnimationPreviewer implements PreviewController.RenderTarget {

    private final Project project;
    private final PreviewRenderer frameRenderer;
    private Surface surface;
    /**
     * Non-null only between onSurfaceAvailable and onSurfaceDestroyed, so every use checks for
     * null first.
     */
    @Nullable
    private PreviewController previewController;

    /**
     * Set in onSurfaceAvailable before the controller is created, so init sizes the renderer from
     * the current surface.
     */
    private int width;
    private int height;

    private PreviewController.PreviewListener callback;

    public AnimationPreviewer(Project project) {
        this.project = project;
        frameRenderer = new PreviewRenderer(project);
    }

    @Override
    public synchronized void init(EglCore eglCore, FramebufferPool renderContext) {
        // Once the renderer is ready, playback starts at time zero; for static projects
        // updateAnimation returns without doing anything.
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
            // One-shot hook: it runs after the next frame drawn and is then cleared, so later
            // frames do not call it again.
            if (onFrameRendered != null) {
                onFrameRendered.run();
                onFrameRendered = null;
            }
        }
    }

    public void setCallback(PreviewController.PreviewListener callback) {
        // Attached to the current controller at once, and stored so onSurfaceAvailable attaches it
        // to each controller created later.
        if (previewController != null) {
            previewController.addListener(callback);
        }
        this.callback = callback;
    }

    public long getDurationUs() {
        // Takes the duration as whole seconds and turns it into microseconds: a duration of 3
        // gives 3,000,000.
        return project.template.duration * 1000L * 1000L;
    }

    public PreviewRenderer getFrameRenderer() {
        return this.frameRenderer;
    }

    public boolean isAnimationPlaying() {
        return project.isAnimated && previewController != null && previewController.isPlaying();
    }

    @Override
    public boolean isInitialized() {
        return frameRenderer.isInitialized();
    }

    // Synchronized with init, which the new controller posts to its render thread at once: the
    // ready callback then finds previewController set.
    public synchronized void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.width = width;
        this.height = height;
        this.surface = new Surface(surface);
        previewController = new PreviewController(this, null);
        if (callback != null) {
            previewController.addListener(callback);
        }
        previewController.setPreviewSurface(this.surface, width, height);
    }

    /**
     * Returns false because the SurfaceTexture is released here: after the controller's async
     * release on the main handler, or at once when there is no controller.
     */
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        if (previewController != null) {
            // The listener is detached first, so the controller being released reports nothing
            // more to it.
            previewController.removeListener(callback);
            previewController.setPreviewSurface(null, 0, 0);
            previewController.releaseAsync(ThreadUtil.getMainHandler(), surface::release);
        } else {
            surface.release();
        }
        previewController = null;
        return false;
    }

    public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
        if (previewController != null) {
            previewController.setPreviewSurface(this.surface, width, height);
        }
    }

    public void onSurfaceUpdated(SurfaceTexture surface) {

    }

    public long pendingTime;

    public long getCurrentTimeUs() {
        if (!project.isAnimated) {
            return 0;
        }
        // Pauses playback before reading the time, so the value matches the frame left on screen;
        // static projects or a missing controller give 0.
        if (previewController != null) {
            previewController.pause();
            return previewController.getCurrentTime();
        }
        return 0;
    }

    public void seekTo(long timeUs) {
        if (!project.isAnimated) {
            return;
        }
        if (previewController == null || !previewController.isRenderTargetInitialized()) {
            return;
        }
        // Plays from timeUs, bounded by the template duration in microseconds; for example, 5
        // seconds gives 5,000,000.
        previewController.play(timeUs, project.template.duration * 1000_000L);
    }

    public void updateAnimation(long startUs) {
        if (!project.isAnimated) {
            return;
        }
        // The call is dropped, not queued, until the controller reports its render target as
        // initialized.
        if (previewController == null || !previewController.isRenderTargetInitialized()) {
            return;
        }
        previewController.startPlayback(startUs, project.template.duration * 1000_000L, 50, 0, startUs, false);
    }

    public Runnable onFrameRendered;

    public void stopAnimation() {
        if (previewController != null) {
            previewController.resume();
        }
    }

    public void seekAnimation(long timeUs) {
        if (!project.isAnimated) {
            return;
        }
        if (previewController != null) {
            // Pausing first keeps the preview on the sought frame instead of playing on from it.
            previewController.pause();
            previewController.seekTo(timeUs);
        }
    }

}
