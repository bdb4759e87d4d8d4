/*
 * Stand-in for the software video decoder SDecoder (a device-level codec built from native code
 * that is not in the tree). It decodes nothing: setDataSource reports that no software decoder is
 * available and isPlaying stays false, which callers take as a failed start, so the hardware
 * decoder (HardwarePlayer, VideoPlayer type 1) is the one that renders video.
 */
package com.prilaren.vavcomposition.video.softdecoder;

import android.util.Log;
import android.view.Surface;

import app.media.engine.core.PlayerCore;
import app.player.callback.ProgressListener;

public class SDecoder implements PlayerCore {
    private static final String TAG = "SDecoder";

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) {
        Log.e(TAG, "setDataSource: no software decoder in this build, cannot decode " + path);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
    }

    @Override
    public void seekTo(long timeUs, boolean quick) {
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getPosition() {
        return -1;
    }

    @Override
    public void release() {
    }
}
