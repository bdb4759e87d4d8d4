package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * Plays one video, from the assets or a file, with the sound off and without taking audio focus.
 * It is a TextureView, so outlines and rounded clips apply to the picture. Like VideoView, start,
 * pause and seekTo given before the player is prepared take effect once it is, and the player is
 * rebuilt at the same position when the view's surface comes back.
 */
public class MutedVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "MutedVideoView";

    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;

    private String videoPath;
    private boolean fromAssets;
    /**
     * Whether the video should play once prepared, and where it should start (-1: from the
     * beginning).
     */
    private boolean playWhenReady;
    private int pendingSeekMs = -1;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionCallback;
    private MediaPlayer.OnErrorListener errorCallback;

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionCallback(MediaPlayer.OnCompletionListener callback) {
        this.completionCallback = callback;
    }

    /**
     * The callback's return value is passed back to MediaPlayer; true means the error was handled.
     */
    public void setOnErrorCallback(MediaPlayer.OnErrorListener callback) {
        this.errorCallback = callback;
    }

    /**
     * Loads a video from the app's assets, e.g. "guides/eraser.mp4".
     */
    public void setAssetVideo(String assetPath) {
        setVideo(assetPath, true);
    }

    /**
     * Loads a video file by its absolute path.
     */
    public void setLocalVideoPath(String path) {
        setVideo(path, false);
    }

    private void setVideo(String path, boolean assets) {
        videoPath = path;
        fromAssets = assets;
        pendingSeekMs = -1;
        openVideo();
    }

    private void openVideo() {
        if (videoPath == null || surface == null) {
            return;
        }
        releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setVolume(0f, 0f);
        mp.setSurface(surface);
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (pendingSeekMs >= 0) {
                p.seekTo(pendingSeekMs);
                pendingSeekMs = -1;
            }
            if (playWhenReady) {
                p.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(p);
            }
        });
        mp.setOnCompletionListener(p -> {
            playWhenReady = false;
            if (completionCallback != null) {
                completionCallback.onCompletion(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            Log.e(TAG, "play error " + what + "/" + extra + " for " + videoPath);
            prepared = false;
            playWhenReady = false;
            return errorCallback == null || errorCallback.onError(p, what, extra);
        });
        try {
            if (fromAssets) {
                try (AssetFileDescriptor afd = getContext().getAssets().openFd(videoPath)) {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                mp.setDataSource(videoPath);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "openVideo: " + videoPath, e);
            playWhenReady = false;
            if (errorCallback != null) {
                errorCallback.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        playWhenReady = true;
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            pendingSeekMs = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * True once the video is prepared, so pause and start act at once.
     */
    public boolean canPause() {
        return prepared;
    }

    /**
     * Stops and frees the player. As with VideoView, the video stays set: when the surface is
     * created again it is prepared again, without playing.
     */
    public void stopPlayer() {
        playWhenReady = false;
        pendingSeekMs = -1;
        releasePlayer();
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Remembers the position so the rebuilt player resumes there.
        if (prepared) {
            pendingSeekMs = player.getCurrentPosition();
        }
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
