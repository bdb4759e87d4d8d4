/*
 * Shows a full-screen dialog whose bubble explaining credits sits directly above a given touch
 * point; tapping the surrounding mask closes it. The bubble text uses the logo, single-mockup and
 * multi-mockup prices loaded from the credits config, or 3, 4 and 5 when the config is null.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mockupfor.everything.R;

import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogCreditsHelpBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class CreditsHelpDialog extends BaseDialog {

    private DialogCreditsHelpBinding binding;

    /**
     * Fixed bubble size in pixels, computed once when the dialog is built.
     */
    private final int dialogHeight = ScreenUtils.dpToPx(310.0f);
    private final int dialogWidth = ScreenUtils.dpToPx(211.0f);
    
    private int touchX;
    private int touchY;

    public CreditsHelpDialog(Context context, int x, int y) {
        super(context, R.style.CommonNotFloatingDialog);
        this.touchX = x;
        this.touchY = y;

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    /**
     * 将对话框定位到触摸点位置
     */
    private void positionBubble() {
        // For example, a touch at (540, 1200) on a density-2 screen gives a 422 x 620 px bubble at
        // left 329 and top 580, so its bottom edge sits on the touch point. The margins are not
        // clamped and can go negative near the screen edges.
        int bubbleX = touchX - dialogWidth / 2; // 将气泡的中心点对准触摸点
        int bubbleY = touchY - dialogHeight;

        // The bubble stays hidden until after the posted layout pass, so it never shows at its old
        // position.
        binding.bubbleView.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.bubbleView.getLayoutParams();
        layoutParams.leftMargin = bubbleX;
        layoutParams.topMargin = bubbleY;
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;

        binding.bubbleView.requestLayout();

        binding.bubbleView.post(() -> binding.bubbleView.setVisibility(View.VISIBLE));
    }

    private void setupClicks() {
        binding.maskView.setOnClickListener(v -> {
            dismiss();
        });

        // An empty listener consumes taps on the bubble, so they do not reach the mask and close
        // the dialog.
        binding.bubbleView.setOnClickListener(v -> { });

        // 在显示前定位对话框
        positionBubble();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogCreditsHelpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupClicks();

        // The config callback is moved to the main thread because it changes views.
        ConfigManager.getInstance().loadCreditsConfig(creditsConfig -> ThreadUtil.runOnMainThread(() -> {
            if (creditsConfig == null) {
                binding.tvContent.setText(getContext().getString(R.string.what_are_credits_and_how_it_works_content, 3, 4, 5));
                return;
            }
            // If any price lookup throws, the exception is only printed and the text keeps its
            // layout value.
            try {
                int logo = creditsConfig.getDataByType("logo").price;
                int single = creditsConfig.getDataByType("singleMockup").price;
                int multi = creditsConfig.getDataByType("multiMockup").price;

                binding.tvContent.setText(getContext().getString(R.string.what_are_credits_and_how_it_works_content, logo, single, multi));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

}
