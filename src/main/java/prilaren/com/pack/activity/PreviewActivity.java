/*
 * Full-screen preview of either a still image or an animated project. readIntentAndLoad reads the
 * mode and watermark flags from the intent. In animated mode, it loads the project by id, clones
 * it, and plays it through AnimationPreviewer on a TextureView whose surface callbacks this
 * activity forwards. In still mode, it shows the PreviewCache bitmap keyed by activityName in a
 * zoomable PhotoView. A watermark tab and a full overlay are positioned over the shown content and
 * hidden by purchase or removal events from EventBus. Playback position lives in currentTime and
 * paused, is saved with the instance state and re-applied in onResume.
 */
package prilaren.com.pack.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.preview.PreviewController;
import prilaren.com.pack.utils.ThreadUtil;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.ActivityPreviewBinding;
import prilaren.com.pack.dialog.WatermarkUnlockDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.event.RemoveWatermarkEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.preview.AnimationPreviewer;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.VideoPlayControlView;
import prilaren.com.pack.view.preview.PreviewCache;
import prilaren.com.pack.view.preview.ZoomListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoViewAttacher;

// Template preview, project preview, can preview template animation effect
public class PreviewActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private ActivityPreviewBinding previewBinding;

    private Project project;
    private WatermarkUnlockDialog watermarkDialog;

    // is preview animation or preview image
    private boolean animated;
    // list activity var name. to get template bitmap
    private String activityName;
    private AnimationPreviewer videoPlayer;
    private PreviewController.PreviewListener surfaceCallback;
    // is show watermark icon, watermark view
    private boolean showWatermark;
    //if the project is in unlock time
    private boolean projectInUnlockTime;
    private int unlockType;
    // event logged when the watermark is clicked
    private String gaEventStr;
    // set by the purchase page callback
    private boolean unlockPending;
    private int surfaceWidth;
    private int surfaceHeight;
    // play to current time
    private long currentTime;
    // true when playback was paused by the user
    private boolean paused;
    private boolean seeking;

    // read intent and load data
    private void readIntentAndLoad() {
        animated = getIntent().getBooleanExtra("IS_ANIMATED", false);
        // display watermark pref
        showWatermark = getIntent().getBooleanExtra("showWatermark", false);
        projectInUnlockTime = getIntent().getBooleanExtra("projectInUnlockTime", false);
        activityName = getIntent().getStringExtra("activityName");
        unlockType = getIntent().getIntExtra("unlockType",0);
        gaEventStr = getIntent().getStringExtra("gaEventStr");

        // setupPreview runs inside the lookup callback in animated mode because it reads project,
        // which is only set here.
        if (animated) {
            // show template preview animation
            long projectId = getIntent().getLongExtra("PROJECT_ID", 0);
            DataManager.getInstance().findProject(projectId, project -> {
                if (project == null){
                    ToastUtil.showRes(R.string.Project_error);
                    finish();
                    return;
                }
                // The preview works on a clone, not on the instance DataManager returned; a null
                // clone is handled the same way as a missing project.
                this.project = project.clone();
                if (this.project == null){
                    ToastUtil.showRes(R.string.Project_error);
                    finish();
                    return;
                }

                setupPreview();
                bindCloseOnClick();
            });
        } else {
            // show project preview
            Bitmap bmp = PreviewCache.get(activityName);
            if (bmp == null) {
                // Failed to load project
                ToastUtil.showRes(R.string.Project_error);
                finish();
                return;
            }
            setupPreview();
        }
    }
    /**
     * Only animated mode needs this, because setupPreview hides backBtn in still mode.
     */
    private void bindCloseOnClick() {
        if (animated) {
            // click close for view animation
            previewBinding.backBtn.setOnClickListener(
                    v -> finish()
            );
        }
    }
    /**
     * Configures both modes. The PhotoView attacher and double-tap zoom are created in both,
     * though the photo view is hidden in animated mode. The watermark section then decides whether
     * the tab is removable and where the overlay goes.
     */
    private void setupPreview() {
        Bitmap bitmapImg = PreviewCache.get(activityName);
        PhotoViewAttacher attacher = new PhotoViewAttacher(previewBinding.photoView);
        ZoomListener zoomListener = new ZoomListener(attacher,this);
        attacher.setOnDoubleTapListener(zoomListener);
        if (animated){
            // preview animation
            previewBinding.photoView.setVisibility(View.GONE);
            previewBinding.videoPlayControl.setVisibility(View.VISIBLE);
            previewBinding.backBtn.setVisibility(View.VISIBLE);

            previewBinding.textureView.setOpaque(false);
            previewBinding.textureView.setSurfaceTextureListener(this);

            // Texture sizing is posted to run after layout, and the surface callbacks only reach
            // the player once it exists; the assignment below happens in the same main-thread
            // pass, before those callbacks.
            layoutVideoSurface();
            videoPlayer = new AnimationPreviewer(project);
            if (project.template instanceof ModelTemplate) {
                previewBinding.loadingView.setVisibility(View.VISIBLE);
                // Moves to the UI thread before touching the loading view. Only the report that the
                // model has loaded hides it.
                videoPlayer.getFrameRenderer().setModelListener((timeUs, firstFrame) -> runOnUiThread(() -> {
                    if (firstFrame) {
                        previewBinding.loadingView.setVisibility(View.INVISIBLE);
                    }
                }));
            }
            VideoPlayControlView.PlaybackListener videoPlayControlViewCallback = new PlaybackSeekListener();
            previewBinding.videoPlayControl.setPosition(0);
            previewBinding.videoPlayControl.setDuration(videoPlayer.getDurationUs());
            previewBinding.videoPlayControl.setPlaybackListener(videoPlayControlViewCallback);
            // watch preview animation callback
            surfaceCallback = new SurfaceCallback();
        }else {
            // preview image
            previewBinding.photoView.setVisibility(View.VISIBLE);
            previewBinding.textureView.setVisibility(View.GONE);
            previewBinding.videoPlayControl.setVisibility(View.GONE);
            previewBinding.backBtn.setVisibility(View.GONE);
            previewBinding.photoView.setImageBitmap(bitmapImg);
        }
        if (showWatermark){
            //watermark button view
            RelativeLayout tabWatermark = previewBinding.tabWatermark;
            //watermark click button
            FrameLayout tabWatermarkClick = previewBinding.tabWatermarkClick;
            // When shouldShowWatermark returns true, the close icon is hidden and the tab gets no
            // click handler. Otherwise, tapping opens VipActivity with mode 1 when unlockType is 0
            // and 0 otherwise. Its result is stored in unlockPending, which onResume reads once.
            if (UnlockManager.shouldShowWatermark(unlockType == 0, projectInUnlockTime)){
                previewBinding.ivWatermarkClose.setVisibility(View.INVISIBLE);
            }else {
                //can remove watermark
                previewBinding.ivWatermarkClose.setVisibility(View.VISIBLE);
                tabWatermarkClick.setOnClickListener(click -> {
                    if (gaEventStr != null){
                        EventTracker.logEvent(gaEventStr);
                    }
                    EventTracker.logEvent("内购页_进入_水印");
                    //to unlock watermark page
                    VipActivity.launchChecked(this, true, unlockType == 0 ? 1 : 0, result -> unlockPending = result);
                });
            }
            // show the full-size watermark over the image
            boolean removeWatermark = UnlockManager.isWatermarkFree();
            if (removeWatermark && !animated){
                previewBinding.photoView.post(()->{
                    // Guards against a missing or recycled bitmap; in that case the overlay is
                    // still shown, with its previous layout.
                    if (bitmapImg != null && !bitmapImg.isRecycled()){
                        final float rrImage = 1.0f * bitmapImg.getWidth() / bitmapImg.getHeight();
                        GeometryUtils.FloatRect imageRect = GeometryUtils.fitRatio(previewBinding.photoView.getWidth(), previewBinding.photoView.getHeight(), rrImage);
                        layoutWatermarkFit(imageRect);
                    }
                    previewBinding.ivFullWatermark.setVisibility(View.VISIBLE);
                });
            }
            if (!animated) {
                // Runs on every zoom or pan with the displayed image bounds. The bottom-right
                // corner is clamped to the screen, and the tab is placed 124 dp left of and 68 dp
                // above it. Example: with rect.right = 1200 on a 1080-px-wide screen, x = 1080 −
                // 124 dp.
                attacher.setOnMatrixChangeListener(rect -> {
                    float tabX = rect.right > ScreenUtils.getScreenWidth() ? ScreenUtils.getScreenWidth() : rect.right;
                    float tabY = rect.bottom > ScreenUtils.getScreenHeight() ? ScreenUtils.getScreenHeight() : rect.bottom;

                    tabWatermarkClick.setX(tabX - ScreenUtils.dpToPx(124.0f));
                    tabWatermarkClick.setY(tabY - ScreenUtils.dpToPx(68.0f));
                    // showWatermark is read again here because the purchase and removal handlers
                    // can set it to false after this listener is installed.
                    if (!UnlockManager.shouldShowWatermark(unlockType == 0, projectInUnlockTime) || showWatermark){
                        tabWatermark.setVisibility(View.VISIBLE);
                    }
                    if (removeWatermark){
                        layoutWatermark(rect);
                    }
                });
            }
        }
    }
    /**
     * Posted so the container has real dimensions. The texture is sized to a rect fitted to the
     * project's prw/prh ratio, and the tab is placed 124 dp left of and 8 dp above the rect's
     * bottom-right corner, clamped to the screen. When isWatermarkFree is true, the overlay covers
     * the same rect.
     */
    private void layoutVideoSurface() {
        previewBinding.tvContainer.post(() -> {
            final float rrProject = 1.0f * project.prw / project.prh;

            GeometryUtils.FloatRect textureRect = GeometryUtils.fitRatio(previewBinding.tvContainer.getWidth(), previewBinding.tvContainer.getHeight(), rrProject);
            final ViewGroup.LayoutParams lp = previewBinding.textureView.getLayoutParams();
            lp.width = (int) textureRect.width;
            lp.height = (int) textureRect.height;
            previewBinding.textureView.setLayoutParams(lp);
            previewBinding.textureView.setVisibility(View.VISIBLE);

            float tabX = textureRect.getRight() > ScreenUtils.getScreenWidth() ? ScreenUtils.getScreenWidth() : textureRect.getRight();
            float tabY = textureRect.getBottom() > ScreenUtils.getScreenHeight() ? ScreenUtils.getScreenHeight() : textureRect.getBottom();
            previewBinding.tabWatermarkClick.setX(tabX - ScreenUtils.dpToPx(124.0f));
            previewBinding.tabWatermarkClick.setY(tabY - ScreenUtils.dpToPx(8.0f));
            if (!UnlockManager.shouldShowWatermark(unlockType == 0, projectInUnlockTime) || showWatermark){
                previewBinding.tabWatermark.setVisibility(View.VISIBLE);
            }
            if (UnlockManager.isWatermarkFree()){
                layoutWatermarkFit(textureRect);
                previewBinding.ivFullWatermark.setVisibility(View.VISIBLE);
            }
        });
    }
    // Show the watermark unlock dialog
    private void showWatermarkDialog() {
        // Created lazily and reused, so repeated unlock prompts share one dialog that onDestroy
        // and onPurchaseEvent can dismiss.
        if (watermarkDialog == null) {
            watermarkDialog = new WatermarkUnlockDialog(this);
        }
        watermarkDialog.show();
    }
    /**
     * Used from the matrix listener with the on-screen image bounds. It mutates the existing
     * params object, so requestLayout is needed to apply them. The overlay's params must be
     * RelativeLayout params for the margin casts to succeed.
     */
    private void layoutWatermark(RectF imageRect) {
        final ViewGroup.LayoutParams lp = previewBinding.ivFullWatermark.getLayoutParams();
        lp.width = (int) imageRect.width();
        lp.height = (int) imageRect.height();
        ((RelativeLayout.LayoutParams) lp).leftMargin = (int) imageRect.left;
        ((RelativeLayout.LayoutParams) lp).topMargin = (int) imageRect.top;
        previewBinding.ivFullWatermark.requestLayout();
    }

    /**
     * Same placement as layoutWatermark, but from a FloatRect using its int accessors, and applied
     * through setLayoutParams.
     */
    private void layoutWatermarkFit(GeometryUtils.FloatRect imageRect) {
        final ViewGroup.LayoutParams lp = previewBinding.ivFullWatermark.getLayoutParams();
        lp.width = imageRect.wInt();
        lp.height = imageRect.hInt();
        ((RelativeLayout.LayoutParams) lp).leftMargin = imageRect.xInt();
        ((RelativeLayout.LayoutParams) lp).topMargin = imageRect.yInt();
        previewBinding.ivFullWatermark.setLayoutParams(lp);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override comes after super.finish, so every close path, including
        // onBackPressed, uses the exit animation.
        overridePendingTransition(R.anim.anim_null, R.anim.exit);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        previewBinding = ActivityPreviewBinding.inflate(getLayoutInflater());
        setContentView(previewBinding.getRoot());
        // register
        EventBus.getDefault().register(this);
        readIntentAndLoad();
    }

    @Override
    protected void onDestroy() {
        if (watermarkDialog != null && watermarkDialog.isShowing()){
            watermarkDialog.dismiss();
        }

        // Frees the cached preview for this activityName once the screen is gone; both modes read
        // that entry during setup.
        PreviewCache.release(activityName);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Captures the position only while playing; when paused, currentTime was already set by
        // onPlayClick or onSeek.
        if(videoPlayer != null){
            if(!paused){
                currentTime = videoPlayer.getCurrentTimeUs();
            }
        }
    }

    // watermark remove pay success callback
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Acts only when shouldShowWatermark returns true; it then dismisses the unlock dialog,
        // logging the purchase, and hides the tab and the full overlay.
        if (UnlockManager.shouldShowWatermark(unlockType == 0, projectInUnlockTime)) {
            if (watermarkDialog != null && watermarkDialog.isShowing()){
                watermarkDialog.logPurchaseSuccess();
                watermarkDialog.dismiss();
            }
            showWatermark = false;
            previewBinding.tabWatermark.setVisibility(View.GONE);
            previewBinding.ivFullWatermark.setVisibility(View.GONE);
            ToastUtil.showRes(R.string.unlock_watermark_success);
        }
    }
    // application watermark removal callback
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveWatermarkEvent(RemoveWatermarkEvent event) {
        // Hides the watermark only when the event says so; showWatermark=false also changes the
        // tab condition in the matrix listener.
        if (event.isRemoveWatermark()){
            showWatermark = false;
            previewBinding.tabWatermark.setVisibility(View.GONE);
            previewBinding.ivFullWatermark.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved position into the controls; the player gets it as pendingTime only if
        // the player already exists.
        currentTime = savedInstanceState.getLong("CUR_TIME");
        paused = savedInstanceState.getBoolean("IS_PAUSED");
        previewBinding.videoPlayControl.setPosition(currentTime);
        if (videoPlayer != null){
            videoPlayer.pendingTime = currentTime;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // unlockPending is set by the VipActivity result. When unlockType is 0 and billing still
        // reports no access, the unlock dialog is offered. The flag is cleared at the end, so this
        // happens once per return.
        if (unlockPending && unlockType == 0){
            if (!BillingManager.hasAnyAccess()){
                showWatermarkDialog();
            }
        }
        if (videoPlayer != null) {
            // A paused preview is restored with seekAnimation, while a playing one clears seeking
            // and uses seekTo, the same call onPlayClick uses to start playback.
            if (paused) {
                videoPlayer.seekAnimation(currentTime);
            } else {
                seeking = false;
                videoPlayer.seekTo(currentTime);
            }
        }
        unlockPending = false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("CUR_TIME", currentTime);
        outState.putBoolean("IS_PAUSED", paused);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        if (videoPlayer != null) {
            videoPlayer.onSurfaceAvailable(surface, width, height);
            videoPlayer.setCallback(surfaceCallback);
            videoPlayer.seekTo(currentTime);
        }
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (videoPlayer != null) {
            return videoPlayer.onSurfaceDestroyed(surface);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        if (videoPlayer != null) {
            videoPlayer.onSurfaceSizeChanged(surface, width, height);
            // A size different from the one recorded when the surface became available restarts
            // playback from 0.
            if (surfaceWidth != width || surfaceHeight != height){
                videoPlayer.seekTo(0);
            }
        }
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        if (videoPlayer != null) {
            videoPlayer.onSurfaceUpdated(surface);
        }
    }

    /**
     * Bridges the playback controls to the player, keeping currentTime, paused and seeking in step
     * with user input.
     */
    private class PlaybackSeekListener implements VideoPlayControlView.PlaybackListener {
        @Override
        public void onSeek(long timeUs, boolean seekEnd) {
            // seeking suppresses progress updates in onProgress until play is pressed or onResume
            // clears it, so the thumb is not pulled back while dragging.
            seeking = true;
            if (videoPlayer != null){
                if (videoPlayer.isAnimationPlaying()){
                    videoPlayer.getCurrentTimeUs();
                }
                videoPlayer.seekAnimation(timeUs);
            }
            currentTime = timeUs;
            previewBinding.videoPlayControl.setPosition(currentTime);
        }
        @Override
        public void onPlayClick(long timeUs) {
            if (videoPlayer == null){
                return;
            }
            if (videoPlayer.isAnimationPlaying()){
                paused = true;
                currentTime = videoPlayer.getCurrentTimeUs();
                previewBinding.videoPlayControl.setPlayIcon(0);
            } else {
                // A finished preview restarts from the start. Example: with duration 5,000,000 µs
                // and currentTime at 5,000,000, playback resumes from 0. Playback then starts at
                // currentTime + 32,000 µs.
                if (currentTime >= videoPlayer.getDurationUs()) {
                    currentTime = 0;
                }
                paused = false;
                seeking = false;
                previewBinding.videoPlayControl.setPlayIcon(2);
                videoPlayer.seekTo(currentTime + 32000L);
            }
        }
    }

    /**
     * The player delivers these callbacks through the main handler returned below, so they may
     * touch the views directly.
     */
    private class SurfaceCallback implements PreviewController.PreviewListener {
        long lastUpdateTime;
        @NonNull
        @Override
        public Handler getHandler() {
            return ThreadUtil.getMainHandler();
        }
        @Override
        public void onTick() {
            previewBinding.videoPlayControl.setPlayIcon(0);
            currentTime = 0;
        }

        @Override
        public void onPlaybackPaused() {
            previewBinding.videoPlayControl.setPlayIcon(0);
        }

        @Override
        public void onPlayStart() {
            previewBinding.videoPlayControl.setPlayIcon(2);
        }
        @Override
        public void onProgress(long timeUs) {
            long now = System.currentTimeMillis();
            // Throttles updates to at most one per 40 ms (1000 / 25 in integer math) and skips
            // them entirely while the user is seeking.
            if (videoPlayer != null && (now - lastUpdateTime) > 1000 / 25 && !seeking) {
                previewBinding.videoPlayControl.setPosition(timeUs);
                lastUpdateTime = now;
            }
        }
    }
}
