package app.media.engine.core;

import android.view.Surface;

import app.player.callback.ProgressListener;

/**
 * A video decoder that renders frames of one file to an output surface. Frames are chosen by
 * seeking; after each seek the progress listener gets the position now shown and the duration,
 * both in microseconds.
 */
public interface PlayerCore {

    void setSurface(Surface surface);

    /**
     * Opens the file and readies the decoder; isPlaying then tells whether that worked.
     */
    void setDataSource(String path);

    void setProgressListener(ProgressListener listener);

    /**
     * Renders the frame for timeUs. quick allows the nearest earlier key frame instead of the
     * exact frame.
     */
    void seekTo(long timeUs, boolean quick);

    /**
     * Called once the last rendered frame has been taken from the surface, so the next one may be
     * rendered.
     */
    void start();

    boolean isPlaying();

    /**
     * Position in microseconds of the frame last shown, or -1 before the first seek.
     */
    long getPosition();

    void release();
}
