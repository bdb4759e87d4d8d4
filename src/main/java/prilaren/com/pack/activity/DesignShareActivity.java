/*
 * Shows a finished design and offers ways to leave the screen or share it. onCreate inflates the
 * binding and calls loadDesign. That reads the design id and two flags from the intent, looks the
 * design up through DataManager, and then either runs showResult or toasts an error and finishes.
 * showResult decodes a preview bounded by the on-screen container, sizes the image view to the
 * design's aspect ratio, and 600 ms later may offer the rating dialog. Each share path decodes its
 * own bitmap at the design's size on a background thread while a loading dialog is shown;
 * shownBitmap belongs to the activity and is recycled in onDestroy.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import common.share.intent.ShareHelper;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.ActivityDesignShareBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.rating.RateUsDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.RandomUtil;
import prilaren.com.pack.utils.ShareUtils;
import prilaren.com.pack.utils.TemplateViewUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class DesignShareActivity extends BaseActivity {

    private ActivityDesignShareBinding designShareBinding;

    private Design design;

    private Bitmap shownBitmap;

    private int designSource;

    private int activityType;

    /**
     * Decodes the saved image again for sharing, sampled to logoSources' width and height when
     * logoSources is set and otherwise to the design's prw × prh. This is independent of
     * shownBitmap, which is bounded by the container size. The caller owns the returned bitmap and
     * must recycle it.
     */
    private Bitmap createDesignBitmap() {
        Bitmap bmp;
        if (design.logoSources != null){
            bmp = BitmapUtil.decodeSampled(design.getImagePath(), design.logoSources.width, design.logoSources.height);
        } else {
            bmp = BitmapUtil.decodeSampled(design.getImagePath(), design.prw, design.prh);
        }
        return bmp;
    }

    /**
     * The callback's flag is true only when the lookup returned a non-null design, so showResult
     * can rely on design being set.
     */
    private void loadDesign() {
        fetchDesign(showing -> {
            if (showing){
                showResult();
            }else {
                ToastUtil.showRes(R.string.Project_error);
                finish();
            }
        });
    }

    /**
     * Missing extras default to 0. designSource 1 turns on event logging on every path of this
     * screen, and activityType 3 switches the tip text. design is assigned before the callback
     * runs so that showResult can read it.
     */
    private void fetchDesign(ResultCallback<Boolean> showingResultCB) {
        long designId = getIntent().getLongExtra("designId", 0);
        designSource = getIntent().getIntExtra("designFromType", 0);
        activityType = getIntent().getIntExtra("activityType", 0);
        DataManager.getInstance().findDesign(designId, design -> {
            this.design = design;
            showingResultCB.onResult(design != null);
        });
    }

    private void showResult() {
        if (designSource == 1) {
            EventTracker.logEvent("设计历史项目_进入完成页");
        }
        if (activityType == 3){
            designShareBinding.tipsLabel.setText(R.string.project_is_saved_to_project);
        }
        // Posting defers the work until the container has been laid out, so its width and height
        // are real values when the preview is sampled and sized.
        designShareBinding.container.post(() -> {
            shownBitmap = BitmapUtil.decodeSampled(design.getImagePath(), designShareBinding.container.getWidth(), designShareBinding.container.getHeight());
            designShareBinding.resultImage.setImageBitmap(shownBitmap);

            // The view fits the design's ratio inside the container. Example: a 1080×1440
            // container gives 0.75, and a 500×1000 design gives 0.5; 0.75 > 0.5, so the height is
            // filled and width = 0.5 × 1440 = 720. A 1000×500 design (2.0) takes the else branch
            // instead: width 1080, height 1080 / 2 = 540.
            final float rrResult = designShareBinding.container.getWidth() * 1.0f / designShareBinding.container.getHeight();
            final float rrProject = 1.0f * design.prw / design.prh;
            if (rrResult > rrProject) {
                int targetWidth = (int) (rrProject * designShareBinding.container.getHeight());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) designShareBinding.resultImage.getLayoutParams();
                lp.width = targetWidth;
                lp.height = designShareBinding.container.getHeight();
                designShareBinding.resultImage.requestLayout();
            } else {
                int targetHeight = (int) (designShareBinding.container.getWidth() * 1.0f / rrProject);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) designShareBinding.resultImage.getLayoutParams();
                lp.width = designShareBinding.container.getWidth();
                lp.height = targetHeight;
                designShareBinding.resultImage.requestLayout();
            }
        });
        // The rating check is delayed by 600 ms on the root view; showRatingIfEligible rechecks
        // that the activity is still alive because it may have finished by then.
        designShareBinding.getRoot().postDelayed(this::showRatingIfEligible, 600);
    }

    /**
     * Writes the bitmap to a temp-dir PNG named by the current millisecond and hands that path to
     * ShareHelper. The dialog is dismissed through the main thread because it was shown there.
     */
    private void shareViaSystem() {
        LoadingDialog dlg = new LoadingDialog(this);
        dlg.show();
        ThreadUtil.runInBackground(()->{
            Bitmap bmp  = createDesignBitmap();
            String out  = StorageDirs.getInstance().getTempDir() + System.currentTimeMillis() + "-temp.png";
            BitmapUtil.saveToPath(bmp, out);

            // Recycles only when the bitmap differs from shownBitmap, since that one is still on
            // screen and is recycled in onDestroy.
            if (bmp != shownBitmap){ BitmapUtil.recycleSafely(bmp); }

            new ShareHelper(this).shareImage(out);

            ThreadUtil.runOnMainThread(dlg::dismiss);
        });
    }

    /**
     * The app code selects the ShareUtils method: 1001, 1002 and 1003 each call a different one,
     * all with ".png". With any other code, nothing is shared, but the bitmap is still decoded and
     * recycled and the dialog is still dismissed.
     */
    private void shareToApp(int app) {
        LoadingDialog dlg = new LoadingDialog(this);
        dlg.show();

        ThreadUtil.runInBackground(() -> {
            Bitmap bmp = createDesignBitmap();
            if (app == 1003) {
                ShareUtils.shareImageToInstagram(this, bmp, ".png");
            } else if (app == 1002) {
                ShareUtils.shareImageToFacebook(this, bmp, ".png");
            } else if (app == 1001) {
                ShareUtils.shareImageToWhatsapp(this, bmp, ".png");
            }
            BitmapUtil.recycleSafely(bmp);

            ThreadUtil.runOnMainThread(dlg::dismiss);
        });
    }

    /**
     * Offers the rating dialog only when the export count is exactly 2 or 6. The config value is
     * passed to RandomUtil.chance, or 100 when isPremiumLocked is true. The dialog is skipped when
     * isHaveToNonIncentiveRate reports true.
     */
    private void showRatingIfEligible() {
        if (isFinishing() || isDestroyed()) return;

        int times = StatusManager.getInstance().getExportSucceedNum();
        if (times != 2 && times != 6) return;

        int chance = ConfigManager.getInstance()
                .getConfig()
                .getNonIncentiveRating();
        if (TemplateViewUtil.isPremiumLocked()) chance = 100;          // always show
        if (!RandomUtil.chance(chance)) return;

        if (StatusManager.getInstance().isHaveToNonIncentiveRate()) return;

        RateUsDialog.create(this, null).show();
    }

    /**
     * Each branch logs its event only when designSource is 1. The home button sets RESULT_OK
     * before finishing. The view button posts BaseEvent(1003) before starting MainActivity, so
     * subscribers already registered receive it.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ivBack:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_返回编辑页");
                }
                finish();
                break;
            case R.id.ivHome:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_退出");
                }
                setResult(RESULT_OK);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.ivView:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_首页");
                }
                EventBus.getDefault().post(new BaseEvent(1003));
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tvWhatsapp:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_分享_whatsapp");
                }
                shareToApp(1001);
                break;
            case R.id.tvInstagram:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_分享_Instagram");
                }
                shareToApp(1003);
                break;
            case R.id.tvFacebook:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_分享_facebook");
                }
                shareToApp(1002);
                break;
            case R.id.tvShare:
                if (designSource == 1) {
                    EventTracker.logEvent("设计历史项目_完成页_分享_系统分享");
                }
                shareViaSystem();
                break;
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        designShareBinding = ActivityDesignShareBinding.inflate(getLayoutInflater());
        setContentView(designShareBinding.getRoot());

        loadDesign();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shownBitmap is released only here, after the view that displays it is going away.
        BitmapUtil.recycleSafely(shownBitmap);
    }

}
