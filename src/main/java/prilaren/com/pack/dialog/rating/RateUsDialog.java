/*
 * Builds a rating card in code over a dimmed full-screen backdrop: an emoji picture, a prompt, a
 * row of Lottie stars, a hint with an arrow and a submit button. The stars first play an intro
 * animation, then a second, touchable star animation takes its place, and a touch picks 1 to 5
 * from its horizontal position. updateRating keeps the rating field, star progress, button label,
 * enabled state and emoji in step. On submit, five stars notifies the listener and tries to open
 * the store page, lower ratings open a feedback dialog, and either way this dialog then fades out.
 */
package prilaren.com.pack.dialog.rating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.dialog.survey.FeedbackDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ColorUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.ToastUtil;

public class RateUsDialog extends BaseFadeDialog {

    /// The dialog width in pixel
    private final int dialogWidth = (int) Math.min(ScreenUtils.dpToPx(300f), ScreenUtils.getScreenWidth() * 0.84);

    public interface RateListener {
        void onRated(int rating);
    }

    /**
     * 0 means no star chosen yet, which disables the button and makes submit do nothing; otherwise
     * 1 to 5.
     */
    private int rating = 0;

    private ImageView emojiView;
    private LottieAnimationView starAnimation;
    private TextView submitButton;

    private RateListener listener;
    /**
     * Context from the constructor, used to build the feedback dialog for low ratings.
     */
    private Context context;

    /**
     * Private so instances come only from create, which also sets the listener and logs the
     * trigger event.
     */
    private RateUsDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    public static RateUsDialog create(Context context, RateListener listener) {
        RateUsDialog dialog = new RateUsDialog(context);
        dialog.listener = listener;

        // Logged each time a dialog is built, before it is shown.
        EventTracker.logEvent("新非激励评星_触发");
        return dialog;
    }

    /**
     * Called when submit button is clicked. Opens the store page for five stars, otherwise the feedback dialog.
     */
    private void onSubmitClick(View v) {
        // Covers a submit before any star was chosen, alongside the disabled button at rating 0.
        if (rating == 0){
            return;
        }
        if (rating == 5) {
            EventTracker.logEvent("新非激励性评星_评五星_跳转");
            // The listener hears only five-star ratings; lower ratings never reach it.
            if (listener != null) {
                listener.onRated(rating);
            }
            // The rated flag is set only if the store page (app or web) opened. The dialog is
            // dismissed either way.
            try {
                if (ShareUtils.openInGooglePlay(getContext(), getContext().getPackageName())) {
                    StatusManager.getInstance().setHaveToNonIncentiveRate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EventTracker.logEvent("新反馈_触发");
            // 低分反馈
            FeedbackDialog dialog = new FeedbackDialog(context);
            // The thank-you toast appears only once feedback is submitted; the feedback dialog is
            // a separate dialog, so closing this one below does not close it.
            dialog.setSubmitListener(() -> ToastUtil.showText("Thank you for rating!"));
            dialog.show();
        }
        // Reached for every rating from 1 to 5, starting the fade-out from BaseFadeDialog.
        dismiss();
    }

    /**
     * Called when star animation view get touched
     */
    private boolean onStarTouch(View v, MotionEvent event) {
        // Splits the view into five equal slots: with a width of 256 px, x = 120 gives a ratio of
        // about 0.47, times 5 is 2.34, truncated to 2, plus 1 gives star 3. Touches left or right
        // of the view clamp to 1 and 5.
        float xRatio = event.getX() / starAnimation.getWidth();
        int rating = Math.max(Math.min((int) (xRatio * 5) + 1, 5), 1);
        // Only the finger lift commits a rating; returning true for the down event as well is what
        // makes the up event arrive here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            updateRating(rating);
        }
        return true;
    }

    private void updateRating(int rating) {
        this.rating = rating;
        // The views exist only once createContentView has run; before that only the field changes.
        if (starAnimation != null && submitButton != null) {
            // 0.2 progress per star, so rating 3 shows the stars at 0.6 and rating 5 at the end.
            starAnimation.setProgress(rating * 0.2f);
            submitButton.setText(rating == 5 ? "Rate Us on Play Store" : "Rate");
            submitButton.setEnabled(rating != 0);
            // Rating 0 reuses emoji_4, so the starting screen shows the same picture as four
            // stars.
            String assetPath = "file:///android_asset/image/rateUs/emoji_" + (rating == 0 ? 4 : rating) + ".webp";
            Glide.with(getContext()).load(assetPath)
                    .into(emojiView);

            if (rating == 5) {
                EventTracker.logEvent("新非激励性评星_评五星");
            }
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
    @Override
    public View createContentView() {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(0x99000000);
        // Tapping the dimmed area outside the card fades the dialog out.
        root.setOnClickListener(v -> dismiss());

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.VERTICAL);
        // White card with 10 dp corners, cut out by RoundMaskDrawable.
        RoundMaskDrawable.setRoundBackground(card, ScreenUtils.dpToPx(10), Color.WHITE);

        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        root.addView(card, cardParams);

        // Disable parent touch event
        card.setOnClickListener(v -> {
        });

        // Emoji
        ImageView emoji = new ImageView(getContext());

        LinearLayout.LayoutParams emojiParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(89), ScreenUtils.dpToPx(73));
        emojiParams.topMargin = ScreenUtils.dpToPx(24);
        emojiParams.gravity = Gravity.CENTER;

        card.addView(emoji, emojiParams);
        emojiView = emoji;

        // Description
        TextView textView = new TextView(getContext());
        textView.setText("We are striving for a better user experience. We would appreciate it if you could rate us.");
        textView.setTextColor(0xFF333333);
        textView.setTextSize(14f);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = ScreenUtils.dpToPx(18);
        textViewParams.leftMargin = ScreenUtils.dpToPx(35);
        textViewParams.rightMargin = ScreenUtils.dpToPx(35);

        card.addView(textView, textViewParams);

        // Star animation
        FrameLayout animationContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams animationParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(256), ScreenUtils.dpToPx(60));
        animationParams.gravity = Gravity.CENTER;
        card.addView(animationContainer, animationParams);


        // Interactive stars, shown once the intro animation has finished
        LottieAnimationView animation = new LottieAnimationView(getContext());
        animation.setAnimation("lotties/rate_star/data2.json");
        animation.setImageAssetsFolder("lotties/rate_star");
        animation.animate();
        animation.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animationContainer.addView(animation, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Stays hidden until the intro animation of baseStar ends; this is the view that later
        // takes star touches.
        animation.setVisibility(View.INVISIBLE);
        animation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        starAnimation = animation;

        // Intro stars, played once and stacked above the touchable stars in the same container.
        LottieAnimationView baseStar = new LottieAnimationView(getContext());
        baseStar.setAnimation("lotties/rate_star/data.json");
        baseStar.setImageAssetsFolder("lotties/rate_star");

        baseStar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animationContainer.addView(baseStar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        baseStar.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the intro ends, swaps it out for the touchable stars.
                if (starAnimation != null) {
                    baseStar.setVisibility(View.INVISIBLE);

                    starAnimation.setVisibility(View.VISIBLE);
                }
            }
        });
        // The intro starts 190 ms later, posted through the container's message queue.
        animationContainer.postDelayed(baseStar::playAnimation, 190);

        ImageView bgLight = new ImageView(getContext());
        bgLight.setImageResource(R.drawable.light_2);
        FrameLayout.LayoutParams bgLightParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(13), ScreenUtils.dpToPx(10.5F));
        // Small light image pinned to the top-right corner of the star area.
        bgLightParams.gravity = Gravity.RIGHT | Gravity.TOP;
        bgLightParams.topMargin = ScreenUtils.dpToPx(5);
        bgLightParams.rightMargin = ScreenUtils.dpToPx(5);

        animationContainer.addView(bgLight, bgLightParams);


        // Best result, arrow point at star
        LinearLayout bestResultContainer = new LinearLayout(getContext());
        bestResultContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(45));
        containerParams.gravity = Gravity.CENTER;
        card.addView(bestResultContainer, containerParams);

        TextView bestResultText = new TextView(getContext());
        bestResultText.setText("The best we can get:)");
        bestResultText.setTextColor(0xFFFF7725);
        bestResultText.setTextSize(14f);
        LinearLayout.LayoutParams bestParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bestParams.gravity = Gravity.CENTER;
        bestParams.leftMargin = ScreenUtils.dpToPx(28);
        bestResultContainer.addView(bestResultText, bestParams);

        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.icon_arrow);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(20), ScreenUtils.dpToPx(19));
        arrowParams.leftMargin = ScreenUtils.dpToPx(9);
        arrowParams.gravity = Gravity.TOP;
        bestResultContainer.addView(arrow, arrowParams);

        // Submit button
        TextView button = new TextView(getContext());
        button.setTextColor(Color.WHITE);
        // Replaces the white color set just above with a two-color state list from ColorUtils.
        button.setTextColor(ColorUtils.createColorStateList(0xff999999, 0xffffffff));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextSize(16f);
        button.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(45));
        buttonParams.bottomMargin = ScreenUtils.dpToPx(15);
        buttonParams.leftMargin = ScreenUtils.dpToPx(15);
        buttonParams.rightMargin = ScreenUtils.dpToPx(15);

        button.setBackgroundResource(R.drawable.selector_events_pop_btn_bg);
        card.addView(button, buttonParams);
        button.setOnClickListener(v -> onSubmitClick(v));

        submitButton = button;

        // Star touches go to the touchable animation, not to the intro view.
        animation.setOnTouchListener((v, event) -> onStarTouch(v, event));
        // Sets the starting state once every view exists: empty stars, the "Rate" label, a
        // disabled button and the default emoji.
        updateRating(0);
        // Returns the backdrop, not the card, so the whole full-screen layer is what
        // BaseFadeDialog fades.
        return root;
    }
}
