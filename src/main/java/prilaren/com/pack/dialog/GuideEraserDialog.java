/*
 * Shows a bottom-anchored sheet of eraser tutorials loaded from the config, with one
 * EraserGuideHolder per guide stacked in llGuides. Building the list waits for the asynchronous
 * load, and the root view is made visible only once it is done. show replays the holders that
 * exist and dismiss pauses them, so guides shown before loading finishes are not replayed.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.EraserGuide;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogGuideEraserBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.EraserGuideHolder;

public class GuideEraserDialog extends BaseDialog {

    private List<EraserGuide> guides;
    private List<EraserGuideHolder> guideViews;

    /**
     * The binding is inflated at field initialisation, before the constructor body runs.
     */
    private DialogGuideEraserBinding binding = DialogGuideEraserBinding.inflate(getLayoutInflater());

    public GuideEraserDialog(Context context) {
        super(context, R.style.Dialog);

        if (getWindow() != null) {
            Window window = getWindow();
            // The sheet is the screen width minus 10 dp on each side and the screen height minus
            // 50 dp; for example, a 1080 px screen at density 3 gives 1020 px.
            float w = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(10.0f) * 2;
            float h = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(50.0f);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) w;
            params.height = (int) h;
            window.setAttributes(params);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
    }

    private void setupGuides() {
        guideViews = new ArrayList<>();
        for (int i = 0; i < guides.size(); ++i) {
            EraserGuideHolder holder = new EraserGuideHolder(getContext(), binding.llGuides);
            guideViews.add(holder);

            binding.llGuides.addView(holder.getView());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getView().getLayoutParams();
            lp.topMargin = ScreenUtils.dpToPx(25.0f);
            // Each item gets a 25 dp top margin and only the last gets a 25 dp bottom margin, so
            // the list has even 25 dp spacing, including at its ends.
            if (i == guides.size() -1) {
                lp.bottomMargin = ScreenUtils.dpToPx(25.0f);
            } else {
                lp.bottomMargin = 0;
            }
            holder.getView().requestLayout();

            // The index is copied for the lambda, and binding is posted so it runs after the
            // holder's view is laid out.
            int index = i;
            holder.getView().post(() -> {
                holder.bind(guides.get(index));
            });
        }

        binding.ivClose.setOnClickListener(this::onCloseClick);
        binding.btnClose.setOnClickListener(this::onCloseClick);
        binding.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The holders are paused after the dialog has been dismissed.
        super.dismiss();

        if (guideViews != null) {
            for (EraserGuideHolder holder : guideViews) {
                holder.onPause();
            }
        }
    }

    public void onCloseClick(View v) {
        EventTracker.track("编辑页面", "编二_图片_橡皮擦_关闭教程");
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());

        // The load result is moved to the main thread because building the guides adds views.
        ConfigManager.getInstance().loadEraserGuides(eraserGuides -> ThreadUtil.runOnMainThread(() -> {
            guides = eraserGuides;
            setupGuides();
        }));
    }

    @Override
    public void show() {
        super.show();
        if (guideViews != null) {
            for (EraserGuideHolder holder : guideViews) {
                holder.replay();
            }
        }
    }
}
