/*
 * Receives the current playback position and the total duration, both in microseconds.
 */
package app.player.callback;

public interface ProgressListener {

    void onProgress(long timestampUs, long durationUs);
}
