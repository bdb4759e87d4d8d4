/*
 * Shows a picked image, runs a background cutout on it, and lets the user toggle between the
 * original and the cutout result before sending either one out through EventBus. onCreate reads
 * the FileItem, then initViews waits for two layout passes to load the image and measure the scan
 * bar's travel before switching to cutout mode, which calls requestCutout. While the request runs,
 * a looping scan-bar animation plays. Once the result has arrived, the next repeat loads and
 * sweeps in the preview, and the repeat after that stops the animation and restores the controls.
 */
package prilaren.com.pack.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.ActivityCutoutBinding;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.helper.CutoutHelper;
import prilaren.com.pack.helper.CutoutIntents;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.cutout.CutoutController;
import prilaren.com.pack.view.cutout.CutoutTouchView;

/**
 * 抠图界面
 */
public class CutoutActivity extends BaseActivity {

    private static final String TAG = "CutoutActivity";

    //布局
    private ActivityCutoutBinding binding;

    // 交互
    private boolean isOriginalMode = true;           //true 为原图模式，false 为抠图结果模式
    private boolean processing;           //是否正在处理抠图
    private boolean resultReady = false;           //抠图结果是否加载出来

    private boolean isHumanTemplate;       //是否为抠人模板
    private FileItem fileItem;
    /**
     * Owns the image display inside singleContainer; its showView is the view whose cutout rect
     * the scan animation drives.
     */
    private CutoutController cutoutController;
    /**
     * True during the single animation pass that reveals the loaded cutout preview.
     */
    private boolean animating;
    private ValueAnimator animator;         //animators
    /**
     * Bar travel range in Y, measured in initViews; the update listener turns the bar position
     * into reveal progress.
     */
    private float animStartY;
    private float animEndY;
    private List<MediaInfo> mediaInfos;        //抠图
    private boolean maskOnTop = true;        //抠图界面animator是否属于mask layer在上

    /**
     * Left empty so the system back key does nothing; only cutoutBtnBack closes the screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCutoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        //get data
        fileItem = CutoutIntents.getCutoutFileItem(getIntent());
        if (fileItem == null) {
            finish();
            return;
        }
        initViews();

        bindListeners();
    }

    /**
     * Undoes startLoopAnimation: restores the tab listeners it removed, shows the add button again
     * and stops the animator.
     */
    private void resetViews() {
        binding.tvOriginal.setOnClickListener(v -> switchMode(true));
        binding.tvCut.setOnClickListener(v -> switchMode(false));
        binding.addBtn.setVisibility(View.VISIBLE);
        binding.ivCutoutBar.setVisibility(View.INVISIBLE);
        binding.tvCutouting.setVisibility(View.INVISIBLE);
        cutoutController.showEraser();
        if (animator != null) {
            animator.cancel();
            binding.ivCutoutBar.clearAnimation();
        }
    }

    private void bindListeners() {
        // Swipes are ignored while a cutout request is in flight.
        binding.cutoutTouchView.setSwipeListener(new CutoutTouchView.OnSwipeListener() {

            @Override
            public void onSwipeRight() {
                if (processing) {
                    return;
                }

                if (!isOriginalMode) {
                    switchMode(true);
                }
            }

            @Override
            public void onSwipeLeft() {
                if (processing) {
                    return;
                }

                if (isOriginalMode) {
                    switchMode(false);
                    if (!resultReady) {
                        cutoutController.resetShow();
                        requestCutout();
                    }
                }
            }
        });

        binding.tvOriginal.setOnClickListener(v -> switchMode(true));
        binding.tvCut.setOnClickListener(v -> switchMode(false));

        //返回
        binding.cutoutBtnBack.setOnClickListener(v -> finish());

        //确定添加
        binding.addBtn.setOnClickListener(v -> sendResult(false));

        // A tap on the controller sends the result as a second edit.
        cutoutController.setClickListener(() -> {
            sendResult(true);
            EventTracker.sendEvent("抠图模板_二次修改");
        });
    }

    /**
     * The first post waits for the controller's view to have a size before applying the image
     * ratio. The second waits again after the image load so the scan bar range can be read.
     */
    private void initViews() {
        isHumanTemplate = getIntent().getBooleanExtra("IS_HUMAN_TEMPLATE", false);
        cutoutController = new CutoutController(binding.singleContainer.getRoot(), this);
        cutoutController.postToView(() -> {
            if (isActivityGone()) {
                return;
            }

            MediaInfo mediaInfo = new MediaInfo(fileItem);
            cutoutController.applyRatio((float) mediaInfo.fixedA());
            cutoutController.loadShowImage(fileItem.getUri());
            cutoutController.postToView(() -> {
                if (isActivityGone()) {
                    return;
                }

                float containerY = binding.cutoutTouchView.getY();
                float layoutY = binding.singleContainer.showContainer.getY();
                animStartY = containerY + layoutY;
                // Ends with the bar's bottom at the bottom of the show container; for example, a
                // start of 200, a container height of 900 and a bar height of 40 give 1060.
                animEndY = animStartY + binding.singleContainer.showContainer.getHeight() - binding.ivCutoutBar.getHeight();
                binding.ivCutoutBar.setY(animStartY);

                // isOriginalMode starts true, so this call always goes through and starts the first
                // cutout request.
                switchMode(false);
            });
        });
        binding.tvOriginal.setSelected(true);
    }

    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Ignores a request for the current mode, so repeated taps neither restart the slide animation
     * nor send another request.
     */
    private void switchMode(boolean isOriginalMode) {
        if (this.isOriginalMode == isOriginalMode) {
            return;
        }

        // Slides the tab highlight by horizontal bias over 200 ms: leaving original mode moves it
        // from 0 to 1, and leaving cutout mode moves it from 1 to 0.
        final float startBias = this.isOriginalMode ? 0f : 1f;
        final float endBias = 1 - startBias;
        this.isOriginalMode = isOriginalMode;
        Log.d(TAG, "onChangeType: " + isOriginalMode + ", " + this.isOriginalMode);

        if (isOriginalMode) {
            binding.tvCut.setSelected(false);
            binding.tvOriginal.setSelected(true);
            cutoutController.resetShow();
        } else {
            binding.tvOriginal.setSelected(false);
            binding.tvCut.setSelected(true);
            cutoutController.clearShow();
            if (!resultReady) {
                cutoutController.resetShow();
                requestCutout();
            }
        }

        ViewAnimHelper.animatePoint(new PointF(startBias, endBias), 200,
                value -> {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.viewChooseBg.getLayoutParams();
                    lp.horizontalBias = value;
                    binding.viewChooseBg.setLayoutParams(lp);
                });
    }

    /**
     * 请求抠图结果
     */
    private void requestCutout() {
        // processing blocks swipes until the result arrives. The tab clicks stay disabled until
        // resetViews runs after the preview sweep.
        processing = true;
        startLoopAnimation();
        ThreadUtil.runInBackground(() -> {
            CutoutHelper.cutoutSingle(fileItem, -1, isHumanTemplate, result -> {

                ThreadUtil.runOnMainThread(() -> {
                    if (isActivityGone()) {
                        return;
                    }

                    // resultReady is set even when no media list came back, in which case
                    // showCutoutPreview loads nothing.
                    processing = false;
                    resultReady = true;
                    if (result != null && result.second != null) {
                        mediaInfos = result.second;
                    }
                });
            });
        });
    }

    /**
     * Only the first MediaInfo is shown.
     */
    private void showCutoutPreview() {
        if (mediaInfos == null || mediaInfos.size() == 0) {
            return;
        }

        MediaInfo info = mediaInfos.get(0);
        cutoutController.loadCutoutImage(info.cutoutPath);
    }

    /**
     * 开启循环动画 代表处理中
     */
    private void startLoopAnimation() {
        binding.tvOriginal.setOnClickListener(null);
        binding.tvCut.setOnClickListener(null);
        binding.addBtn.setVisibility(View.INVISIBLE);
        binding.ivCutoutBar.setVisibility(View.VISIBLE);
        binding.tvCutouting.setVisibility(View.VISIBLE);
        if (animator != null) {
            animator.cancel();
            binding.ivCutoutBar.clearAnimation();
        }

        // Moves the bar down and back, 1000 ms each way, with no end; resetViews or onDestroy
        // cancel it.
        animator = ValueAnimator.ofFloat(animStartY, animEndY);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isActivityGone()) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();
                binding.ivCutoutBar.setY(value);
                if (animating) {
                    // Progress is the bar's fraction of its travel; for example, a start of 100,
                    // an end of 600 and a value of 350 give 0.5, putting the rect edge at 400 in
                    // an 800 px container. maskOnTop picks whether the rect begins at that edge or
                    // ends there.
                    float progress = (value - animStartY) / (animEndY - animStartY);
                    float w = binding.singleContainer.showContainer.getWidth();
                    float h = binding.singleContainer.showContainer.getHeight();
                    if (maskOnTop) {
                        cutoutController.showView.setCutoutRect(0, progress * h, w, h - progress * h);
                    } else {
                        cutoutController.showView.setCutoutRect(0, 0, w, progress * h);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each pass end flips the sweep direction. The first repeat after resultReady
                // starts the reveal pass and loads the preview, and the next repeat ends it, so
                // the result appears over one full pass of the bar.
                if (isActivityGone()) {
                    return;
                }
                maskOnTop = !maskOnTop;
                if (animating) {
                    resetViews();
                    cutoutController.clearShow();
                    animating = false;
                    Log.d(TAG, "onAnimationUpdate: end");
                } else {
                    if (resultReady) {
                        animating = true;
                        showCutoutPreview();
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * 发送选中的图片并关闭页面
     *
     * @param isSecondEdit true为二次修改
     */
    private void sendResult(boolean isSecondEdit) {
        // Analytics record which image was added only for a first edit.
        if (!isSecondEdit) {
            if (isOriginalMode) {
                EventTracker.sendEvent("抠图模板_原图添加到模板");
            } else {
                EventTracker.sendEvent("抠图模板_抠图结果添加到模板");
            }
        }
        CutoutImageEvent event;
        if (isOriginalMode) {
            event = new CutoutImageEvent(fileItem.getUri(), null, isSecondEdit);
        } else {
            // In cutout mode without a result, nothing is posted and the screen stays open.
            if (mediaInfos == null || mediaInfos.size() == 0) {
                return;
            }
            event = new CutoutImageEvent(null, mediaInfos.get(0), isSecondEdit);
        }
        EventBus.getDefault().post(event);

        finish();
    }
}
