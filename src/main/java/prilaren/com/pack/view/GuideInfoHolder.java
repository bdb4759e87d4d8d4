/*
 * Fills a guide card from a GuideInfo with a title, a tip, an optional placeholder image and an
 * optional looping video from the app's assets. bind sizes the video and placeholder from the
 * screen width at a fixed ratio and clips the card root to a rounded outline. release clears
 * context, which stops later binds from loading images or sizing views, and pauses the video.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.databinding.ItemGuideInfoBinding;
import prilaren.com.pack.utils.ScreenUtils;

public class GuideInfoHolder {
    private GuideInfo info;
    private Context context;
    private final ItemGuideInfoBinding binding;

    public GuideInfoHolder(Context context, ViewGroup parent) {
        this.context = context;
        binding = ItemGuideInfoBinding.inflate(LayoutInflater.from(context), parent, false);
    }

    /**
     * Playback starts once prepared and restarts on completion, so it loops. Errors return true,
     * so they count as handled and show nothing.
     */
    private void setupVideo() {
        binding.videoView.setPreparedListener(mediaPlayer -> binding.videoView.start());
        binding.videoView.setOnErrorCallback((mp, what, extra) -> true);
        binding.videoView.setOnCompletionCallback(mediaPlayer -> {
            binding.videoView.start();
        });
        binding.videoView.setAssetVideo(info.getAssetVideoName());
    }

    public View getView() {
        return binding.getRoot();
    }

    public void release() {
        context = null;
        if (binding.videoView.canPause()) {
            binding.videoView.pause();
        }
    }

    /**
     * Text is set even after release. Image loading, sizing and the outline need context; the
     * video only needs info.video.
     */
    public void bind(GuideInfo info) {
        if (info == null) {
            return;
        }
        this.info = info;

        binding.tvTips.setText(info.getLcTips());
        binding.tvTitle.setText(info.getLcTitle());

        if (context == null) {
            return;
        }

        if (info.placeholder != null) {
            Glide.with(context).load(info.getPlaceholderPath())
                    .into(binding.ivPlaceholder);
        }

        if (context != null) {
            // The card is 40 dp narrower than the screen. Its height is width / 1.2307693, so a
            // width of 1000 px gives 812 px.
            int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width / 1.2307693f));
            binding.videoView.setLayoutParams(params);
            binding.ivPlaceholder.setLayoutParams(params);

            // Posted so the outline is built after the root has been laid out. The 15 dp value is
            // passed to RoundOutlineProvider.
            binding.getRoot().post(() -> {
                binding.getRoot().setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
                binding.getRoot().setClipToOutline(true);
            });
        }

        if (info.video != null) {
            setupVideo();
        }
    }

    public void replay() {
        binding.videoView.seekTo(0);
        binding.videoView.start();
    }
}
