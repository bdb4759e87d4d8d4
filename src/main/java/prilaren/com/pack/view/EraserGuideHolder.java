/*
 * Shows one eraser guide card: a tip line, a placeholder image and a looping local video. bind
 * sets the text, loads the placeholder with Glide, then waits for the parent's layout to size the
 * video and start it. The video file is copied into local storage first if the guide has no copy
 * yet. The field context doubles as a liveness flag: onPause clears it, and each later
 * asynchronous step checks it before it goes on. The player hides the placeholder once prepared,
 * and replay seeks back to the start.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.databinding.ItemEraserGuideBinding;
import prilaren.com.pack.utils.ThreadUtil;

public class EraserGuideHolder {
    private Context context;
    private ItemEraserGuideBinding binding;
    private EraserGuide guide;
    private ViewGroup parent;

    public EraserGuideHolder(Context context, ViewGroup parent) {
        this.context = context;
        binding = ItemEraserGuideBinding.inflate(LayoutInflater.from(context), parent, false);
        this.parent = parent;
    }

    /**
     * Needs guide set by bind. The completion callback restarts the video, so playback loops. The
     * error callback logs an event, stops the player and returns true, so the error counts as
     * handled and the placeholder stays visible.
     */
    private void setupPlayer() {
        binding.videoView.setPreparedListener(mp -> {
            binding.ivPlaceholder.setVisibility(View.INVISIBLE);
        });
        binding.videoView.setOnCompletionCallback(player -> binding.videoView.start());
        binding.videoView.setOnErrorCallback((mp, what, extra) -> {
            EventTracker.logEvent("\u7f16\u8f91\u9875\u9762", "\u7f16\u4e8c_\u56fe\u7247_\u6a61\u76ae\u64e6_\u52a0\u8f7d\u5931\u8d25");
            try {
                binding.videoView.stopPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        });

        // Sets the path and starts the video. The isPlaying check stops a second start call while
        // the video already plays.
        Runnable run = () -> {
            binding.videoView.setLocalVideoPath(guide.getLocalVideoPath());
            if (!binding.videoView.isPlaying()) {
                binding.videoView.start();
            }
        };
        if (guide.isHaveCopy()) {
            run.run();
        } else {
            if (context == null) {
                return;
            }
            // The copy result may arrive on another thread, so playback is posted to the main
            // thread. Context is checked again there because onPause may have run during the copy.
            // A failed copy starts nothing.
            guide.copyFile(context, isSuccess -> {
                if (isSuccess) {
                    ThreadUtil.runOnMainThread(() -> {
                        if (context != null) {
                            run.run();
                        }
                    });
                }
            });
        }
    }

    public View getView() {
        return binding.getRoot();
    }

    /**
     * Clearing context makes pending bind and copy steps skip their work. It is not restored here,
     * so later binds stop before Glide.
     */
    public void onPause() {
        context = null;
        if (binding.videoView.canPause()) {
            binding.videoView.pause();
        }
    }

    /**
     * A null guide is ignored. Tips are set even when context is already cleared.
     */
    public void bind(EraserGuide guide) {
        if (guide == null) {
            return;
        }

        this.guide = guide;

        binding.tvTips.setText(guide.getLcTips());

        if (context == null) {
            return;
        }

        Glide.with(context).load(guide.getPlaceholderPath()).into(binding.ivPlaceholder);

        // Posted so parent.getWidth() holds a measured width. Height is width / 1.3913044, so a
        // 1080 px parent gives 776 px. Layout params only change while context is set, but
        // setupPlayer runs either way.
        parent.post(() -> {
            if (context != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent.getWidth(), (int) (parent.getWidth() / 1.3913044f));
                binding.videoView.setLayoutParams(params);
                binding.ivPlaceholder.setLayoutParams(params);
            }
            setupPlayer();
        });
    }

    public void replay() {
        binding.videoView.seekTo(0);
        binding.videoView.start();
    }
}
