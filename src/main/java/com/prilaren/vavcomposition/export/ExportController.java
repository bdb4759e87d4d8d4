package com.prilaren.vavcomposition.export;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.render.Framebuffer2;

/**
 * Exports a frame source, and optionally an audio source, to an MP4 through GLVideoExporter. Call
 * setSources, then startExport; the listener gets progress and then the end cause (1000 done,
 * 1001 cancelled, other codes are failures, see GLVideoExporter.startExport). Each export runs on
 * its own exporter, which is destroyed once the end has been reported, so a controller can export
 * again after that. The frame source's onFinish runs on the encode thread after its last frame.
 */
public class ExportController {

    private final Object lock = new Object();
    private ExportListener2 frameSource;
    private AudioSource audioSource;
    /**
     * The running export, or null when idle.
     */
    private GLVideoExporter exporter;
    private volatile boolean cancelRequested;
    private boolean released;

    /**
     * Throws t as it is, checked or not, without wrapping it.
     */
    public static void throwUnchecked(Throwable t) {
        ExportController.<RuntimeException>throwAs(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The sources for the next export. The audio source is read only when the config has audio.
     */
    public void setSources(@NonNull ExportListener2 frameSource, @Nullable AudioSource audioSource) {
        synchronized (lock) {
            this.frameSource = frameSource;
            this.audioSource = audioSource;
        }
    }

    /**
     * Starts exporting to config.destPath, which must exist. Throws if no frame source is set, if
     * an export is still running, or after release. Listener calls come on the exporter's event
     * thread.
     */
    public void startExport(@NonNull ExportConfig config, @NonNull ExportListener listener) {
        final GLVideoExporter current;
        synchronized (lock) {
            if (released) {
                throw new IllegalStateException("released.");
            }
            if (exporter != null) {
                throw new IllegalStateException("already exporting.");
            }
            if (frameSource == null) {
                throw new IllegalStateException("no frame source.");
            }
            cancelRequested = false;
            current = new GLVideoExporter(new FinishingFrameSource(frameSource), audioSource);
            exporter = current;
        }
        current.startExport(config, new ExportListener() {
            @Override
            public void onProgress(long currentUs, long totalUs) {
                listener.onProgress(currentUs, totalUs);
            }

            @Override
            public void onFinished(ExportConfig exportConfig, EndCause endCause) {
                synchronized (lock) {
                    exporter = null;
                }
                // The exporter is idle again once it reports, so it can be destroyed here.
                current.destroy();
                listener.onFinished(exportConfig, endCause);
            }
        });
    }

    /**
     * Stops the running export at its next frame; it then reports 1001 and deletes the output.
     * Does nothing when idle.
     */
    public void cancel() {
        synchronized (lock) {
            if (exporter != null) {
                cancelRequested = true;
                exporter.cancel();
            }
        }
    }

    /**
     * Cancels a running export and drops the sources; no export can start afterwards.
     */
    public void release() {
        cancel();
        synchronized (lock) {
            released = true;
            frameSource = null;
            audioSource = null;
        }
    }

    /**
     * Passes frames through and calls the source's onFinish after the last one: the frame at the
     * config's duration, or the first frame drawn after a cancel. The exporter reads its cancel
     * state before drawing, so one more frame may follow a cancel; it is not drawn, as the
     * cancelled output is deleted.
     */
    private final class FinishingFrameSource implements ExportListener2 {
        private final ExportListener2 source;
        private boolean finished;

        FinishingFrameSource(ExportListener2 source) {
            this.source = source;
        }

        @Override
        public void onSetup(ExportConfig task, int renderWidth, int renderHeight) {
            source.onSetup(task, renderWidth, renderHeight);
        }

        @Override
        public void onDraw(ExportConfig task, Framebuffer2 frameBuffer, long currentUS) {
            if (finished) {
                return;
            }
            source.onDraw(task, frameBuffer, currentUS);
            if (currentUS >= task.durationUs || cancelRequested) {
                finished = true;
                source.onFinish();
            }
        }

        @Override
        public void onFinish() {
            if (!finished) {
                finished = true;
                source.onFinish();
            }
        }
    }
}
