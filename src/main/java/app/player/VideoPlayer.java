/*
 * Wraps one PlayerCore chosen when the object is built and forwards every call to it unchanged, so
 * data source, surface, listener, start, seek and release all reach the same core in the order the
 * caller makes them. The wrapper keeps no state of its own beyond that core.
 */
package app.player;

import android.util.Log;
import android.view.Surface;

import app.media.engine.core.PlayerCore;
import app.media.engine.core.hardware.HardwarePlayer;
import app.player.callback.ProgressListener;

import com.prilaren.vavcomposition.video.softdecoder.SDecoder;

public class VideoPlayer {
    private PlayerCore player;

    public VideoPlayer(int type) {
        // Only a type of exactly 1 gives HardwarePlayer; 0, negatives and every other value give
        // SDecoder.
        if (type == 1) {
            player = new HardwarePlayer();
        } else {
            player = new SDecoder();
        }

    }

    public long getPosition() {
        return player.getPosition();
    }

    public void start() {
        player.start();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void release() {
        Log.e("VPlayer release", "release");
        player.release();

        System.gc();
    }

    public void seekTo(long targetTimeUs, boolean quick) {
        player.seekTo(targetTimeUs, quick);
    }

    public void setDataSource(String videoPath) {
        player.setDataSource(videoPath);
    }

    public void setProgressListener(ProgressListener progressListener) {
        player.setProgressListener(progressListener);
    }

    public void setSurface(Surface outSurface) {
        player.setSurface(outSurface);
    }
}
