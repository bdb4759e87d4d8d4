/*
 * Shows a finished Project on the result screen and lets the user export it, share it or upload it
 * as a link. A still project is fitted into an ImageView; an animated one plays on a TextureView
 * through an AnimationPreviewer. Startup goes onCreate → loadProject (fetches the project and
 * keeps an editable clone) → setupResultView (sizes the preview and picks the default format and
 * size). The save, share and upload paths all read the same state: the format suffix, the size
 * index into widthSizes/heightSizes and the watermark switch. renderBitmap builds stills and
 * exportVideo encodes animations. Successful saves then go through onSaveFinished, whose counters
 * decide when rating and survey dialogs appear. The watermark can be removed through a VIP
 * purchase, a rewarded ad or EventBus events.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.ad.admob.banner.AdBannerActivity;
import com.prilaren.userresearch.UserResearchManager;
import com.prilaren.vavcomposition.export.EndCause;
import com.prilaren.vavcomposition.export.ExportConfig;
import com.prilaren.vavcomposition.export.ExportController;
import com.prilaren.vavcomposition.export.ExportListener;
import com.mockupfor.everything.R;

import common.share.intent.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.helper.AnimationUtil;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.ActivityResultBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.CreditsFreeDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.RateSaveDialog;
import prilaren.com.pack.dialog.SurveyDialog;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.event.RemoveWatermarkEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.preview.AnimationPreviewer;
import prilaren.com.pack.preview.ProjectRenderer;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.DeviceRomUtil;
import prilaren.com.pack.utils.FileUtils;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.RandomUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.TemplateViewUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.view.RepeatToast;
import prilaren.com.pack.view.RoundImageView;
import prilaren.com.pack.view.preview.PreviewCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for its own AskDialog, so onConfirm and onCancel pick their branch from
 * dialogType. It is also the TextureView surface listener and forwards each surface event to the
 * animation previewer when one exists.
 */
public class ResultActivity extends AdBannerActivity implements AskDialog.OnActionListener, TextureView.SurfaceTextureListener {


    @BindView(R.id.adBanner)
    FrameLayout adBanner;
    @BindView(R.id.resultContainer)
    RelativeLayout resultContainer;
    @BindView(R.id.resultLayout)
    RelativeLayout resultLayout;
    @BindView(R.id.ivResult)
    RoundImageView ivResult;
    @BindView(R.id.ivFullWatermark)
    RoundImageView ivFullWatermark;

    @BindView(R.id.formatArea)
    RelativeLayout formatArea;
    @BindView(R.id.tabPng)
    RelativeLayout tabPng;
    @BindView(R.id.tabJpeg)
    RelativeLayout tabJpeg;
    /**
     * Index 0 is the PNG radio and index 1 the JPEG radio, matching the position that selectFormat
     * receives.
     */
    @BindViews({R.id.rbPng, R.id.rbJpeg})
    List<ImageView> formatRadios;

    /**
     * Shares indices with widthSizes/heightSizes and sizeTvs, where index 1 is the larger output.
     * For animations, exportVideo reads which radio is selected instead of reading sizeIndex.
     */
    @BindViews({R.id.rbSize1, R.id.rbSize2})
    List<ImageView> sizeRadios;
    @BindViews({R.id.tvSize1, R.id.tvSize2})
    List<TextView> sizeTvs;

    /**
     * When this switch is selected, the watermark is visible and gets burned into every save,
     * share and link upload, because each of those paths reads isSelected() at render time.
     */
    @BindView(R.id.swWatermark)
    ImageView swWatermark;
    @BindView(R.id.tvExport)
    TextView tvExport;

    @BindView(R.id.repeatToast)
    RepeatToast repeatToast;

    @BindView(R.id.layout_admob_banner_ad)
    RelativeLayout layoutAdmobBannerAd;
    @BindView(R.id.ivWatermark)
    ImageView ivWatermark;
    @BindView(R.id.tvContainer)
    RelativeLayout tvContainer;
    @BindView(R.id.textureView)
    TextureView textureView;
    @BindView(R.id.ivCheck)
    ImageView ivCheck;
    @BindView(R.id.ivVip)
    ImageView ivVip;
    @BindView(R.id.tvFormat)
    TextView tvFormat;
    @BindView(R.id.tvSize)
    TextView tvSize;

    private PermissionHelper permissionHelper;
    private Project project;         // 操作中的Project，与历史的可能不同
    private Project originalProject; // Project编辑前的原始快照，如需更新用于修改它

    /**
     * Set true only after a successful save. The home button checks it and asks for confirmation
     * before leaving unsaved work.
     */
    private boolean saved;
    private AskDialog askDialog;
    /**
     * Set to 0 for the watch-an-ad watermark prompt and 1 for the leave prompt. The single
     * AskDialog is reused, so its callbacks read this value to know which question was answered.
     */
    private int dialogType;

    /**
     * Compared with the current switch state in onClickTvLink to decide whether an existing share
     * link can be reused without uploading again.
     */
    boolean lastWatermarkState;

    private Bitmap watermarkBitmap;  // 水印bitmap，用于输出
    /**
     * Decoded at preview size and shown in ivResult. The export paths compare their own bitmaps
     * against it so they never recycle the one on screen; onDestroy recycles it.
     */
    private Bitmap resultBitmap;

    /**
     * These starting values are replaced by updateSizeLabels. Index 0 becomes the medium size
     * derived from the template ratio, and index 1 becomes the image file's own resolution.
     */
    private final int[] heightSizes = {610, 1220};
    private final int[] widthSizes = {384, 768};
    private int sizeIndex;

    /**
     * Either ".png" or ".jpg". It is appended to saved and temp file names and passed to the
     * per-app share helpers.
     */
    private String exportSuffix;
    private LoadingDialog loadingDialog;
    private int editFromType;          // 编辑入口，应对：从历史编辑，模板编辑和自定义编辑，进入不同的统计
    private String templateCategory;
    private String templateName;
    private boolean reeditTemplate;
    private WatermarkUnlockDialog unlockDialog;
    private boolean firstVisit = true;
    private boolean unlockPending = false;  // 内购页返回的回调结果
    /**
     * Set when the user actually opens the survey. onResume shows the credits dialog once the
     * research manager reports ready, then clears the flag.
     */
    private boolean researchPending = false;

    private ActivityResultBinding binding;

    /**
     * Path of the most recently exported video. Share paths reuse the file while it still exists.
     * A failed export clears it, and it survives activity recreation through the instance state
     * bundle.
     */
    private String videoPath;
    /**
     * Set to 1 when the watermark icon on the preview is tapped and 2 when the watermark tab is
     * tapped. The ad and cancel callbacks use it to choose which events to record.
     */
    private int watermarkSource;
    private AnimationPreviewer videoPlayer;
    /**
     * Surface size recorded when the surface first became available. onSurfaceTextureSizeChanged
     * compares new sizes against it.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    String shareLink;
    String shareKey;

    /**
     * Called only after loadProject has set project, because it reads project directly. Work that
     * needs measured views (fitting the image, setting watermark visibility) is deferred with
     * post.
     */
    private void setupResultView() {
        updateAdAndVipState();

        tvExport.setTypeface(FontCache.getInstance().getDefaultFont());
        tvFormat.setTypeface(FontCache.getInstance().getDefaultFont());
        tvSize.setTypeface(FontCache.getInstance().getDefaultFont());

        tvContainer.setClipToOutline(true);
        // Computed once and captured by the posted block below, so the preview's watermark state
        // matches the switch at setup time.
        boolean watermarkVisible = !isWatermarkRemoved();
        swWatermark.setSelected(watermarkVisible);

        // Animated projects have a single output format, so the format tabs and the image view are
        // hidden and the TextureView is sized to the project ratio instead. The previewer is given
        // its own clone of the project.
        if (project.isAnimated) {
            formatArea.setVisibility(View.GONE);
            ivResult.setVisibility(View.GONE);

            textureView.setOpaque(false);
            textureView.setSurfaceTextureListener(this);
            layoutTextureView();

            AnimationPreviewer videoPlayer = new AnimationPreviewer(project.clone());
            this.videoPlayer = videoPlayer;
            if (project.template instanceof ModelTemplate) {
                // For model templates the loading view stays up until the renderer's model
                // listener reports the last frame.
                binding.loadingView.setVisibility(View.VISIBLE);
                // For model templates the loading view stays up until the model renderer reports
                // it has loaded. The callback is moved to the UI thread before touching the view.
                videoPlayer.getFrameRenderer().setModelListener((frame, isLastFrame) -> runOnUiThread(() -> {
                    if (isLastFrame) {
                        binding.loadingView.setVisibility(View.INVISIBLE);
                    }
                }));
            }
        }

        // Deferred until resultLayout has been measured, so getWidth()/getHeight() return real
        // sizes for the sampling and fitting below.
        resultLayout.post(() -> {
            if (!hasProject()) {
                ToastUtil.showRes(R.string.something_wrong);
                return;
            }
            if (!project.isAnimated) {
                // 根据画布的大小做降采样
                resultBitmap = BitmapUtil.decodeSampled(
                        project.getImagePath(),
                        resultLayout.getWidth(), resultLayout.getHeight()
                );
                // 检测是否存在透明像素，决定默认的导出格式
                ThreadUtil.runInBackground(() -> {
                    // The pixel scan runs off the main thread. Its result picks PNG (position 0)
                    // when transparency is found and JPEG (position 1) otherwise, and is posted
                    // back because selectFormat touches views. Until then exportSuffix keeps the
                    // ".png" set by loadProject.
                    boolean hasTransparentPixels = BitmapUtil.hasTransparentPixels(resultBitmap);
                    ThreadUtil.runOnMainThread(() -> selectFormat(hasTransparentPixels ? 0 : 1));
                });

                ivResult.setImageBitmap(resultBitmap);
                // Aspect-fits the image inside resultLayout. Example: a 1000x800 layout (ratio
                // 1.25) and a 600x800 project (ratio 0.75) take the first branch, so width =
                // 0.75*800 = 600 and height = 800. An 800x1000 layout (0.8) with ratio 1.5 takes
                // the second branch: width 800, height = 800/1.5 = 533.
                float needRatio = resultLayout.getWidth() * 1.0f / resultLayout.getHeight();
                float bitmapRatio = project.prw * 1.0f / project.prh;
                RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) ivResult.getLayoutParams();
                if (needRatio > bitmapRatio) {
                    int width = (int) (bitmapRatio * resultLayout.getHeight());
                    rp.width = width;
                    rp.height = resultLayout.getHeight();
                    ivResult.requestLayout();
                } else {
                    int height = (int) (resultLayout.getWidth() * 1.0f / bitmapRatio);
                    rp.width = resultLayout.getWidth();
                    rp.height = height;
                    ivResult.requestLayout();
                }
                // The full-cover watermark overlay only exists in watermark-free mode. It is given
                // exactly the fitted image size so it lines up with the picture.
                if (UnlockManager.isWatermarkFree()) {
                    RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) ivFullWatermark.getLayoutParams();
                    tp.width = rp.width;
                    tp.height = rp.height;
                    ivFullWatermark.requestLayout();
                    if (watermarkVisible) {
                        ivFullWatermark.setVisibility(View.VISIBLE);
                    } else {
                        ivFullWatermark.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Posted again on ivResult so it runs after the layout request above, then syncs the
            // switch and both watermark views.
            ivResult.post(() -> setWatermarkVisible(watermarkVisible));

            resultLayout.setVisibility(View.VISIBLE);
        });
        // Fills the size arrays and labels first. selectSize(1) then makes the larger size the
        // default, replacing the 0 that loadProject set.
        updateSizeLabels();
        selectSize(1);

        updateShareButton();
    }

    /**
     * When the watermark is showing and isWatermarkRemoved() is false, a tap opens the VIP page.
     * Its second argument is 0 for a pro project and 1 otherwise, and the bought result is stored
     * in unlockPending for onResume to act on. In every other case the tap toggles the watermark:
     * on becomes off and off becomes on.
     */
    private void onWatermarkClick() {
        if (!isWatermarkRemoved() && swWatermark.isSelected()) {
            if (!hasProject()) {
                ToastUtil.showRes(R.string.something_wrong);
                return;
            }
            EventTracker.track("内购页_进入_水印");
            // 去开通页
            VipActivity.launchChecked(
                    this,
                    true,
                    project.isPro() ? 0 : 1,
                    bought -> {
                        unlockPending = bought;
                    }
            );
        } else {
            // 去掉水印或重新添上水印
            setWatermarkVisible(!swWatermark.isSelected());
        }
    }

    /**
     * Returns UnlockManager.shouldShowWatermark for this project, passing freeUser =
     * !project.isPro() and the project's unlock-time flag. With no project it returns false.
     * Callers treat true as "the watermark may be hidden freely".
     */
    private boolean isWatermarkRemoved() {
        if (project == null) {
            return false;
        }
        boolean freeUser = false;
        if (!project.isPro()) {
            freeUser = true;
        }
        return UnlockManager.shouldShowWatermark(freeUser, project.inUnlockTime());
    }

    /**
     * The toast is shown only after a rewarded-ad unlock; purchase and removal events call this
     * silently.
     */
    private void showWatermarkRemoved(boolean shouldMakeToast) {
        setWatermarkVisible(false);
        if (shouldMakeToast) {
            repeatToast.showContent(
                    R.drawable.watermark_pop_icon_removed,
                    getString(R.string.Watermark_removed),
                    R.drawable.watermark_pop_icon_removed);
        }
    }

    /**
     * Entry type 0 and 1 each record their own template event and other entry types record none.
     * The total is always counted, plus an extra event for templates whose boxCount is not 1.
     */
    private void trackShareClick() {
        if (!hasProject()) {
            return;
        }
        if (editFromType == 0) {
            EventTracker.trackCategory("模板",
                    templateCategory + "_" + templateName + "_点击_分享");
        } else if (editFromType == 1) {
            EventTracker.trackCategory("模板",
                    templateCategory + "_" + templateName + "_使用_分享");
        }
        EventTracker.track("总次数_分享");
        if (project.template.boxCount != 1) {
            EventTracker.track("多图模板_分享");
        }
    }

    /**
     * One AskDialog is created lazily and reused. The stored dialogType tells onConfirm/onCancel
     * which question was answered.
     */
    private void showLeaveDialog(int dialogType) {
        if (askDialog == null) {
            askDialog = new AskDialog(this, this);
        }
        this.dialogType = dialogType;
        if (dialogType == 0) {  // 水印
            askDialog.setTips(getString(R.string.would_you_like_to_watch_ad));
            askDialog.setSureText(getString(R.string.Watch));
            askDialog.setCancelText(getString(R.string.Cancel));
            askDialog.show();
        } else {  // 返回首页
            askDialog.setTips(getString(R.string.Sure_to_leave_without_saving_pic));
            // The labels are swapped for this dialog. The confirm button reads Cancel and keeps
            // the user here (onConfirm with type 1); the cancel button reads Leave and goes home
            // (onCancel).
            askDialog.setSureText(getString(R.string.Cancel));
            askDialog.setCancelText(getString(R.string.Leave));
            askDialog.show();
        }
    }

    private void showPromptDialog() {
        // Guarded because this may run after a delay, by which time the activity can be closing.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        RateUsDialog.create(this, null)
                .show();
    }

    /**
     * Fires only when the successful-export count is exactly 2 or 6. The configured non-incentive
     * percentage becomes 100 when premium is locked, and the prompt is skipped once the user has
     * already rated this way. Example: count 6, ratio 30, not yet rated gives a 30% chance. It
     * returns true whenever the prompt is scheduled, so tryShowRating then skips the other rating
     * dialog.
     */
    private boolean showPromptIfEligible(int delayTime) {
        int exportSucceedNum = StatusManager.getInstance().getExportSucceedNum();
        if (exportSucceedNum == 2 || exportSucceedNum == 6) {
            int ratio = ConfigManager.getInstance().getConfig().getNonIncentiveRating();
            if (TemplateViewUtil.isPremiumLocked()) {
                ratio = 100;
            }
            if (RandomUtil.chance(ratio) && !StatusManager.getInstance().isHaveToNonIncentiveRate()) {
                if (delayTime == 0) {
                    showPromptDialog();
                } else {
                    ThreadUtil.runOnMainThreadDelayed(
                            () -> showPromptDialog(),
                            delayTime);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Created lazily and reused, so onPurchaseEvent and onDestroy can find the open instance and
     * dismiss it.
     */
    private void showUnlockDialog() {
        if (unlockDialog == null) {
            unlockDialog = new WatermarkUnlockDialog(this);
        }
        unlockDialog.show();
    }

    /**
     * 返回或保存时显示评分
     */
    private void tryShowRating(int delayTime) {
        // 非激励评分
        if (showPromptIfEligible(delayTime)) {
            return;
        }
        // 弹窗评分
        showRatingByClick(delayTime);
    }

    // 根据条件判断是否需要显示评分弹窗
    private void showRateDialog() {

        // An expired trial always continues; otherwise the save-rating percentage decides. The
        // dialog attaches to the tracker's top activity rather than this one, because this can run
        // after a delay when another screen is in front.
        boolean trialExpired = TemplateViewUtil.isTrialExpired();
        if (!trialExpired &&
                !RandomUtil.chance(ConfigManager.getInstance().getConfig().getSaveRating())) {
            return;
        }
        final Activity currentActivity = ActivityTracker.getInstance().getTopActivity();
        if (currentActivity == null || currentActivity.isDestroyed() || currentActivity.isFinishing()) {
            return;
        }
        RateSaveDialog dialog = new RateSaveDialog(currentActivity);
        dialog.show();
    }

    /**
     * Runs only when the non-incentive rating is off and either the save rating is nonzero or the
     * trial has expired. Both status flags are reset before the checks, so a pending VIP-rating
     * flag blocks just this one attempt. It shows only when clickSaveByRating equals exactly 2,
     * which onSaveFinished reaches on the second successful save.
     */
    private void showRatingByClick(int delayTime) {
        // 有非激励评分时不展示这个评分
        if (ConfigManager.getInstance().getConfig().getNonIncentiveRating() > 0) {
            return;
        }
        if (ConfigManager.getInstance().getConfig().getSaveRating() != 0 || TemplateViewUtil.isTrialExpired()) {
            // 已经评分
            if (StatusManager.getInstance().isHaveToRate()) {
                return;
            }
            boolean showRateDialog = StatusManager.getInstance().isShowVipRating();
            StatusManager.getInstance().setShowRatingDialog(false);
            StatusManager.getInstance().setShowVipRating(false);
            int clickSaveNum = MmkvManager.getInstance().getDefaultCache().getInt("clickSaveByRating", 0);
            // 点击保存两次后必出
            if (clickSaveNum != 2) {
                return;
            }
            if (showRateDialog) {
                return;
            }
            if (!isDestroyed() && !isFinishing()) {
                if (delayTime == 0) {
                    showRateDialog();
                } else {
                    ThreadUtil.runOnMainThreadDelayed(() -> {
                        // Lifecycle is checked again because the activity may have finished during
                        // the delay.
                        if (!isDestroyed() && !isFinishing()) {
                            showRateDialog();
                        }
                    }, delayTime);
                }
            }
        }
    }

    // 更新分享按钮
    final void updateShareButton() {
        // The link row is hidden for projects ShareManager cannot share. Otherwise its label
        // offers a first upload when shareKey is empty and an update when one exists.
        if (!ShareManager.isShareable(project)) {
            binding.linkLayout.setVisibility(View.GONE);
        } else {
            binding.linkLayout.setVisibility(View.VISIBLE);
            // 判断需要显示什么文案
            boolean isEmpty = TextUtils.isEmpty(project.shareKey);
            binding.tvLink.setText(isEmpty ? R.string.mockitup_link: R.string.update_link);
        }
    }

    private void updateAdAndVipState() {
        // The banner is removed and the watermark hidden only on the first call (from
        // setupResultView). Later calls from onResume only refresh the VIP icon, which is visible
        // unless the user has VIP or an active free trial.
        if (isWatermarkRemoved() && firstVisit) {
            FrameLayout adContainer = findViewById(R.id.adBanner);
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            setWatermarkVisible(false);
        }
        if (ivVip != null) {
            if (!BillingManager.isVipAvailable() && !BillingManager.isFreeTrialActive()) {
                ivVip.setVisibility(View.VISIBLE);
            } else {
                ivVip.setVisibility(View.INVISIBLE);
            }
        }
        firstVisit = false;
    }

    /**
     * Position 0 selects PNG; any other position selects JPEG.
     */
    private void selectFormat(int position) {
        for (int i = 0; i < formatRadios.size(); i++) {
            ImageView iv = formatRadios.get(i);
            iv.setSelected(i == position);
        }

        if (position == 0) {
            exportSuffix = ".png";
        } else {
            exportSuffix = ".jpg";
        }
    }

    private void layoutTextureView() {
        // Runs after tvContainer is measured. It fits the project ratio into the container and
        // resizes both the container and the TextureView to that rectangle.
        tvContainer.post(() -> {
            float width = tvContainer.getWidth();
            float height = tvContainer.getHeight();
            GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(width, height, project.prw * 1.0f / project.prh);

            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            lp.width = (int) (rect.width);
            lp.height = (int) (rect.height);
            textureView.setLayoutParams(lp);
            textureView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams clp = tvContainer.getLayoutParams();
            clp.width = (int) rect.width;
            clp.height = (int) rect.height;
            tvContainer.setLayoutParams(clp);

            // The container's current centre plus half the fitted width gives the right edge of
            // the fitted content. The check icon sits 34dp in from that edge at the top; the
            // watermark icon sits 55dp in and 19dp above the container's bottom.
            ivCheck.setX(
                    tvContainer.getX() + tvContainer.getWidth() / 2.0f
                            + lp.width / 2f
                            - ScreenUtils.dpToPx(34));
            ivCheck.setY(
                    tvContainer.getY() + tvContainer.getHeight() / 2f
                            - lp.height / 2f);
            ivWatermark.setX(
                    tvContainer.getX() + tvContainer.getWidth() / 2.0f
                            + lp.width / 2f
                            - ScreenUtils.dpToPx(55));
            ivWatermark.setY(
                    tvContainer.getY() + tvContainer.getHeight() - ScreenUtils.dpToPx(19));

            // Same full-cover overlay rule as the still path, here sized to the video rectangle.
            if (UnlockManager.isWatermarkFree()) {
                RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams) ivFullWatermark.getLayoutParams();
                tp.width = lp.width;
                tp.height = lp.height;
                ivFullWatermark.requestLayout();
                if (!isWatermarkRemoved()) {
                    ivFullWatermark.setVisibility(View.VISIBLE);
                } else {
                    ivFullWatermark.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The stored index is read by renderBitmap for widthSizes/heightSizes; exportVideo reads the
     * radio state directly.
     */
    private void selectSize(int position) {
        for (int i = 0; i < sizeRadios.size(); i++) {
            ImageView iv = sizeRadios.get(i);
            iv.setSelected(i == position);
        }
        sizeIndex = position;
    }

    private void openFullPreview() {
        if (!hasProject()) {
            ToastUtil.showRes(R.string.something_wrong);
            return;
        }
        EventTracker.track("完成页_全屏");
        // For animations, the preview screen gets the project id plus the watermark flags;
        // showWatermark is the negation of shouldShowWatermark for this project. For stills, the
        // full file is decoded and handed to PreviewCache together with the current switch state.
        if (project.isAnimated) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("IS_ANIMATED", true);
            intent.putExtra("PROJECT_ID", project.id);
            intent.putExtra("showWatermark", !UnlockManager.shouldShowWatermark(!project.isPro(), project.inUnlockTime()));
            intent.putExtra("projectInUnlockTime", project.inUnlockTime());
            intent.putExtra("unlockType", project.isPro() ? 1 : 0);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.anim_null);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(project.getImagePath());
            PreviewCache.show(
                    ResultActivity.this,
                    bitmap,
                    swWatermark.isSelected(),  // 如果去掉水印了，保存状态是false
                    project.inUnlockTime(),
                    true,
                    project.isPro() ? 1 : 0, null);
        }
    }

    private void saveResult() {
        if (!hasProject()) {
            ToastUtil.showRes(R.string.something_wrong);
            return;
        }
        // Analytics only: each entry type, switch state, size index and format maps to one event.
        // Entry types other than 0 and 1 skip the template events, and a sizeIndex outside 0–1
        // records none. Export then branches on isAnimated.
        if (editFromType == 0) {
            EventTracker.trackCategory("模板",
                    templateCategory + "_" + templateName + "_点击_保存");
        } else if (editFromType == 1) {
            EventTracker.trackCategory("模板",
                    templateCategory + "_" + templateName + "_使用_保存");
        }
        EventTracker.track("总次数_保存");
        if (project.template.boxCount != 1) {
            EventTracker.track("多图模板_保存");
        }
        if (editFromType == 0) {
            // Exactly one template event is recorded per combination of switch state and
            // sizeIndex.
            if (swWatermark.isSelected()) {
                if (sizeIndex == 0) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_点击_保存_普通_有水印");
                } else if (sizeIndex == 1) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_点击_保存_高清_有水印");
                }
            } else {
                if (sizeIndex == 0) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_点击_保存_普通_无水印");
                } else if (sizeIndex == 1) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_点击_保存_高清_无水印");
                }
            }
        } else if (editFromType == 1) {
            if (swWatermark.isSelected()) {
                if (sizeIndex == 0) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_使用_保存_普通_有水印");
                } else if (sizeIndex == 1) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_使用_保存_高清_有水印");
                }
            } else {
                if (sizeIndex == 0) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_使用_保存_普通_无水印");
                } else if (sizeIndex == 1) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_使用_保存_高清_无水印");
                }
            }
        }
        // The global events also split by exportSuffix. A suffix other than ".png" or ".jpg"
        // records only the total for the watermark state.
        if (swWatermark.isSelected()) {
            if (sizeIndex == 0) {
                if (Objects.equals(exportSuffix, ".png")) {
                    EventTracker.track("保存_PNG_普通_有水印");
                } else if (Objects.equals(exportSuffix, ".jpg")) {
                    EventTracker.track("保存_JPG_普通_有水印");
                }
            } else if (sizeIndex == 1) {
                if (Objects.equals(exportSuffix, ".png")) {
                    EventTracker.track("保存_PNG_高清_有水印");
                } else if (Objects.equals(exportSuffix, ".jpg")) {
                    EventTracker.track("保存_JPG_高清_有水印");
                }
            }
            EventTracker.track("总次数_保存_有水印");
        } else {
            if (sizeIndex == 0) {
                if (Objects.equals(exportSuffix, ".png")) {
                    EventTracker.track("保存_PNG_普通_无水印");
                } else if (Objects.equals(exportSuffix, ".jpg")) {
                    EventTracker.track("保存_JPG_普通_无水印");
                }
            } else if (sizeIndex == 1) {
                if (Objects.equals(exportSuffix, ".png")) {
                    EventTracker.track("保存_PNG_高清_无水印");
                } else if (Objects.equals(exportSuffix, ".jpg")) {
                    EventTracker.track("保存_JPG_高清_无水印");
                }
            }
            EventTracker.track("总次数_保存_无水印");
        }

        if (project.isAnimated) {
            exportVideo(null);
        } else {
            exportImage();
        }
    }

    /**
     * Keeps the switch and the corner icon in step. Showing the watermark reveals the full overlay
     * only in watermark-free mode, but hiding it always hides both watermark views.
     */
    private void setWatermarkVisible(boolean visible) {
        if (swWatermark != null) {
            swWatermark.setSelected(visible);
        }
        if (ivWatermark != null) {
            if (visible) {
                ivWatermark.setVisibility(View.VISIBLE);
                if (UnlockManager.isWatermarkFree()) {
                    ivFullWatermark.setVisibility(View.VISIBLE);
                }
            } else {
                ivWatermark.setVisibility(View.INVISIBLE);
                ivFullWatermark.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * After a success it marks saved, counts the save and chooses between the survey and the
     * rating flow. A failure still offers the click-based rating straight away.
     */
    private void onSaveFinished(boolean result) {
        if (result) {
            saved = true;
            repeatToast.show(R.drawable.toast_icon_done, getString(R.string.Saved_successfully));
            // 记录点击保存的次数
            int clickCount = MmkvManager.getInstance().getDefaultCache().getInt("clickSaveByRating", 0) + 1;
            MmkvManager.getInstance().getDefaultCache().putInt("clickSaveByRating", clickCount);

            // 满足网络
            if (NetworkState.instance.isNetworkConnected() && UserResearchManager.getInstance().isSurveyAvailable()) {
                StatusManager.getInstance().incrementExportShowSurveyNum();
            }
            // 显示调查
            int showSurveyNum = StatusManager.getInstance().getExportShowSurveyNum();
            if (NetworkState.instance.isNetworkConnected() && UserResearchManager.getInstance().isSurveyAvailable()
                    && (showSurveyNum == 1 || showSurveyNum == 4)) {
                // 显示调查
                ThreadUtil.runOnMainThreadDelayed(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    SurveyDialog dialog = new SurveyDialog(ResultActivity.this);
                    dialog.setConfirmAction(() -> {
                                UserResearchManager.getInstance().openSurvey(ResultActivity.this,
                                        open -> {
                                            if (open) {
                                                researchPending = true;
                                            }
                                        },
                                        credits -> UserManager.getInstance().getCreditsManager().addCredits(5)
                                );
                                dialog.dismiss();
                            }
                    );
                    dialog.show();
                }, 700);
                // When the survey is shown, the export-success counter is incremented except when
                // it would reach 2 or 6, the counts showPromptIfEligible reacts to. Example: at
                // count 1 the next value is 2, so the counter stays at 1 and no rating dialog
                // competes with the survey.
                int num = StatusManager.getInstance().getExportSucceedNum() + 1;
                if (num != 2 && num != 6) {
                    StatusManager.getInstance().incrementExportSucceedNum();
                }
            } else {
                // When there is no survey, this counts the export and tries the rating prompts
                // after 700 ms.
                StatusManager.getInstance().incrementExportSucceedNum();
                tryShowRating(700);
            }
        } else {
            showRatingByClick(0);
        }
    }

    private boolean hasProject() {
        // A template is required as well, because the tracking, rendering and sizing paths all
        // read project.template.
        return project != null && project.template != null;
    }

    private void exportImage() {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // Runs off the main thread. A null save directory only closes the dialog, while a render
        // failure also shows an error. The file name is the current time in milliseconds plus the
        // suffix. The rendered bitmap is recycled unless it is the on-screen resultBitmap, and the
        // result is delivered to onSaveFinished on the main thread.
        ThreadUtil.runInBackground(() -> {
            String path = StorageDirs.getInstance().getSdcardMockupDir();
            if (path == null) {
                ThreadUtil.runOnMainThread(dialog::dismiss);
                return;
            }
            Bitmap bitmap = renderBitmap();
            if (bitmap == null) {
                ToastUtil.showRes(R.string.something_wrong);
                ThreadUtil.runOnMainThread(dialog::dismiss);
                return;
            }
            if (TemplateGroup.getCustomTemplateGroupName().equals(templateCategory)) {
                EventTracker.track("自定义模板_保存");
            }
            if (editFromType == 4) {
                EventTracker.track(reeditTemplate ? "新自定义_二次编辑_保存" : "首页_新自定义_保存");
            }

            boolean result = BitmapUtil.saveToGallery(this, bitmap, path, System.currentTimeMillis() + exportSuffix);
            if (!(bitmap.isRecycled()) && bitmap != resultBitmap) {
                bitmap.recycle();
            }
            ThreadUtil.runOnMainThread(() -> {
                dialog.dismiss();
                onSaveFinished(result);
            });
        });
    }

    private void checkWritePermission(Runnable runnable) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        // The callback is replaced on every call, so only the most recent runnable runs when the
        // result arrives. Result 0 means granted; a denial shows a long toast and runs nothing.
        permissionHelper.setCallback(result -> {
            boolean allowed = result == 0;
            if (!allowed) {
                ToastUtil.showLongText(getString(R.string.no_permission_to_write));
            } else {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        permissionHelper.requestPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

    /**
     * 导出视频
     *
     * @param callback 不为空表示是分享到其它平台
     */
    private void exportVideo(ResultCallback<Boolean> callback) {
        // 11: 1080P, 8: 720P
        int targetSize = sizeRadios.get(1).isSelected() ? 11 : 8;
        // On Android 11 and later the video is encoded into the temp dir and copied into the
        // gallery afterwards; earlier versions write directly into the mockup dir. A null or empty
        // dir reports false through the callback.
        String sdcard = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? StorageDirs.getInstance().getTempDir() : StorageDirs.getInstance().getSdcardMockupDir();
        if (sdcard == null || TextUtils.isEmpty(sdcard)) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        String fileName = System.currentTimeMillis() + ".mp4";
        String videoPath = sdcard + fileName;
        // Stored in the field before encoding so share callbacks can read it. On Android 11 and
        // later a success later replaces it with the gallery file's path.
        this.videoPath = videoPath;
        try {
            // The file is created up front. On failure the callback gets false and no progress
            // dialog is shown.
            com.prilaren.utils.FileUtils.createFile(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (TemplateGroup.getCustomTemplateGroupName().equals(templateCategory)) {
            EventTracker.track("自定义模板_保存");
        }
        if (editFromType == 4) {
            EventTracker.track(reeditTemplate ? "新自定义_二次编辑_保存" : "首页_新自定义_保存");
        }
        float wRatio = project.prw * 1.0f / project.prh;
        // Width-to-height ratio 1080/1920 gives 0.5625. The template duration is scaled by
        // 1,000,000 here and by 1,000 for the gallery entry below.
        ExportConfig config = ExportConfig.ExportConfigFactory.create(targetSize, wRatio, videoPath, project.template.duration * 1000000L, project.template.fps, false);
        prilaren.com.pack.view.ProgressDialog2 progressDialog = new prilaren.com.pack.view.ProgressDialog2(this);
        // A one-element array lets the listener lambda change the flag. Cancelling only dismisses
        // the dialog; the encoder is stopped at the next onProgress, which also reports false.
        boolean[] cancelRef = new boolean[1];
        progressDialog.setCancelListener(() -> {
            cancelRef[0] = true;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        if (videoPlayer != null) {
            videoPlayer.getCurrentTimeUs();
        }

        ExportController controller = new ExportController();
        ProjectRenderer provider = new ProjectRenderer(project.clone());
        if (swWatermark.isSelected()) {
            // Called with the frame size. It returns the corner watermark, scaled by
            // getWatermarkBitmap, composed with the optional full overlay, using 5dp margins
            // expressed as fractions of tvContainer's size. It returns null if no watermark bitmap
            // was made. With the switch off, no overlay source is set at all.
            provider.setBitmapSource((width, height) -> {
                Bitmap wm = getWatermarkBitmap(width, height);
                if (wm != null) {
                    Bitmap watermarkFull = null;
                    if (UnlockManager.isWatermarkFree()) {
                        watermarkFull = BitmapFactory.decodeResource(
                                getResources(), R.drawable.watermark);
                    }
                    return BitmapUtil.composeOverlay(width, height, wm, watermarkFull,
                            ScreenUtils.dpToPx(5) * 1.0f / tvContainer.getWidth(),
                            ScreenUtils.dpToPx(5) * 1.0f / tvContainer.getHeight()
                    );
                }
                return null;
            });
        } else {
            provider.setBitmapSource(null);
        }
        controller.setSources(provider, null);
        controller.startExport(config, new ExportListener() {
            @Override
            public void onProgress(long current, long total) {
                ThreadUtil.runOnMainThread(() -> {
                    if (cancelRef[0]) {
                        controller.cancel();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return;
                    }
                    // Example: current 30 of total 120 gives 30*100/120 = 25.
                    int progress = (int) (current * 100.0f / total);
                    progressDialog.setProgressValue(progress);
                });
            }

            @Override
            public void onFinished(ExportConfig config, EndCause endCause) {
                ThreadUtil.runOnMainThread(() -> {
                    // If the activity is gone, the dialog, the callback and the save counters are
                    // all skipped.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    progressDialog.dismiss();
                    if (videoPlayer != null) {
                        videoPlayer.updateAnimation(0);
                    }
                    // 1000 表示导出完成
                    if (endCause.errCode == 1000) {
                        // On Android 11 and later a gallery entry is inserted, the temp file is
                        // copied into it, and videoPath is re-pointed at the gallery file. Any
                        // exception reports false and skips the save bookkeeping.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                Uri uri = StorageDirs.insertVideoToGallery(ResultActivity.this, fileName, project.template.duration * 1000L);
                                StorageDirs.copyFileToUriQuietly(ResultActivity.this, videoPath, uri);
                                ResultActivity.this.videoPath = FileUtils.getAbsolutePathFromUri(ResultActivity.this, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                return;
                            }
                        }
                        // The success path releases the controller, counts the save, tells the
                        // media scanner and reports true to a share caller.
                        controller.release();
                        onSaveFinished(true);
                        scanMediaFile(ResultActivity.this.videoPath);
                        EventTracker.track("视频模板_总导出成功");
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else {
                        // The partial file is deleted and videoPath cleared, so no share path will
                        // later reuse it.
                        com.prilaren.utils.FileUtils.deleteFile(videoPath);
                        ResultActivity.this.videoPath = null;
                        onSaveFinished(false);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
            }
        });
    }

    private void shareImage() {
        // For animations, an exported file that still exists is shared directly; otherwise the
        // video is exported first and shared only if that succeeds. Stills are rendered and
        // written to the temp dir in the background.
        if (!hasProject()) {
            ToastUtil.showRes(R.string.something_wrong);
            return;
        }
        trackShareClick();

        if (project.isAnimated) {
            // 先保存了就不要重复导出了
            if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                new ShareHelper(this).shareVideo(videoPath);
            } else {
                exportVideo(result -> {
                    if (result) {
                        // Reads the field rather than the local, so on Android 11 and later it
                        // shares the gallery copy set in onFinished.
                        new ShareHelper(this).shareVideo(videoPath);
                    }
                });
            }
        } else {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            ThreadUtil.runInBackground(() -> {
                Bitmap bitmap = renderBitmap();
                if (bitmap == null) {
                    ToastUtil.showRes(R.string.something_wrong);
                    ThreadUtil.runOnMainThread(dialog::dismiss);
                    return;
                }
                String folder = StorageDirs.getInstance().getTempDir();
                // The "-temp" name lives in the temp dir, which onCreate wipes each time this
                // screen starts.
                String name = System.currentTimeMillis() + "-temp" + exportSuffix;
                String path = folder + name;
                BitmapUtil.saveToPath(bitmap, path);
                if (bitmap != resultBitmap) {
                    BitmapUtil.recycleSafely(bitmap);
                }
                new ShareHelper(this).shareImage(path);
                ThreadUtil.runOnMainThread(dialog::dismiss);
            });
        }
    }

    private Bitmap renderBitmap() {
        // Decodes the image file sampled toward the selected size pair, and burns in the watermark
        // only when the switch is selected. All callers shown run it on a background thread.
        if (!hasProject()) {
            ToastUtil.showRes(R.string.something_wrong);
            return null;
        }
        String path = project.getImagePath();
        Bitmap bitmap = BitmapUtil.decodeSampled(path, widthSizes[sizeIndex], heightSizes[sizeIndex]);
        if (swWatermark.isSelected()) {
            return applyWatermark(bitmap);
        } else {
            return bitmap;
        }
    }

    private void shareTo(int target) {
        // Animated projects go through the video path, which checks that the target app is
        // installed; stills go straight to the image path.
        if (!hasProject()) {
            ToastUtil.showRes(R.string.something_wrong);
            return;
        }
        if (project.isAnimated) {
            shareVideoTo(target);
        } else {
            shareImageTo(target);
        }
    }

    private Bitmap applyWatermark(Bitmap bitmap) {
        // The corner watermark is scaled to the bitmap's size and overlaid with 5dp margins
        // expressed as fractions of ivResult's size, plus the full overlay in watermark-free mode.
        // The source bitmap is recycled once replaced, unless it is the on-screen resultBitmap.
        if (bitmap == null) {
            return null;
        }
        Bitmap wm = getWatermarkBitmap(bitmap.getWidth(), bitmap.getHeight());
        Bitmap watermarkFull = null;
        if (UnlockManager.isWatermarkFree()) {
            watermarkFull = BitmapFactory.decodeResource(
                    getResources(), R.drawable.watermark);
        }
        if (wm != null) {
            Bitmap result = BitmapUtil.overlayWatermark(bitmap, wm,
                    watermarkFull,
                    ScreenUtils.dpToPx(5) * 1.0f / ivResult.getWidth(),
                    ScreenUtils.dpToPx(5) * 1.0f / ivResult.getHeight());
            if (!(bitmap.isRecycled()) && bitmap != resultBitmap) {
                bitmap.recycle();
            }
            bitmap = result;
        }

        // Bitmap.createScaledBitmap can return its source when the size already matches, so the
        // scaled copy is recycled only when it is not the cached watermarkBitmap.
        if (wm != watermarkBitmap && wm != null && !(wm.isRecycled())) {
            wm.recycle();
        }

        return bitmap;
    }

    private void shareImageTo(int target) {
        // Renders in the background and hands the bitmap to the helper for target 1003, 1002 or
        // 1001. Any other target sends nothing. The bitmap is recycled after the helper returns.
        trackShareClick();

        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        ThreadUtil.runInBackground(() -> {
            Bitmap bitmap = renderBitmap();
            if (bitmap == null) {
                ToastUtil.showRes(R.string.something_wrong);
                ThreadUtil.runOnMainThread(dialog::dismiss);
                return;
            }
            // 1003: Instagram, 1002: Facebook, 1001: WhatsApp
            if (target == 1003) {
                ShareUtils.shareImageToInstagram(this, bitmap, exportSuffix);
            } else if (target == 1002) {
                ShareUtils.shareImageToFacebook(this, bitmap, exportSuffix);
            } else if (target == 1001) {
                ShareUtils.shareImageToWhatsapp(this, bitmap, exportSuffix);
            }
            BitmapUtil.recycleSafely(bitmap);
            ThreadUtil.runOnMainThread(dialog::dismiss);
        });
    }

    /**
     * 以视图宽度计算需要绘制的水印尺寸（同比例缩放）
     */
    private Bitmap getWatermarkBitmap(int targetWidth, int targetHeight) {
        if (watermarkBitmap == null) {
            watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.export_watermark);
        }
        // The scale is the preview size divided by the on-screen watermark size, so the output
        // watermark covers the same fraction as on screen. Example: 1000/100 gives scale 10, and a
        // 2000px target gets a 200px watermark. Both views must be laid out; a zero-width
        // ivWatermark yields width 0, which createScaledBitmap rejects.
        float scaleX = ivResult.getWidth() * 1.0f / ivWatermark.getWidth();
        float scaleY = ivResult.getHeight() * 1.0f / ivWatermark.getHeight();
        if (project.isAnimated) {
            scaleX = tvContainer.getWidth() * 1.0f / ivWatermark.getWidth();
            scaleY = tvContainer.getHeight() * 1.0f / ivWatermark.getHeight();
        }
        int wmWidth = (int) (targetWidth / scaleX);
        int wmHeight = (int) (targetHeight / scaleY);
        return Bitmap.createScaledBitmap(watermarkBitmap, wmWidth, wmHeight, true);
    }

    private void shareVideoTo(int target) {
        trackShareClick();

        // If the chosen app is missing, the user is told to install it first and nothing is
        // exported. Unknown targets skip the check and send nothing later.
        switch (target) {
            case 1001:
                if (!ShareUtils.isWhatsappInstalled(this)) {
                    repeatToast.showText(getString(R.string.installed_app_first));
                    return;
                }
                break;
            case 1002:
                if (!ShareUtils.isFacebookInstalled(this)) {
                    repeatToast.showText(getString(R.string.installed_app_first));
                    return;
                }
                break;
            case 1003:
                if (!ShareUtils.isInstagramInstalled(this)) {
                    repeatToast.showText(getString(R.string.installed_app_first));
                    return;
                }
                break;
        }
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            if (target == 1003) {
                ShareUtils.shareVideoToInstagram(this, videoPath);
            } else if (target == 1002) {
                ShareUtils.shareVideoToFacebook(this, videoPath);
            } else if (target == 1001) {
                ShareUtils.shareVideoToWhatsapp(this, videoPath);
            }
        } else {
            exportVideo(result -> {
                if (result) {
                    if (target == 1003) {
                        ShareUtils.shareVideoToInstagram(this, videoPath);
                    } else if (target == 1002) {
                        ShareUtils.shareVideoToFacebook(this, videoPath);
                    } else if (target == 1001) {
                        ShareUtils.shareVideoToWhatsapp(this, videoPath);
                    }
                }
            });
        }
    }

    protected void registerShareListener() {
        // Hooks ShareManager's import handling to the window's root view on every onResume. Only
        // onReady does anything: it shows a success message on the UI thread. The other callbacks
        // are deliberately empty.
        ShareManager.getInstance().importShared(this, getWindow().getDecorView(), new ShareManager.ShareCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onInfo(ShareInfo shareInfo) {

            }

            @Override
            public void onReady(ShareTemplate shareTemplate) {
                shareTemplate.getProject();
                runOnUiThread(() -> {
                    new ShareMessageDialog(ResultActivity.this)
                            .setMessage(getString(R.string.import_share_project_success_hint))
                            .show();
                });
            }

            @Override
            public void onProgress(int fileType, float percent) {

            }

            @Override
            public void onCancel() {

            }
        }, null);

    }

    private void loadProject(ResultCallback<Boolean> callback) {
        // A missing projectId defaults to 0. If the lookup or the clone is null, the activity
        // finishes with an error and the callback never runs. Otherwise saved, suffix and size are
        // reset before the callback receives hasProject().
        long projectId = getIntent().getLongExtra("projectId", 0);
        editFromType = getIntent().getIntExtra("editFromType", 0);
        templateCategory = getIntent().getStringExtra("templateCategoryName");
        templateName = getIntent().getStringExtra("templateName");
        reeditTemplate = getIntent().getBooleanExtra("isReeditTemplate", false);
        DataManager.getInstance().findProject(projectId, lastProject -> {
            if (lastProject == null) {
                ToastUtil.showRes(R.string.Project_error);
                finish();
                return;
            }
            originalProject = lastProject;
            // Edits go to the clone, and originalProject is kept so share keys can be written back
            // and persisted later.
            project = lastProject.clone();
            if (project == null) {
                ToastUtil.showRes(R.string.Project_error);
                finish();
                return;
            }
            saved = false;
            exportSuffix = ".png";
            sizeIndex = 0;
            callback.onResult(hasProject());
        });
    }

    final void onShareLinkCreated(boolean neverShared, String shareKey, String shareLink) {
        // Does nothing unless both key and link are non-empty. It writes them into the working
        // clone and the stored original so both agree, but persists only the original.
        if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(shareLink)) {
            /*
              Share统计：上传link成功时打点
             */
            if (neverShared) {
                EventTracker.track("完成页_Link_上传成功");
            } else {
                EventTracker.track("完成页_Link_更新成功");
            }
            this.project.shareKey = shareKey;
            this.project.shareLink = shareLink;
            this.originalProject.shareKey = shareKey;
            this.originalProject.shareLink = shareLink;
            originalProject.saveProjectInfo();
        }
    }

    private void updateSizeLabels() {
        // Example: midSize 1000 with a 300x400 template gives 1000x1333 for index 0; index 1 uses
        // the image file's real dimensions. Animations keep these numbers but relabel the two
        // options 720P and 1080P.
        Size resolution = BitmapUtil.getImageSize(project.getImagePath());
        widthSizes[0] = DrawSize.useSize.midSize;
        heightSizes[0] = (int) (widthSizes[0] * 1.0f * project.template.height / project.template.width);
        widthSizes[1] = resolution.getWidth();
        heightSizes[1] = resolution.getHeight();
        for (int i = 0; i < sizeTvs.size(); i++) {
            TextView t = sizeTvs.get(i);
            t.setText(widthSizes[i] + "x" + heightSizes[i] + "px");
        }

        if (project.isAnimated) {
            sizeTvs.get(0).setText("720P");
            sizeTvs.get(1).setText("1080P");
        }
    }

    private void scanMediaFile(String path) {
        // Broadcasts the file's URI so the media scanner adds it to the gallery. An empty path
        // sends nothing.
        if (!TextUtils.isEmpty(path)) {
            Uri contentUri = Uri.fromFile(new File(path));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
        }
    }

    @OnClick(R.id.tvLink)
    void onClickTvLink() {
        // Only shareable projects, with a network connection, get this far. A cached key and link
        // with an unchanged watermark state are shared again without uploading; otherwise the
        // design is zipped and uploaded in the background.
        boolean neverShared = TextUtils.isEmpty(project.shareKey);
        /*
          Share统计：点击link按钮打点
         */
        if (neverShared) {
            EventTracker.track("完成页_Link_点击");
        } else {
            EventTracker.track("完成页_Link_更新");
        }
        if (!ShareManager.isShareable(project)) {
            // 显示弹窗
            ShareMessageDialog dialog = new ShareMessageDialog(this);
            dialog.setMessage(getString(R.string.upload_share_project_failed_hint));
            dialog.show();
            return;
        }
        if (!NetworkState.instance.isNetworkConnected()) {
            // 显示弹窗
            ShareMessageDialog dialog = new ShareMessageDialog(this);
            dialog.setMessage(getString(R.string.Network_connection_failed));
            dialog.show();
            return;
        }
        // 点击了但是水印没有变化，不需要上传
        if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(shareLink) && lastWatermarkState == swWatermark.isSelected()) {
            onShareLinkCreated(neverShared, shareKey, shareLink);
            updateShareButton();
            ShareManager.shareText(this, shareLink);
        } else {
            // A random per-upload key. The cancel listener marks it true in stateMap so the
            // background task can tell that the user gave up.
            String uploadKey = "" + UUID.randomUUID().getLeastSignificantBits();
            ProgressDialog2 progressDialog = new ProgressDialog2(this);
            progressDialog.applyCancelable(true);
            // 取消时标记该次上传
            progressDialog.setCancelListener(() -> ShareManager.getInstance().stateMap.put(uploadKey, true));
            progressDialog.show();
            ThreadUtil.runInBackground(() -> {
                // Read before rendering, so the callback gets the watermark state that was
                // actually used for this upload.
                boolean watermarkSelected = swWatermark.isSelected();
                // 创建zipFile
                String zipPath;
                try {
                    Bitmap bitmap = renderBitmap();
                    // The zip is built from the project and the rendered bitmap. An exception or
                    // an empty path closes the dialog and reports failure.
                    zipPath = new ShareTemplate(uploadKey, null).packUploadZip(project, bitmap);
                    BitmapUtil.recycleSafely(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadUtil.runOnMainThread(() -> {
                        progressDialog.dismiss();
                        ToastUtil.showText("Create zipFile failed!");
                    });
                    return;
                }
                if (TextUtils.isEmpty(zipPath)) {
                    ThreadUtil.runOnMainThread(() -> {
                        progressDialog.dismiss();
                        ToastUtil.showText("Create zipFile failed!");
                    });
                    return;
                }
                // 上传云端
                DesignInfoReq designInfoReq = new DesignInfoReq();
                designInfoReq.uid = UserManager.getInstance().getDeviceToken();
                // Carries the project's current shareKey, so a project that was shared before
                // sends its existing key along with the upload.
                designInfoReq.shareKey = this.project.shareKey;
                designInfoReq.templateType = ShareProject.getSPTemplateType(project);
                designInfoReq.templateId = project.template.templateId;
                designInfoReq.previewImage = "thumbnail.png";
                // 已取消则不再上传
                if (ShareManager.getInstance().isDownloaded(uploadKey)) {
                    ShareManager.getInstance().stateMap.put(uploadKey, false);
                    return;
                }
                // ResultDownloadCallback receives the watermark state, the upload key, whether
                // this is the first share, and the dialog to close.
                ShareManager.getInstance().uploadDesign(
                        designInfoReq,
                        zipPath,
                        new ResultDownloadCallback(this, watermarkSelected, uploadKey, neverShared, progressDialog)
                );
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before ButterKnife.bind so the annotated views can be found. The
        // EventBus registration here is undone in onDestroy.
        binding = ActivityResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        StorageDirs.getInstance().deleteTempDir();

        // Posted to the UI thread because setupResultView touches views, and the lookup callback's
        // thread is not fixed here.
        loadProject(result -> runOnUiThread(() -> {
            if (result) {
                setupResultView();
            } else {
                ToastUtil.showText(getString(R.string.Project_error));
                finish();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, closes any dialogs still open, and recycles the preview and
        // cached watermark bitmaps.
        EventBus.getDefault().unregister(this);
        if (askDialog != null && askDialog.isShowing()) {
            askDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
        BitmapUtil.recycleSafely(resultBitmap);
        BitmapUtil.recycleSafely(watermarkBitmap);

        super.onDestroy();
    }

    @Override
    public void onConfirm() {
        // For the watermark prompt, the first ad attempt passes false. Code 2 retries once after
        // 1500 ms with true; code 3 only records the exit; codes 4 and 5 clear the watermark lock
        // and hide the watermark with a toast.
        if (dialogType == 0) {
            if (watermarkSource == 1) {
                EventTracker.track("完成页_预览水印_看广告");
            } else if (watermarkSource == 2) {
                EventTracker.track("完成页_水印按钮_看广告");
            }
            AnimationUtil.showRewardAd(ivResult, ResultActivity.this,
                    code -> {
                        switch (code) {
                            case 2:
                                // 广告未就绪，稍后重试一次
                                if (loadingDialog == null) {
                                    loadingDialog = new LoadingDialog(ResultActivity.this);
                                }
                                loadingDialog.show();
                                ThreadUtil.runOnMainThreadDelayed(() -> {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    AnimationUtil.showRewardAd(ivResult, ResultActivity.this,
                                            code1 -> {
                                                switch (code1) {
                                                    case 3:
                                                        if (watermarkSource == 1) {
                                                            EventTracker.track("完成页_预览水印_看广告_中途退出");
                                                        } else if (watermarkSource == 2) {
                                                            EventTracker.track("完成页_水印按钮_看广告_中途退出");
                                                        }
                                                        break;
                                                    case 2:
                                                        if (watermarkSource == 1) {
                                                            EventTracker.track("完成页_预览水印_看广告_无法加载");
                                                        } else if (watermarkSource == 2) {
                                                            EventTracker.track("完成页_水印按钮_看广告_无法加载");
                                                        }
                                                        // When the retry cannot load an ad, the lock is
                                                        // still cleared without an ad if the network is
                                                        // available, airplane mode is off and
                                                        // incrementDrawCounter() returns true. Otherwise a
                                                        // network error is shown.
                                                        if (NetworkState.instance.isNetworkAvailable() && !DeviceRomUtil.isAirplaneModeOn()
                                                                && StatusManager.getInstance().incrementDrawCounter()) {
                                                            repeatToast.showText(getString(R.string.lucky_star_no_ad));
                                                            UnlockManager.getInstance().clearWatermarkLock();
                                                            showWatermarkRemoved(false);
                                                        } else {
                                                            repeatToast.showText(getString(R.string.Network_connection_failed));
                                                        }
                                                        break;
                                                    case 4:
                                                    case 5:
                                                        // 解锁
                                                        if (watermarkSource == 1) {
                                                            EventTracker.track("完成页_预览水印_看广告_成功");
                                                        } else if (watermarkSource == 2) {
                                                            EventTracker.track("完成页_水印按钮_看广告_成功");
                                                        }
                                                        UnlockManager.getInstance().clearWatermarkLock();
                                                        showWatermarkRemoved(true);
                                                        break;
                                                }
                                            }, true);
                                }, 1500);
                                break;
                            case 3:
                                if (watermarkSource == 1) {
                                    EventTracker.track("完成页_预览水印_看广告_中途退出");
                                } else if (watermarkSource == 2) {
                                    EventTracker.track("完成页_水印按钮_看广告_中途退出");
                                }
                                break;
                            case 4:
                            case 5:
                                // 解锁
                                if (watermarkSource == 1) {
                                    EventTracker.track("完成页_预览水印_看广告_成功");
                                } else if (watermarkSource == 2) {
                                    EventTracker.track("完成页_水印按钮_看广告_成功");
                                }
                                UnlockManager.getInstance().clearWatermarkLock();
                                showWatermarkRemoved(true);
                                break;
                        }
                    }, false
            );
        } else if (dialogType == 1) {
            EventTracker.track("完成页_返回首页_取消");
        }
        // Dismissed after either prompt type. For the leave prompt, confirming means staying on
        // this screen.
        askDialog.dismiss();
    }

    @Override
    public void onCancel() {
        // Cancelling the leave prompt (dialogType 1) opens the home screen; cancelling the
        // watermark prompt only records which entry point declined.
        askDialog.dismiss();
        if (dialogType == 1) {
            EventTracker.track("完成页_返回首页_离开");
            startActivity(new Intent(ResultActivity.this, MainActivity.class));
        } else if (dialogType == 0) {
            if (watermarkSource == 1) {
                EventTracker.track("完成页_预览水印_取消");
            } else if (watermarkSource == 2) {
                EventTracker.track("完成页_水印按钮_取消");
            }
        }
    }

    @OnClick({R.id.ivBack, R.id.ivHome, R.id.ivCheck, R.id.ivVip,
            R.id.tabPng, R.id.tabJpeg, R.id.tvSave, R.id.tvShare, R.id.tabSize1,
            R.id.tabSize2, R.id.tabWatermark, R.id.ivWatermark,
            R.id.tvInstagram, R.id.tvFacebook, R.id.tvWhatsapp, R.id.tabFollowIns
    })
    public void onViewClicked(View view) {
        // One handler for every button. Saving and every kind of sharing first pass through
        // checkWritePermission, and each watermark entry point sets watermarkSource before calling
        // onWatermarkClick.
        switch (view.getId()) {
            case R.id.ivBack:
                if (editFromType == 0) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_点击_返回编辑页");
                } else if (editFromType == 1) {
                    EventTracker.trackCategory("模板",
                            templateCategory + "_" + templateName + "_使用_返回编辑页");
                }
                EventTracker.track("总次数_完成页返回编辑页");
                finish();
                break;
            case R.id.ivHome:
                EventTracker.track("完成页_返回首页");
                // Leaving without a successful save asks first; after saving, home opens directly.
                if (!saved) {
                    EventTracker.track("完成页_返回首页_弹窗");
                    showLeaveDialog(1);
                    return;
                }
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.ivCheck:
                openFullPreview();
                break;
            case R.id.ivVip:
                EventTracker.track("内购页_进入_完成页按钮");
                VipActivity.launch(this);
                break;
            case R.id.tvFacebook:
                EventTracker.track("完成页_分享_Facebook分享");
                // Share targets 1002, 1003 and 1001 run only once the write permission has been
                // granted.
                checkWritePermission(() -> {
                    shareTo(1002);
                });
                break;
            case R.id.tvInstagram:
                EventTracker.track("完成页_分享_Instagram分享");
                checkWritePermission(() -> {
                    shareTo(1003);
                });
                break;
            case R.id.tvWhatsapp:
                EventTracker.track("完成页_分享_whatsapp分享");
                checkWritePermission(() -> {
                    shareTo(1001);
                });
                break;
            case R.id.ivWatermark:
                EventTracker.track("完成页_预览水印");
                watermarkSource = 1;
                onWatermarkClick();
                break;
            case R.id.tabPng:
                selectFormat(0);
                break;
            case R.id.tabJpeg:
                selectFormat(1);
                break;
            case R.id.tvSave:
                checkWritePermission(this::saveResult);
                break;
            case R.id.tvShare:
                EventTracker.track("完成页_分享_系统分享");
                checkWritePermission(this::shareImage);
                break;
            case R.id.tabSize1:
                selectSize(0);
                break;
            case R.id.tabSize2:
                selectSize(1);
                break;
            case R.id.tabWatermark:
                EventTracker.track("完成页_水印按钮");
                watermarkSource = 2;
                onWatermarkClick();
                break;
            case R.id.tabFollowIns:
                EventTracker.track("完成页_关注ins");
                ShareUtils.openInstagramProfile(this);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Acts only if billing reports some form of access. It closes an open unlock dialog after
        // logging the purchase, then hides the watermark without the ad toast.
        if (BillingManager.hasAnyAccess()) {
            // 如果解锁弹窗还开着，把它关掉
            if (unlockDialog != null && unlockDialog.isShowing()) {
                unlockDialog.logPurchaseSuccess();
                unlockDialog.dismiss();
            }
            ToastUtil.showRes(R.string.unlock_watermark_success);
            showWatermarkRemoved(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveWatermarkEvent(RemoveWatermarkEvent event) {
        // Only a removal request is acted on; other events leave the watermark as it is.
        if (event.isRemoveWatermark()) {
            showWatermarkRemoved(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the callback installed by checkWritePermission receives the result.
        if (permissionHelper != null) {
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the exported video path so sharing after recreation can reuse the file.
        videoPath = savedInstanceState.getString("VIDEO_PATH");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the VIP icon; the banner and watermark change only on the first call.
        updateAdAndVipState();

        registerShareListener();

        // unlockPending holds the VIP page's bought result and is consumed once. The unlock dialog
        // appears only when the page reported true while the project is not pro and billing still
        // shows no access.
        if (project != null && unlockPending && !project.isPro() && !BillingManager.hasAnyAccess()) {
            showUnlockDialog();
        }
        unlockPending = false;

        // Cleared only once the research manager is ready, so the credits dialog is retried on
        // each resume until then.
        if (researchPending) {
            if (UserResearchManager.getInstance().isReady()) {
                researchPending = false;
                new CreditsFreeDialog(this).show();
            }
        }
        // Restarts the preview animation from time 0 on every return to the screen.
        if (videoPlayer != null) {
            videoPlayer.updateAnimation(0);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onRestoreInstanceState so a recreated activity keeps the export path.
        outState.putString("VIDEO_PATH", videoPath);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.getCurrentTimeUs();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // Hands the surface to the previewer and records its size for later comparison.
        if (videoPlayer != null) {
            videoPlayer.onSurfaceAvailable(surface, width, height);
        }
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (videoPlayer != null) {
            // Passes on the previewer's answer, which by the TextureView contract says whether the
            // SurfaceTexture may be released. With no previewer it returns false.
            return videoPlayer.onSurfaceDestroyed(surface);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        if (videoPlayer != null) {
            videoPlayer.onSurfaceSizeChanged(surface, width, height);
            // The animation restarts only when the new size differs from the size recorded when
            // the surface first became available.
            if (surfaceWidth != width || surfaceHeight != height) {
                videoPlayer.updateAnimation(0);
            }
        }
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        // Forwards every frame update to the previewer, if one was created.
        if (videoPlayer != null) {
            videoPlayer.onSurfaceUpdated(surface);
        }
    }
}
