/*
 * Shows a bottom-anchored tutorial sheet with an intro header, a looping asset video and one
 * GuideInfoHolder view per guide entry. onCreate asks ConfigManager for the guide list and hands
 * it, on the main thread, to setupItems, which builds the header and video and then the items; a
 * null list shows an error toast and dismisses instead. show and dismiss are paired: show replays
 * every holder and restarts the video from the start, while dismiss releases the holders and
 * pauses the video.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.Action;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.GuideInfo;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogGuideBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.GuideInfoHolder;
import prilaren.com.pack.view.RoundOutlineProvider;

public class GuideDialog extends BaseDialog {

    /**
     * Called by onCloseClick after the dialog is dismissed; null means no callback.
     */
    public Action listener;
    private List<GuideInfoHolder> guideViews;
    private List<GuideInfo> guides;

    //1001-视频，教程页面
    private final int mode;

    private final DialogGuideBinding binding = DialogGuideBinding.inflate(getLayoutInflater());

    public GuideDialog(Context context) {
        super(context, R.style.CommonNotFloatingDialog);

        if (getWindow() != null) {
            Window win = getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.bottom_anim_style);
        }

        // Always 1001 here, so every mode == 1001 branch below is taken.
        mode = 1001;
    }

    private GuideInfo buildGuideInfo() {
        GuideInfo guide = new GuideInfo();
        guide.video = "custom_guide_video.mp4";
        return guide;
    }

    private void setupTitle() {
        if(mode == 1001){
            binding.headerLayout.setVisibility(View.VISIBLE);

            // Two trailing spaces: the icon span replaces the last one and the first keeps a gap
            // before it. For a 10-character title the text is 12 characters long and the span
            // covers [11, 12).
            String text = getContext().getString(R.string.introducing_our_new_custom_mockup_editor) + "  ";
            SpannableString spannable = new SpannableString(text);
            ImageSpan span = new ImageSpan(getContext(), R.drawable.tutorials_new_icon);
            spannable.setSpan(span, text.length() - 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            binding.tvIntroduce.setText(spannable);

            setupVideo();
        }else {
            binding.headerLayout.setVisibility(View.GONE);
        }
    }

    private void setupVideo() {
        GuideInfo info = buildGuideInfo();
        ViewGroup.LayoutParams params = binding.videoView.getLayoutParams();
        // Width is the screen minus 40dp. For example, a 1080px screen at density 3 gives 1080 -
        // 120 = 960px wide, and 960 / 1.2307693 ≈ 780px tall after the int cast.
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40);
        // 按视频宽高比计算高度
        params.height = (int) (params.width / 1.2307693f);
        binding.videoView.requestLayout();
        binding.videoView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
        binding.videoView.setClipToOutline(true);
        // Playback starts once the video is prepared and restarts on completion, so it loops until
        // dismiss pauses it.
        binding.videoView.setPreparedListener(mp -> binding.videoView.start());
        binding.videoView.setOnErrorCallback((mp, what, extra) -> true);
        binding.videoView.setOnCompletionCallback(mp -> binding.videoView.start());
        binding.videoView.setAssetVideo(info.getAssetVideoName());
    }

    private void setupItems() {
        setupTitle();

        guideViews = new ArrayList<>();

        for (int i = 0; i < guides.size(); i++) {
            GuideInfoHolder stepHolder = new GuideInfoHolder(getContext(), binding.guideContainer);
            // The cast relies on the holder's view already carrying LinearLayout params from
            // guideContainer. The margins give 25dp above each item and 25dp below only the last
            // one.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stepHolder.getView().getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(25);
            layoutParams.leftMargin = ScreenUtils.dpToPx(20);
            layoutParams.rightMargin = ScreenUtils.dpToPx(20);
            layoutParams.bottomMargin = (i == guides.size() - 1) ? ScreenUtils.dpToPx(25) : 0;
            guideViews.add(stepHolder);
            binding.guideContainer.addView(stepHolder.getView(), layoutParams);

            stepHolder.bind(guides.get(i));
            // Once the last item is added, focus moves to the header layout, which first has to be
            // made focusable.
            if(i == guides.size() - 1){
                binding.headerLayout.setFocusable(true);
                binding.headerLayout.setFocusableInTouchMode(true);
                binding.headerLayout.requestFocus();
            }
        }

        binding.btnClose.setOnClickListener(this::onCloseClick);

        if(mode == 1001){
            binding.tvTitle.setText(R.string.Custom_mockups_tutorials);
        }
    }

    @Override
    public void dismiss() {
        // Holders are released and the video is paused on every dismissal, including the null-list
        // path in onCreate.
        super.dismiss();

        if (guideViews != null) {
            for (GuideInfoHolder holder : guideViews) {
                holder.release();
            }
        }

        if(binding.videoView.canPause()){
            binding.videoView.pause();
        }
    }

    /**
     * Only this close-button path notifies listener; other ways of dismissing do not call it.
     */
    public void onCloseClick(View view) {
        dismiss();
        if (listener != null) listener.execute();
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        // The body runs on the main thread because the loader's result is posted through
        // ThreadUtil.runOnMainThread before cb is called.
        ResultCallback<List> cb = list -> {
            guides = list;
            if (guides == null) {
                ToastUtil.showRes(R.string.something_wrong);
                dismiss();
                return;
            }
            setupItems();
        };
        if(mode == 1001){
            ConfigManager.getInstance().loadCustomGuides(list ->
                    ThreadUtil.runOnMainThread(() -> cb.onResult(list)));
        }
    }

    @Override
    public void show() {
        super.show();

        // guideViews is null until the list has loaded, so a show before that skips the replay and
        // only restarts the video from 0.
        if (guideViews != null) {
            for (GuideInfoHolder holder : guideViews) {
                holder.replay();
            }
        }

        if(mode == 1001){
            binding.videoView.seekTo(0);
            binding.videoView.start();
        }
    }
}
