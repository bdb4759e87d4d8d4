/*
 * Shows a vertical list of recent designs and media plus logo groups of type 3, and returns the
 * user's pick to the hosting activity through setResult and finish. onViewCreated reads fromType
 * from the arguments and then builds the adapter, whose listeners send clicks to onLogoClick,
 * onItemClick, openLogoKinds or the design editor. Two async loads fill the recent list once both
 * have returned, and the logo groups load separately. Paid picks go through the credits manager,
 * either to PurchaseCreditsDialog or to VipActivity, whose callback sets waitingVipResult for
 * onResume to act on. The scroll position is kept in StateHolder across fragment instances.
 */
package prilaren.com.pack.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilaren.com.pack.activity.BaseFragment;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.kinds.LogoKindsActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.LogoGalleryAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoDownloadHelper;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.FragmentGalleryDesignBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadState;

public class GalleryDesignFragment extends BaseFragment {
    private FragmentGalleryDesignBinding binding;
    private LogoGalleryAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Read from the "fromType" argument and echoed back in the result intent; values 0, 1 and
     * 4/6/7 choose which analytics events fire.
     */
    private int fromType;

    /**
     * Image handed to the unlock dialog; onLogoClick or the design branch of onItemClick sets it
     * before showUnlockDialog can run.
     */
    private String previewPath;
    /**
     * Holds the dialog most recently built by showUnlockDialog so that dismissVipDialog can update
     * it.
     */
    PurchaseCreditsDialog vipDialog;
    /**
     * Holds the logo id from onLogoClick or the design id from onItemClick; the design branch uses
     * it as the key for findDesignLogoById.
     */
    long logoId;
    /**
     * Cleared on a logo click and set on a design click, so onResume can tell whether the pending
     * unlock concerns a design that credits cannot unlock.
     */
    private Design selectedDesign;

    /**
     * Set from the VipActivity callback's dontShow value; onResume reads it to decide whether to
     * offer the credits unlock after returning.
     */
    private boolean waitingVipResult;

    /**
     * Builds the result intent. A design item (itemType 1) adds designId and forces imageType 6; a
     * media item (itemType 2) adds fileItem and forces 2; a null item keeps the caller's
     * imageType. If a design or media item lacks its payload, only a toast is shown and the
     * activity stays open.
     */
    private void finishWithResult(GalleryFileItem galleryFileItem, long logoId, int imageType) {
        if (isActivityUnavailable()) {
            return;
        }

        Intent intent = new Intent();

        if (galleryFileItem != null) {
            if (galleryFileItem.itemType == 1) {
                Design design = galleryFileItem.design;
                if (design == null) {
                    ToastUtil.showText(getString(R.string.something_wrong));
                    return;
                }
                intent.putExtra("designId", design.id);
                imageType = 6;
            } else if (galleryFileItem.itemType == 2) {
                FileItem fileItem = galleryFileItem.media;
                if (fileItem == null) {
                    ToastUtil.showText(getString(R.string.something_wrong));
                    return;
                }
                EventTracker.trackEvent("编辑页面", "图片_成功导入_最近使用");
                intent.putExtra("fileItem", fileItem);
                imageType = 2;
            }
        }

        // -1 means no logo; openLogoKinds passes -1 when the picker result lacks logoId, so the
        // intent then carries only imageType 4 and fromType.
        if (logoId != -1) {
            intent.putExtra("logoId", logoId);
        }
        intent.putExtra("imageType", imageType);

        intent.putExtra("fromType", fromType);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * A null logo maps to -1, so no logoId extra is written; onItemClick passes an item with no
     * logo, while the logo paths pass a logo with no item.
     */
    private void finishWithLogo(GalleryFileItem galleryFileItem, Logo logo, int imageType) {
        finishWithResult(galleryFileItem, logo == null ? -1 : logo.id, imageType);
    }

    /**
     * With no arguments fromType stays at its default 0, which selects the first branch of every
     * analytics check.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("fromType");
        }
    }

    /**
     * Needs binding, so it must run after onCreateView; onViewCreated calls it after readArguments
     * so the listeners see the final fromType.
     */
    private void initViews() {
        adapter = new LogoGalleryAdapter(getActivity());
        adapter.setLogoListener(new ItemActionListener<Logo>() {
            @Override
            public void onItemClick(Logo logo) {
                onLogoClick(logo);
            }

            @Override
            public void onItemAction(Logo logo) {

            }
        });
        adapter.setGroupClickListener(GalleryDesignFragment.this::openLogoKinds);
        adapter.setFileListener(new LogoGalleryAdapter.GalleryFileListener() {
            @Override
            public void onFileClick(GalleryFileItem item) {
                onItemClick(item);
            }

            @Override
            public void onFileEdit(GalleryFileItem fileItem) {
                // A one-element array lets the editor's result lambda read a callback that only
                // the design branch assigns; for media items it stays null and no save event is
                // tracked.
                Runnable[] designSavedCallback = new Runnable[1];
                Design design = null;

                if (fileItem.itemType == 1) {
                    if (fromType == 0) {
                        EventTracker.trackEvent("编辑页面", "图片_编辑设计项目");
                    } else if (fromType == 1) {
                        EventTracker.trackEvent("编辑页面", "添加_图片_编辑设计项目");
                    } else if (fromType == 4 ||
                            fromType == 6 ||
                            fromType == 7) {
                        EventTracker.trackEvent("编辑页面", "编二_选图_编辑设计项目");
                    }

                    Design designItem = fileItem.design;
                    if (designItem == null) {
                        return;
                    }

                    designSavedCallback[0] = () -> {
                        if (fromType == 0) {
                            EventTracker.trackEvent("编辑页面", "图片_编辑设计项目_保存");
                        } else if (fromType == 1) {
                            EventTracker.trackEvent("编辑页面", "添加_图片_编辑设计项目_保存");
                        } else if (fromType == 4 ||
                                fromType == 6 ||
                                fromType == 7) {
                            EventTracker.trackEvent("编辑页面", "编二_选图_编辑设计项目_保存");
                        }
                    };

                    // The editor is launched on the temp copy's info path, so the listed design
                    // object is not what DesignActivity opens.
                    design = designItem.copyToTempDesign();
                } else if (fileItem.itemType == 2) {
                    FileItem media = fileItem.media;
                    if (media == null) {
                        return;
                    }
                    // A recent image is wrapped as static-image metadata so a new temp design can
                    // be built around it.
                    MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, media.getRealImagePath());
                    design = TempDesign.createByMedia(mediaMetadata);
                }

                if (design != null && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), DesignActivity.class);
                    intent.putExtra("designFromType", 1);
                    intent.putExtra("designJsonPath", design.getInfoPath());
                    // On RESULT_OK the returned designId (0 if absent) is looked up and, if found,
                    // sent through onItemClick, so the same paid or free checks run before the
                    // activity finishes.
                    ActivityLauncher.forSupportActivity(getActivity()).launch(intent, (resultCode, data) -> {
                        if (resultCode != Activity.RESULT_OK) {
                            return;
                        }

                        long designId = data.getLongExtra("designId", 0L);
                        if (designSavedCallback[0] != null) {
                            designSavedCallback[0].run();
                        }

                        DataManager.getInstance().findDesign(designId, savedDesign -> {
                            if (savedDesign != null) {
                                GalleryFileItem item = new GalleryFileItem(savedDesign);
                                onItemClick(item);
                            }
                        });
                    });
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        // Posted so the scroll runs once the RecyclerView has been laid out with its adapter; it
        // restores the pair that saveScrollPosition stored.
        binding.recyclerView.post(() -> linearLayoutManager.scrollToPositionWithOffset(StateHolder.designScrollState.first, StateHolder.designScrollState.second));

        loadDesignsAndLogos();
        // Group type 3 is the same value openLogoKinds sends as designGroupType; the result is
        // applied on the main thread only while the activity is still available.
        ConfigManager.getInstance().loadLogoGroupsByType(3, logoGroups -> {
            ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }
                adapter.setGroups(logoGroups);
            });
        });
    }

    /**
     * The fromType stored here is what readArguments later reads in onViewCreated.
     */
    public static GalleryDesignFragment newInstance(int fromType) {
        Bundle args = new Bundle();
        args.putInt("fromType", fromType);
        GalleryDesignFragment fragment = new GalleryDesignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries the credits manager for the "logo" item and, on the main thread, opens a
     * PurchaseCreditsDialog showing previewPath, with GalleryDesignUnlockListener wired back to
     * this fragment.
     */
    private void showUnlockDialog() {
        UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, integer -> {
            ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }
                // map the unlock state to the dialog mode; other states show nothing
                int dialogMode;
                if (integer == 0) {
                    dialogMode = 2;
                } else if (integer == 2) {
                    dialogMode = 3;
                } else if (integer == 3) {
                    dialogMode = 1;
                } else {
                    return;
                }

                // Each call builds a new dialog and replaces the reference, so dismissVipDialog
                // only reaches the latest one.
                vipDialog = new PurchaseCreditsDialog(getActivity(), dialogMode, "logo");
                vipDialog.setListener(new GalleryDesignUnlockListener(GalleryDesignFragment.this));
                vipDialog.addImage(previewPath);
                vipDialog.show();
            });
        });
    }

    /**
     * Single-button notice confirming that credits unlocked the logo.
     */
    final void showCreditsUnlockedDialog() {
        AskDialog dialog = new AskDialog(getContext());
        dialog.setTips(getString(R.string.credits_unlocked_logo_success));
        dialog.setSureText(getString(R.string.Get_it));
        dialog.show();
    }

    /**
     * Starts two independent loads that share a counter; each callback bumps it and calls the
     * merge, which proceeds only on the call that reaches 2, that is, once both lists are filled.
     */
    private void loadDesignsAndLogos() {
        List<Design> designs = new ArrayList<>();
        List<GalleryFileItem> fileItems = new ArrayList<>();

        int[] counter = {0};
        ResultCallback<Integer> mergeWhenLoaded = loadedCount -> {
            if (loadedCount != 2) {// need to reach 2
                return;
            }

            // merge designs and recent media by edit time, up to 10 items
            List<GalleryFileItem> galleryFileItems = new ArrayList<>(10);
            int designIndex = 0;
            int imageIndex = 0;
            int maxCount = 10;
            while (galleryFileItems.size() < maxCount) {
                Design design = null;
                if (designIndex < designs.size()) {
                    design = designs.get(designIndex);
                }
                GalleryFileItem fileItem = null;
                if (imageIndex < fileItems.size()) {
                    fileItem = fileItems.get(imageIndex);
                }

                if (design == null && fileItem == null) {
                    break;
                }

                if (fileItem != null) {
                    if (design == null) {
                        galleryFileItems.add(new GalleryFileItem(fileItem));
                        imageIndex++;
                        continue;
                    }

                    if (design.editTime < fileItem.editTime) {
                        galleryFileItems.add(new GalleryFileItem(fileItem));
                        imageIndex++;

                    } else {
                        galleryFileItems.add(new GalleryFileItem(design));
                        designIndex++;
                    }
                } else {
                    galleryFileItems.add(new GalleryFileItem(design));
                    designIndex++;
                }
            }

            ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }

                // An empty merge leaves whatever recent list the adapter already holds.
                if (galleryFileItems.size() != 0) {
                    adapter.setRecentFiles(galleryFileItems);
                }
            });
        };

        DataManager.getInstance().loadDesigns(loadedDesigns -> {
            designs.addAll(loadedDesigns);
            // Descending editTime, which the two-pointer merge relies on to emit designs newest
            // first.
            Collections.sort(designs, (o1, o2) -> {
                return Long.compare(o2.editTime, o1.editTime);
            });
            counter[0]++;
            mergeWhenLoaded.onResult(counter[0]);
        });
        DataManager.getInstance().loadRecentlyUsedMedia(recentlyUsedImages -> {
            fileItems.addAll(recentlyUsedImages);
            counter[0]++;
            mergeWhenLoaded.onResult(counter[0]);
        });
    }

    /**
     * Opens LogoKindsActivity for the group's category with toEdit false; an OK result finishes
     * this activity with the returned logoId and imageType 4.
     */
    private void openLogoKinds(LogoGroup group) {
        Intent intent = new Intent(getActivity(), LogoKindsActivity.class);
        intent.putExtra("category", group.getLcName());
        intent.putExtra("designGroupType", 3);
        intent.putExtra("toEdit", false);
        ActivityLauncher.forFragment(GalleryDesignFragment.this).launch(intent, (result, data) -> {
            if (result == Activity.RESULT_OK) {
                finishWithResult(null, data.getLongExtra("logoId", -1), 4);
            }
        });
    }

    /**
     * Shows a cancellable progress dialog, also handed to LogoDownloadHelper, and finishes with
     * imageType 4 once the download reports SUCCESS. Cancelling deletes the logo's directory,
     * marks it FAIL and sets a flag, so a later callback only marks FAIL again.
     */
    private void downloadLogo(Logo logo) {
        if (fromType == 0) {
            EventTracker.trackEvent("编辑页面", "图片_下载Logo");
        } else if (fromType == 1) {
            EventTracker.trackEvent("编辑页面", "添加_图片_下载Logo");
        }

        if (isActivityUnavailable()) {
            return;
        }

        // Array form so the cancel listener and the download callback share one mutable flag.
        boolean[] cancel = new boolean[1];

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelListener(() -> {
            FileUtils.deleteFile(logo.getFileDirPath());
            logo.downloadState = DownloadState.FAIL;
            if (fromType == 0) {
                EventTracker.trackEvent("编辑页面", "图片_取消下载Logo");
            } else if (fromType == 1) {
                EventTracker.trackEvent("编辑页面", "添加_图片_取消下载Logo");
            }
            cancel[0] = true;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();

        LogoDownloadHelper.downloadLogo(logo, downloadState -> {
            if (cancel[0]) {
                logo.downloadState = DownloadState.FAIL;
                return;
            }

            ThreadUtil.runOnMainThread(() -> {
                // Only SUCCESS triggers action here; other states reported to this callback change
                // nothing on screen.
                if (downloadState == DownloadState.SUCCESS) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isActivityUnavailable()) {
                        return;
                    }

                    finishWithLogo(null, logo, 4);
                }
            });
        }, progressDialog);
        // Marks the logo as downloading, which makes onLogoClick ignore repeat taps until the
        // state becomes SUCCESS or FAIL.
        logo.downloadState = DownloadState.ING;
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Paid logos go to VipActivity when credits are 0. Otherwise a credits check sends results 2
     * or 3 to VipActivity and anything else to showUnlockDialog, which checks again. Free logos
     * refresh their download state, finish on SUCCESS, start a download on FAIL, and ignore any
     * other state such as ING.
     */
    public void onLogoClick(Logo logo) {
        if (logo.isCutoutTemplate) {
            EventTracker.trackEvent("模板", "CUTOUT_" + logo.id + "_点击");
            EventTracker.track("抠图模板_总点击");
        } else {
            EventTracker.trackEvent("模板", "LOGO_" + logo.id + "_点击");
        }

        int vipStatus = UserManager.getInstance().getCreditsManager().getCredits();
        // Clearing selectedDesign keeps onResume from applying a previous design's unlock rule to
        // this logo.
        selectedDesign = null;
        previewPath = logo.getPreviewPath();
        logoId = logo.id;
        if (!logo.isFree()) {
            if (vipStatus == 0) {
                if (fromType == 0) {
                    EventTracker.trackEvent("编辑页面", "图片_进入内购页_付费Logo");
                } else if (fromType == 1) {
                    EventTracker.trackEvent("编辑页面", "添加_图片_进入内购页_付费Logo");
                }
                if (logo.isCutoutTemplate) {
                    EventTracker.trackEvent("模板", "CUTOUT_" + logo.id + "_进入内购页");
                } else {
                    EventTracker.trackEvent("模板", "LOGO_" + logo.id + "_进入内购页");
                }

                // The callback's value becomes waitingVipResult, which onResume checks when the
                // user returns.
                VipActivity.launchWithCallback(getActivity(), true, dontShow -> waitingVipResult = dontShow);
                return;
            }

            UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, integer -> {
                ThreadUtil.runOnMainThread(() -> {
                    if (isActivityUnavailable()) {
                        return;
                    }

                    if (integer != 2 && integer != 3) {
                        showUnlockDialog();
                    } else {
                        VipActivity.launchWithCallback(getActivity(), true, dontShow -> waitingVipResult = dontShow);
                    }
                });
            });
            return;
        }

        logo.updateDownloadState();
        DownloadState downloadState = logo.downloadState;
        if (downloadState == DownloadState.SUCCESS) {
            finishWithLogo(null, logo, 4);
        } else if (downloadState == DownloadState.FAIL) {
            downloadLogo(logo);
        }
    }

    /**
     * Media items and fully free designs fall through to finishWithLogo; finishWithResult then
     * sets imageType from the item type. Paid designs never finish here: they lead to the credits
     * flow or VipActivity.
     */
    public void onItemClick(GalleryFileItem item) {
        if (item == null) {
            ToastUtil.showText(getString(R.string.something_wrong));
            return;
        }

        if (item.itemType == 1) {
            Design design = item.design;
            if (design == null) {
                ToastUtil.showText(getString(R.string.something_wrong));
                return;
            }

            selectedDesign = design;
            logoId = design.id;
            // The design's pro state is reset before isAllFree is checked.
            design.resetSourceProState();

            if (!design.isAllFree()) {
                int vipStatus = UserManager.getInstance().getCreditsManager().getCredits();
                boolean canUnlockByCredits = design.canUnlockByCredits(false);

                // With nonzero credits and a design that credits can unlock, the matching logo
                // must exist before the same credits check as in onLogoClick runs; a missing logo
                // only shows a toast.
                if (vipStatus != 0 && canUnlockByCredits) {
                    ConfigManager.getInstance().findDesignLogoById(logoId, logo -> {
                        ThreadUtil.runOnMainThread(() -> {
                            if (logo != null) {
                                previewPath = design.getPreviewImagePath();
                                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, integer -> {
                                    ThreadUtil.runOnMainThread(() -> {
                                        if (isActivityUnavailable()) {
                                            return;
                                        }

                                        if (integer != 2 && integer != 3) {
                                            showUnlockDialog();
                                        } else {
                                            VipActivity.launchWithCallback(getActivity(), true, dontShow -> waitingVipResult = dontShow);
                                        }
                                    });
                                });
                            } else {
                                ToastUtil.showText(getString(R.string.something_wrong));
                            }
                        });
                    });
                } else if (canUnlockByCredits) {
                    ConfigManager.getInstance().findDesignLogoById(logoId, logo -> {
                        ThreadUtil.runOnMainThread(() -> {
                            if (isActivityUnavailable()) {
                                return;
                            }

                            if (logo != null) {
                                previewPath = design.getPreviewImagePath();
                                VipActivity.launchWithCallback(getActivity(), true, dontShow -> waitingVipResult = dontShow);
                            } else {
                                ToastUtil.showText(getString(R.string.something_wrong));
                            }
                        });
                    });
                } else {
                    VipActivity.launchWithCallback(getActivity(), true, dontShow -> waitingVipResult = dontShow);
                }
                return;
            }
        }

        finishWithLogo(item, null, 6);
    }

    /**
     * Stores the first fully visible position and its top offset. When nothing is fully visible
     * the position is RecyclerView.NO_POSITION, no view is found and the state is reset.
     */
    public void saveScrollPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            View view = layoutManager.findViewByPosition(firstItem);
            if (view != null) {
                StateHolder.designScrollState.set(firstItem, view.getTop());
            } else {
                StateHolder.designScrollState.reset();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment's container does not supply layout params
        // here.
        binding = FragmentGalleryDesignBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called while binding is still set, so the position is kept for the next instance's
        // initViews.
        saveScrollPosition();

        // Dismissed so the download progress dialog does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After VipActivity returns with the flag set and no VIP bought, the credits unlock dialog
        // is offered, unless the selected design cannot be unlocked by credits or credits are 0.
        if (waitingVipResult && !BillingManager.hasAnyVip()) {
            int vipStatus = UserManager.getInstance().getCreditsManager().getCredits();
            if (selectedDesign != null && !selectedDesign.canUnlockByCredits(false)) {
                return;
            }

            if (vipStatus == 0) {
                return;
            }

            showUnlockDialog();
        }
        // Cleared here on every path that does not return early above.
        waitingVipResult = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read before initViews so the listeners and analytics branches see the
        // final fromType.
        readArguments();
        initViews();
    }

    /**
     * Acts only on a dialog that is showing: it switches it to mode 2 and reports the purchase as
     * successful, and does nothing otherwise.
     */
    public void dismissVipDialog() {
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.setMode(2);
            vipDialog.reportPurchaseSuccess();
        }
    }
}
