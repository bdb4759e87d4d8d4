/*
 * Builds and drives one page of the splash guide: tip texts, a next button and a looping muted
 * video. The constructor inflates the page and sizes the video from the parent's width. bind then
 * fills the page from one SplashGuide and starts the video setup, so bind must come before
 * anything that reads the guide. The video path is the guide's local copy; if there is none yet,
 * the file is copied first and the path is applied on the main thread. A click on the button
 * reports the page index through the listener given at construction.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.databinding.ItemSplashGuideBinding;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class SplashGuideHolder {

    private ItemSplashGuideBinding binding;
    private ResultCallback<Integer> pageListener;

    private SplashGuide guide;
    private Activity activity;
    /**
     * Width divided by height of the video area; 0.7 makes it taller than it is wide.
     */
    private float aspectRatio = 0.7f;

    public SplashGuideHolder(Activity activity, ViewGroup parent, ResultCallback<Integer> listener) {
        this.activity = activity;
        this.pageListener = listener;
        binding = ItemSplashGuideBinding.inflate(LayoutInflater.from(activity), parent,false);
        ViewGroup.LayoutParams params = binding.videoView.getLayoutParams();
        // The parent must already be laid out, because its current width is read here; a video
        // width of 700 px gives a height of 700 / 0.7 = 1000 px.
        params.width = parent.getWidth() - ScreenUtils.dpToPx(8);
        params.height = (int) (params.width / aspectRatio);
        binding.videoView.setLayoutParams(params);
    }

    private void setupVideo() {
        binding.videoView.setPreparedListener(mp->{
            binding.videoView.setVisibility(View.VISIBLE);
            // The view becomes visible only once the video is prepared, and seeking to 0 puts the
            // first frame there instead of an empty area.
            binding.videoView.seekTo(0);
        });
        binding.videoView.setOnCompletionCallback(mp->{
            // Restarting on completion makes the clip loop.
            binding.videoView.start();
        });
        binding.videoView.setOnErrorCallback((mp, what, extra) -> {
            try {
                binding.videoView.stopPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true marks the error as handled after the player is stopped.
            return true;
        });
        if (guide.isHaveCopy()) {
            binding.videoView.setLocalVideoPath(guide.getLocalVideoPath());
        } else {
            // If the copy fails, no path is set.
            guide.copyFile(activity, success -> {
                if (success) {
                    ThreadUtil.runOnMainThread(() -> {
                        // The copy finishes later and the activity may be gone by then; in that
                        // case the reference is dropped and the video is left untouched.
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            activity = null;
                            return;
                        }

                        binding.videoView.setLocalVideoPath(guide.getLocalVideoPath());
                    });
                }
            });
        }
    }

    public void reportTop(ResultCallback<Integer> callback) {
        // Posting defers the read until after layout, when getTop holds the button's real
        // position.
        binding.btnNext.post(()->{
            callback.onResult(binding.btnNext.getTop());
        });
    }

    public MutedVideoView getVideoView() {
        return binding.videoView;
    }

    public View getView() {
        return binding.getRoot();
    }

    /**
     * Clearing the activity makes a copy callback that is still pending skip the video update.
     */
    public void release() {
        activity = null;
    }

    public void bind(List<SplashGuide> configs, int index) {
        guide = configs.get(index);

        binding.tvTip1.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.btnNext.setTypeface(FontCache.getInstance().getDefaultFont());

        binding.tvTip1.setText(guide.getLcTip1());
        binding.tvTip2.setText(guide.getLcTip2());

        // The last page's button says Get started and every other page's says NEXT.
        if (index == configs.size() - 1) {
            binding.btnNext.setText(R.string.Get_started);
        } else {
            binding.btnNext.setText(R.string.NEXT);
        }

        binding.btnNext.setOnClickListener(v->{
            pageListener.onResult(index);
        });

        setupVideo();
    }
}
