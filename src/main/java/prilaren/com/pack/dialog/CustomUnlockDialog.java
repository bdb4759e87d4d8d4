/*
 * Promotional dialog that loops a preview video and offers a route to the VIP screen. The binding
 * is inflated in the constructor, so its views exist before onCreate; onCreate sets it as content,
 * wires the video and buttons, and logs a display event. The video is a file under the works
 * directory. When that file is absent, a bundled cover image is shown while the file downloads,
 * and the video replaces the cover after a successful download. Both buttons end in dismiss, which
 * releases the video view before the base dismiss runs.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.io.File;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.DialogUnlockCustomBinding;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class CustomUnlockDialog extends BaseDialog {

    private final Activity activity;
    private final DialogUnlockCustomBinding binding;

    public CustomUnlockDialog(Activity activity) {
        super(activity, R.style.CommonNotFloatingDialog);

        this.activity = activity;
        this.binding = DialogUnlockCustomBinding.inflate(getLayoutInflater());
    }

    private void setupVideo() {
        ViewGroup.LayoutParams lp = binding.videoView.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth();

        // Width is the screen minus 40 dp. Height divides by about 0.714 (5/7), so a 1000 px wide
        // view becomes 1400 px tall, a 5:7 portrait frame.
        lp.width = screenWidth - ScreenUtils.dpToPx(40.0F);
        lp.height = (int) (lp.width / 0.714285714F);
        binding.videoView.setLayoutParams(lp);

        // Starting on prepare and again on completion makes the video loop. Returning true from
        // the error listener marks errors as handled, so playback failures stay silent.
        binding.videoView.setOnPreparedListener(mp -> binding.videoView.start());
        binding.videoView.setOnErrorListener((mp, what, extra) -> true);
        binding.videoView.setOnCompletionListener(mp -> binding.videoView.start());

        String path = StorageDirs.getInstance().getWorksDir() + "custom/custom_upgrade_video.mp4";
        File file = new File(path);
        if (!file.exists()) {
            Glide
                    .with(activity)
                    .load("file:///android_asset/custom/custom_upgrade_cover.jpg")
                    .into(binding.ivCover);
            DownloadHelper.getInstance().download(tag,
                    ApiStringHelper.decryptParam("custom/custom_upgrade_video.mp4"),
                    path,
                    (url, downloaded, total, state) -> {
                        // Download states other than SUCCESS are ignored, which leaves the cover
                        // image visible.
                        if (state == DownloadState.SUCCESS) {
                            // The path is set only after the video view reports it is ready, and
                            // posting runs the cover switch on the view's UI thread whichever
                            // thread delivered the callback.
                            binding.videoView.onReady(() -> binding.videoView.post(() -> {
                                binding.ivCover.setVisibility(View.GONE);
                                binding.videoView.setVideoPath(path);
                            }));
                        }
                    });
        } else {
            binding.ivCover.setVisibility(View.GONE);
            binding.videoView.setVideoPath(path);
        }
    }

    private void setupListeners() {
        setupVideo();

        binding.btnVip.setOnClickListener(this::onVipClicked);
        binding.ivClose.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onVipClicked(View v) {
        VipActivity.launch(activity);
        EventTracker.track("内购页_进入_自定义样机");
        dismiss();
    }

    @Override
    public void dismiss() {
        binding.videoView.release();

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(binding.getRoot());

        setupListeners();

        EventTracker.track("首页_新自定义_效果展示");
    }
}
