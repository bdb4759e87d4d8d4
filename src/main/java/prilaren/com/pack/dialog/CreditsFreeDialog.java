/*
 * Shows a popup, closable only by its button, that gives free credits. It plays the coin frame
 * animation, reveals the message panel with a scale-up two fifths of the way through, and removes
 * the animation when it ends. The message is formatted with the credit amount styled. setupContent
 * runs from onCreate, after the binding exists, and starts the animation chain.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogCreditsFreeBinding;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class CreditsFreeDialog extends BaseDialog {

    private DialogCreditsFreeBinding binding;

    public CreditsFreeDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
    }

    private void setupContent() {
        String format = getContext().getString(R.string.you_ve_got_5_credits_for_free_enjoy);
        String coins = getContext().getString(R.string.credits_5);
        String text = String.format(format, coins);
        SpannableString spannable = new SpannableString(text);

        // The size span covers only the first character of the credit text, while the colour and
        // bold spans cover all of it.
        int valueIndex = text.indexOf(coins);
        // 金币数量放大
        spannable.setSpan(new RelativeSizeSpan(1.3f), valueIndex, valueIndex + 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置金币数量的颜色
        spannable.setSpan(new ForegroundColorSpan(0xff8f4e09), valueIndex, valueIndex + coins.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        // 设置金币数量为加粗
        spannable.setSpan(new StyleSpan(Typeface.BOLD), valueIndex, valueIndex + coins.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

        binding.tvMessage.setText(spannable);

        binding.btnClose.setOnClickListener(v -> {
            EventTracker.trackEvent("金币奖励_触发_关闭弹窗");
            dismiss();
        });

        startCoinAnimation();
    }

    private void startCoinAnimation() {
        // If the image drawable is not an AnimationDrawable, nothing is scheduled, so contentPanel
        // keeps the visibility set in the layout.
        if (binding.ivCoinAnim.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) binding.ivCoinAnim.getDrawable();
            // The total play time is the sum of the frame durations. For example, 10 frames of 100
            // ms give 1000 ms, so the panel appears at 400 ms and the frames stop at 1000 ms.
            int duration = 0;
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }

            // 启动scale-up弹窗的动画
            ThreadUtil.runOnMainThreadDelayed(() -> {
                binding.contentPanel.setVisibility(View.VISIBLE);
                playScaleAnimation();
            }, (int) (duration * 2f / 5));

            // 停止frame动画
            ThreadUtil.runOnMainThreadDelayed(() -> {
                binding.ivCoinAnim.setVisibility(View.GONE);
                animationDrawable.stop();
                // The drawable is cleared after it is stopped, so the finished frames are no
                // longer held by the view.
                binding.ivCoinAnim.setImageDrawable(null);
            }, duration);

            ((AnimationDrawable) binding.ivCoinAnim.getDrawable()).start();
        }
    }

    private void playScaleAnimation() {
        // Both pivot values are half of the screen width minus 60 dp, in pixels. For example, a
        // 1080 px screen at density 3 gives 1080 - 180 = 900, so the pivot is (450, 450) and the
        // panel grows from 0 to full size over 700 ms.
        float diameter = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, (float) diameter / 2, (float) diameter / 2);
        scaleAnimation.setDuration(700);
        binding.contentPanel.startAnimation(scaleAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogCreditsFreeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Back presses and outside taps are ignored, so btnClose is the only way to close this
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setupContent();
    }
}
