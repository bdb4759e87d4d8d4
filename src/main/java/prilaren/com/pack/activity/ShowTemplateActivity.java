/*
 * Shows one template, looked up by the integer "templateId" intent extra, in a before/after
 * compare view, and moves it through locked, downloading and ready-to-edit states. onCreate asks
 * ConfigManager for the template and, once it arrives on the UI thread, setupViews sizes the
 * container to the template's aspect ratio and attaches a CompareLayout after layout. A tap on the
 * action tab goes one of three ways: a locked template runs showRewardAd, whose success path calls
 * unlockTemplate and then downloadTemplate; an unlocked template that is not yet downloaded runs
 * downloadTemplate; a downloaded one goes to openEditor. The template's downloadState field is
 * shared state, read and written by the click handler, the download callbacks, refreshUnlockState
 * and onDestroy.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import org.greenrobot.eventbus.EventBus;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.TemplateChangeEvent;
import prilaren.com.pack.helper.AnimationUtil;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.DeviceRomUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.TemplateViewUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.view.RepeatToast;
import prilaren.com.pack.view.RoundOutlineProvider;
import prilaren.com.pack.view.compare.CompareLayout;

public class ShowTemplateActivity extends BaseActivity {
    @BindView(R.id.containerView)
    RelativeLayout containerView;
    @BindView(R.id.ivCollect)
    ImageView ivCollect;
    @BindView(R.id.tabUnlock)
    View tabUnlock;
    @BindView(R.id.repeatToast)
    RepeatToast repeatToast;
    @BindView(R.id.ivWatchAd)
    ImageView ivWatchAd;
    @BindView(R.id.tvWatchAd)
    TextView tvWatchAd;
    @BindView(R.id.tvTest)
    View tvTest;
    @BindView(R.id.ivPlaceholder)
    ImageView ivPlaceholder;
    /**
     * Stays null until the runnable posted in setupViews runs, which is why onResume and onDestroy
     * check it first.
     */
    CompareLayout compareLayout;

    private LoadingDialog loadingDialog;

    /**
     * Assigned only on the UI thread by loadTemplate. It stays null before the lookup answers and
     * when no template matches, so onDestroy checks it.
     */
    TemplateProject template;
    Bitmap afterBitmap;
    Bitmap beforeBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_show);
        ButterKnife.bind(this);

        // The callback runs on the UI thread. With a template it logs entry and builds the views;
        // with none it closes the screen.
        loadTemplate(success -> {
            if (success) {
                EventTracker.track("模板", template.categoryName + "_" + template.name + "_进入展示页");
                setupViews();
            } else {
                finish();
            }
        });
    }

    private void loadTemplate(ResultCallback<Boolean> callback) {
        // -1 marks a missing extra. In that case the activity finishes without calling the
        // callback, so setupViews never runs.
        int templateId = getIntent().getIntExtra("templateId", -1);
        if (templateId == -1) {
            finish();
            return;
        }
        // Switches to the UI thread before storing the field, so the callback and all view work
        // run there whichever thread the lookup answers on.
        ConfigManager.getInstance().findTemplateById(templateId, template -> runOnUiThread(() -> {
            this.template = template;
            callback.onResult(template != null);
        }));
    }

    private void setupViews() {
        // Passes a callback that re-runs refreshUnlockState when hideProjectView reports back.
        TemplateViewUtil.hideProjectView(template, tvTest, success -> refreshUnlockState());

        ivCollect.setSelected(template.isCollect);

        containerView.setClipToOutline(true);
        containerView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(10.0F)));

        // The 1f factor forces float math so the height ratio is not cut by integer division. For
        // example, a 1080 px screen with 56 dp = 168 px gives a width of 912, and a 600x800
        // template gives a height of 912*800/600 = 1216.
        int bitmapViewWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(56.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bitmapViewWidth, (int) (1f * bitmapViewWidth * template.height / template.width)
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerView.setLayoutParams(layoutParams);

        // Posted so that getWidth returns the width measured after the new layout params apply.
        // The CompareLayout is added at index 0, so it sits below the container's other children.
        containerView.post(() -> {
            compareLayout = CompareLayout.create(this, containerView.getWidth());
            compareLayout.surfaceReadyListener = new CompareBitmapLoader(this);

            containerView.addView(compareLayout, 0);
        });

        // Sets the action tab for the template's current lock and download state before any
        // callback arrives.
        refreshUnlockState();
    }


    @OnClick({R.id.ivClose, R.id.ivCollect, R.id.tabWatchAd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_关闭");
                finish();
                break;
            case R.id.ivCollect:
                // Flips the flag on the template object itself, then updates the icon and persists
                // the choice through DataManager.
                template.isCollect = !template.isCollect;
                ivCollect.setSelected(template.isCollect);
                if (template.isCollect) {
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_收藏");
                    DataManager.getInstance().collectTemplate(template);
                } else {
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_取消收藏");
                    DataManager.getInstance().uncollectTemplate(template);
                }
                // Posts code 1 for a collect change; unlockTemplate posts code 2 for an unlock.
                EventBus.getDefault().post(new TemplateChangeEvent(template, 1));
                break;
            case R.id.tabWatchAd:
                // 解锁
                if (UnlockManager.getInstance().isTemplateLocked(template)) {
                    // A showing dialog means a delayed ad retry is pending, so further taps are
                    // ignored and no second ad is started.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        return;
                    }
                    showRewardAd();
                }
                // 下载
                else {
                    // A state other than SUCCESS or ING, such as FAIL, starts a new download. ING
                    // is skipped so repeated taps do not start a second download while one is
                    // running.
                    if (template.downloadState != DownloadState.SUCCESS) {
                        // 下载
                        if (template.downloadState != DownloadState.ING) {
                            downloadTemplate();
                        }
                    } else {
                        // 生成项目并启动编辑界面
                        openEditor(template);
                    }
                }
                break;
            default:

                break;
        }
    }

    /**
     * The callback handles result codes 2 to 5. Code 2 shows the loading dialog and retries once
     * after 1500 ms, passing true instead of false. Code 3 only logs. Codes 4 and 5 unlock and
     * show the success toast.
     */
    private void showRewardAd() {
        EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告");
        AnimationUtil.showRewardAd(containerView, this, type -> {
            switch (type) {
                case 2:
                    // retry once after a short delay
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this);
                    }
                    loadingDialog.show();
                    // The dialog is dismissed before the second attempt, which also reopens the
                    // tap guard in onViewClicked.
                    ThreadUtil.runOnMainThreadDelayed(() -> {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        AnimationUtil.showRewardAd(containerView, this, type1 -> {
                            switch (type1) {
                                case 2:
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_无法加载");
                                    // The && chain short-circuits, so incrementEraserCounter is
                                    // called only when the network is up and airplane mode is off.
                                    // A true result unlocks the template without an ad.
                                    if (NetworkState.instance.isNetworkAvailable()
                                            && !DeviceRomUtil.isAirplaneModeOn()
                                            && StatusManager.getInstance().incrementEraserCounter()
                                    ) {
                                        repeatToast.showText(getString(R.string.lucky_star_no_ad));
                                        EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_成功解锁");
                                        // Passes false so the lucky_star_no_ad toast is the only
                                        // message shown, not the unlocked message as well.
                                        unlockTemplate(false);
                                    } else {
                                        repeatToast.showText(getString(R.string.Network_connection_failed));
                                    }
                                    break;
                                case 3:
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_激励性广告");
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_中途退出");
                                    break;
                                case 4:
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_激励性广告");
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_成功解锁");
                                    unlockTemplate(true);
                                    break;
                                case 5:
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_插屏广告");
                                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_成功解锁");
                                    unlockTemplate(true);
                                    break;
                                default:
                                    break;
                            }
                        }, true);
                    }, 1500L);
                    break;
                case 3:
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_激励性广告");
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_中途退出");
                    break;
                case 4:
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_激励性广告");
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_成功解锁");
                    unlockTemplate(true);
                    break;
                case 5:
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_插屏广告");
                    EventTracker.track("模板", template.categoryName + "_" + template.name + "_看广告_成功解锁");
                    unlockTemplate(true);
                    break;
                default:
                    break;
            }

        }, false);
    }

    private void downloadTemplate() {
        EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_下载");
        // On SUCCESS the archive is unzipped on the callback's thread before switching to the main
        // thread. The state becomes SUCCESS only if unzipping worked; otherwise it becomes FAIL
        // and a network toast is shown.
        DownloadHelper.getInstance().download(template.name, template.getFileUrl(), template.getFileZipPath(), (tag, downloaded, total, downloadState) -> {
            if (downloadState == DownloadState.SUCCESS) {
                boolean unZipSuccess = template.unZipFile();
                ThreadUtil.runOnMainThread(() -> {
                    if (unZipSuccess) {
                        template.downloadState = DownloadState.SUCCESS;
                    } else {
                        EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_下载_网络错误");
                        template.downloadState = DownloadState.FAIL;
                        repeatToast.showText(getString(R.string.Network_connection_failed));
                    }
                    refreshUnlockState();
                });
            } else if (downloadState == DownloadState.FAIL) {
                //network errors
                EventTracker.track("模板", template.categoryName + "_" + template.name + "_展示页_下载_网络错误");
                ThreadUtil.runOnMainThread(() -> {
                    template.downloadState = DownloadState.FAIL;
                    repeatToast.showText(getString(R.string.Network_connection_failed));
                    refreshUnlockState();
                });
            } else {
                Log.e(tag, downloaded + "--" + total + "--" + downloadState);
                // Progress is computed in float and truncated to an int. For example, 3000 of
                // 12000 gives 25, and the label shows "(25%)".
                ThreadUtil.runOnMainThread(() -> showDownloadProgress((int) (downloaded * 1.f / total * 100)));
            }
        });
        // Marking ING lets the click handler skip duplicate downloads and lets onDestroy turn an
        // unfinished download into FAIL.
        template.downloadState = DownloadState.ING;
    }

    private void openEditor(TemplateProject template) {
        // A new project is created from the template on each call. Only its id, the template's
        // category and name, and editFromType 1 go to EditActivity. This screen stays open
        // underneath.
        Project templateProject = DataManager.getInstance().createProject(template);
        Intent intent = new Intent(ShowTemplateActivity.this, EditActivity.class);
        intent.putExtra("editFromType", 1);
        intent.putExtra("templateCategoryName", template.categoryName);
        intent.putExtra("templateName", template.name);
        intent.putExtra("projectId", templateProject.id);
        startActivity(intent);
    }

    /**
     * Unlocking also starts the download right away, so the user does not have to tap the tab
     * again. msg decides whether the success toast is shown.
     */
    private void unlockTemplate(boolean msg) {
        UnlockManager.getInstance().unlockTemplate(this.template);
        if (msg) {
            repeatToast.showText(getString(R.string.Template_unlocked_successfully));
        }
        EventBus.getDefault().post(new TemplateChangeEvent(this.template, 2));
        refreshUnlockState();
        downloadTemplate();
    }

    private void refreshUnlockState() {
        boolean templateLocked = UnlockManager.getInstance().isTemplateLocked(template);
        // When unlocked, the tab is shown with the ad icon hidden, and its label is Download until
        // downloadState is SUCCESS, then Use it Now. When locked, the tab is INVISIBLE, so it
        // keeps its layout space.
        if (!templateLocked) {
            // judge download state
            tabUnlock.setVisibility(View.VISIBLE);
            ivWatchAd.setVisibility(View.GONE);
            if (template.downloadState != DownloadState.SUCCESS) {
                tvWatchAd.setText(R.string.Download);
            } else {
                tvWatchAd.setText(R.string.Use_it_Now);
            }
        } else { // locked
            tabUnlock.setVisibility(View.INVISIBLE);
        }
    }

    private void showDownloadProgress(int progress) {
        // Builds the label as the localized Downloading text followed by the percent in brackets,
        // for example "(40%)".
        tvWatchAd.setText(getString(R.string.Downloading) + "(" + progress + "%)");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from refresh is printed, so resume continues.
        try {
            // compareLayout is refreshed on every resume once the posted setup has created it.
            if (compareLayout != null) {
                compareLayout.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (compareLayout != null) {
            compareLayout.release();
        }

        // Dismissing a showing dialog here keeps it from outliving the activity window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (template != null) {
            // A download still running when the screen closes is marked FAIL, so the template is
            // not left reporting ING.
            if (template.downloadState == DownloadState.ING) {
                template.downloadState = DownloadState.FAIL;
            }
        }

        super.onDestroy();
    }
}
