/*
 * Plays a template's preview clip inside this frame, either straight from the works directory or
 * after downloading it there. setPreviewProject stores the key and variant, then playVideo checks
 * the shared PreviewVideoTracker for both the key and the key with the variant appended,
 * increments both, and adds a new SizedVideoView to the inner container. The view becomes visible
 * when rendering starts and hides again 100 ms before the clip's duration has elapsed from that
 * point. Error, completion and detach all go through release, which decrements the tracker counts,
 * clears the key and variant, and removes the video view on a later main-thread pass.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class PreviewVideoView extends FrameLayout {

    public interface CompletionListener {
        void onCompletion();
    }

    private VideoView videoView;
    /**
     * Inner frame that holds each video view; release empties only this frame, so the outer view's
     * own child list stays the same.
     */
    private final FrameLayout container;
    private CompletionListener completionListener;
    private String key;
    private String variant;

    public PreviewVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        container = new FrameLayout(context);
        addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void downloadVideo(String url, String targetPath) {
        // Only the SUCCESS state is acted on; progress and failure callbacks are ignored, so a
        // failed download leaves nothing playing.
        DownloadHelper.getInstance().download(targetPath, url, targetPath, (id, progress, total, downloadState) -> {
            if (downloadState == DownloadState.SUCCESS) {
                // playVideo creates and attaches views, so it is handed to the main thread rather
                // than run inside the download callback.
                ThreadUtil.runOnMainThread(() -> playVideo(targetPath));
            }
        });
    }

    // true unless the context is an activity that is still alive
    private boolean isActivityGone() {
        Context context = getContext();
        boolean isActivity = context instanceof Activity;
        boolean gone = true;
        if (isActivity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                gone = false;
            }
        }
        return gone;
    }

    private void playVideo(String uri) {
        if (container == null || TextUtils.isEmpty(uri)) {
            return;
        }

        if (isActivityGone()) {
            return;
        }

        // Both entries must allow playback: the key on its own and the key with the variant
        // appended, so key k and variant v check k and kv.
        if (!PreviewVideoTracker.getInstance().canPlay(this.key) || !PreviewVideoTracker.getInstance().canPlay(this.key + this.variant)) {
            return;
        }
        // These increments are balanced by the decrements in release, which then clears key and
        // variant so that a second release for the same clip does not decrement again.
        PreviewVideoTracker.getInstance().increment(this.key);
        PreviewVideoTracker.getInstance().increment(this.key + this.variant);


        // A new video view is built for every playback; an earlier one is removed by release, not
        // reused.
        videoView = new SizedVideoView(getContext());
        // play without requesting audio focus
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoView.setFocusable(false);

        container.addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("PreviewVideoView", "onError: " + what + ", " + extra);
                // Returning true marks the error as handled; release hides this view and schedules
                // removal of the video view.
                PreviewVideoView.this.release();
                return true;
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> {
            // videoView is set to null by the deferred step in release, so a completion that
            // arrives after that step is ignored.
            if (videoView == null) {
                return;
            }
            if (isActivityGone()) {
                return;
            }
            // Release runs before the listener is told, so the listener sees this view already
            // hidden and its tracker counts decremented.
            PreviewVideoView.this.release();

            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The info listener is attached only once the player is prepared.
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Made visible when the first frame renders, not when start is called.
                            setVisibility(VISIBLE);
                            ThreadUtil.runOnMainThreadDelayed(() -> {
                                if (isActivityGone()) {
                                    return;
                                }
                                setVisibility(INVISIBLE);
                            }, videoView.getDuration() - 100);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        videoView.setVideoPath(uri);
        videoView.start();
    }

    public void setPreviewProject(TemplateProject project, String key, String variant) {
        // Nothing happens for a null or non-animated project, and the previous key and variant
        // stay as they were.
        if (project == null || !project.isAnimated) {
            return;
        }

        // Stored before playback because playVideo reads these fields for the tracker, including
        // the call made later after a download finishes.
        this.key = key;
        this.variant = variant;

        //本地路径
        String path = StorageDirs.getInstance().getWorksDir() + project.getPreviewVideoPath();
        File file = new File(path);
        if (file.exists()) {
            playVideo(path);
        } else {
            // The preview path that forms the local file name is also decrypted into the download
            // URL, and the download target is that local path, so a later call finds the file and
            // plays it directly.
            String url = ApiStringHelper.decryptParam(project.getPreviewVideoPath());
            downloadVideo(url, path);
        }
    }

    public boolean isPlaying() {
        // False before any playback and once the deferred step in release has set videoView to
        // null.
        return videoView != null && videoView.isPlaying();
    }

    public void release() {
        // The view is hidden at once; the teardown of the video view waits for the posted step
        // below.
        setVisibility(INVISIBLE);
        // Captured now because by the time the posted step runs, playVideo may already have put a
        // newer video view into videoView.
        final VideoView released = videoView;
        // Deferred with post so that when release is called from the video view's own error or
        // completion callback, the view is detached after that callback returns.
        post(() -> {
            if (isActivityGone()) {
                return;
            }
            if (released != null) {
                // Listeners are cleared so the discarded player cannot call back into this view.
                released.setOnErrorListener(null);
                released.setOnCompletionListener(null);
                released.setOnInfoListener(null);
                released.setOnPreparedListener(null);
            }
            if (videoView != released) {
                // a newer preview has started since; remove only the released view
                if (container != null) {
                    container.removeView(released);
                }
                return;
            }
            videoView = null;
            if (container != null) {
                container.removeAllViews();
            }
        });

        // Counts are decremented only while both key and variant are set; they are cleared below,
        // so repeated releases do not touch the tracker.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(variant)) {
            PreviewVideoTracker.getInstance().decrement(this.key);
            PreviewVideoTracker.getInstance().decrement(this.key + this.variant);
        }
        this.key = null;
        this.variant = null;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching from the window ends any playback and gives back its tracker counts.
        release();
    }
}
