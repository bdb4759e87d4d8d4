/*
 * Shows saved mockup projects in a two-column staggered grid and handles each card's actions
 * (edit, duplicate, delete, quick save or share, share link) plus a multi-select mode.
 * reloadProjects loads projects from DataManager, sorts them by most recent edit and hands them to
 * ProjectMockupAdapter on the main thread, and the adapter reports clicks and selection changes
 * back through MockupActionListener. A long press attaches a DeleteProjectView bar whose callback
 * switches the adapter's display mode and runs bulk select-all or delete. The inherited item field
 * drives single delete and credit unlock, which price the locked parts through CreditsConfig
 * before opening PurchaseCreditsDialog or VipActivity.
 */
package prilaren.com.pack.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ProjectMockupAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.share.DesignInfoReq;
import prilaren.com.pack.bean.share.ShareProject;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.databinding.FragmentProjectTabBinding;
import prilaren.com.pack.dialog.AskDeleteDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.url.NetworkState;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.DeleteProjectView;

public class ProjectMockupFragment extends BaseProjectFragment<Project> implements ProjectMockupAdapter.MockupActionListener {
    /**
     * Created in initViews, so it is null before the views exist, which is why several callbacks
     * check it before use.
     */
    ProjectMockupAdapter adapter;
    /**
     * Set in onCreateView and read by initViews, showToast, duplicateItem and
     * createPreviewBitmap's callers, so those need the view to have been created first.
     */
    private FragmentProjectTabBinding binding;

    /**
     * Only exists while multi-select is active: created by onItemLongClick and detached on close
     * or after a bulk delete.
     */
    @Nullable
    private DeleteProjectView selectBar;

    // 多选操作栏的回调
    private DeleteProjectView.Callback selectListener = new DeleteProjectView.Callback() {
        @Override
        public void onAttachChanged(boolean attach) {
            // Mode 0 is used while the bar is attached and mode 1 once it is gone; the parent is
            // told the opposite of attach.
            if (attach) {
                adapter.setDisplayMode(0);
            } else {
                adapter.setDisplayMode(1);
            }
            notifyParentChanged(!attach);
        }

        @Override
        public void onDelete() {
            EventTracker.track("历史项目_删除");
            confirmDeleteSelected();
        }

        // Selects or clears every project in the adapter, then pushes the new count to the bar and
        // rebinds all cards with payload 2 so only the selection state is redrawn.
        @Override
        public void onSelectAll(boolean selectAll) {
            if (adapter == null) {
                return;
            }
            EventTracker.track("历史项目_" + (selectAll ? "全选" : "取消全选"));
            adapter.selectAll(selectAll);
            selectBar.setSelectedCount(adapter.getSelectedCount());
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 2);
        }

        // Detaches the bar first, then puts the adapter back into mode 1 with payload 1 and clears
        // the selection so the next long press starts from an empty set.
        @Override
        public void onClose() {
            if (selectBar != null) {
                selectBar.detach(getActivity());
            }
            EventTracker.track("历史项目_取消多选");
            if (adapter != null) {
                adapter.setDisplayMode(1);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
                adapter.selectAll(false);
            }
        }
    };

    public static ProjectMockupFragment newInstance() {
        Bundle args = new Bundle();
        ProjectMockupFragment fragment = new ProjectMockupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void duplicateItem(Project project) {
        EventTracker.track("Mockup历史项目_复制");
        project.duplicateProject();
        reloadProjects();
        binding.recyclerView.scrollToPosition(0);
    }

    @Override
    protected void initViews() {
        adapter = new ProjectMockupAdapter(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void quickSave(Project project) {
        EventTracker.track("Mockup历史项目_快捷保存");
        super.quickSave(project);
    }

    @Override
    protected void quickShare(Project project) {
        super.quickShare(project);
        EventTracker.track("Mockup历史项目_快捷分享");
    }

    @Override
    protected void copyShareLink(Project project) {
        boolean isUpdate = !TextUtils.isEmpty(project.shareKey);
        if (isUpdate) {
            EventTracker.track("工程文件_Link_更新");
        } else {
            EventTracker.track("工程文件_Link_点击");
        }
        // The two checks below stop early with a message dialog, before any progress dialog or
        // background work is started.
        if (!ShareManager.isShareable(project)) {
            ShareMessageDialog dialog = new ShareMessageDialog(getContext());
            dialog.setMessage(getString(R.string.upload_share_project_failed_hint));
            dialog.show();
            return;
        }

        if (!NetworkState.instance.isNetworkConnected()) {
            ShareMessageDialog dialog = new ShareMessageDialog(getContext());
            dialog.setMessage(getString(R.string.Network_connection_failed));
            dialog.show();
            return;
        }
        // 分享
        final String unique = "" + UUID.randomUUID().getLeastSignificantBits();
        final ProgressDialog2 progress = new ProgressDialog2(getContext());
        progress.applyCancelable(true);
        progress.setCancelListener(() -> ShareManager.getInstance().stateMap.put(unique, true));
        progress.show();

        // Preview rendering, zipping and the upload call run off the main thread; every UI change
        // from here is posted back with runOnMainThread.
        ThreadUtil.runInBackground(() -> {
            String zipFile;
            try {
                Bitmap bmp = createPreviewBitmap(project);
                ShareTemplate template = new ShareTemplate(unique, null);
                zipFile = template.packUploadZip(project, bmp);
                // The preview bitmap is only needed to build the zip, so it is recycled as soon as
                // packing finishes.
                BitmapUtil.recycleSafely(bmp);
            } catch (Exception e) {
                e.printStackTrace();
                ThreadUtil.runOnMainThread(() -> {
                    progress.dismiss();
                    ToastUtil.showText("Create zipFile failed!");
                });
                return;
            }

            // An empty path is treated like a packing exception: the progress dialog is dismissed
            // and a toast is shown.
            if (TextUtils.isEmpty(zipFile)) {
                ThreadUtil.runOnMainThread(() -> {
                    progress.dismiss();
                    ToastUtil.showText("Create zipFile failed!");
                });
                return;
            }
            DesignInfoReq designInfoReq = new DesignInfoReq();
            designInfoReq.uid = UserManager.getInstance().getDeviceToken();
            designInfoReq.shareKey = project.shareKey;
            designInfoReq.templateType = ShareProject.getSPTemplateType(project);
            designInfoReq.templateId = project.template.templateId;
            designInfoReq.previewImage = "thumbnail.png";

            // 上传前已被取消，则不再上传
            if (ShareManager.getInstance().isDownloaded(unique)) {
                ShareManager.getInstance().stateMap.put(unique, false);
                return;
            }
            // ShareLinkListener receives the progress dialog and the same key, so it can close the
            // dialog and honour a cancel that arrives during upload.
            ShareManager.getInstance().uploadDesign(designInfoReq, zipFile,new ShareLinkListener(ProjectMockupFragment.this, unique, !isUpdate, project, progress));
        });
    }

    @Override
    protected void editItem(Project project) {
        EditActivity.startFromHistory(getActivity(), project.id);
    }

    /**
     * Copies the loaded list before sorting so the DataManager's list is not reordered; for
     * editTime values 5, 9 and 7 the grid shows 9, 7, 5.
     */
    public void reloadProjects() {
        DataManager.getInstance().loadProjects(allProjects -> {
            List<Project> projects = new ArrayList<>(allProjects);
            Collections.sort(projects, (o1, o2) -> Long.compare(o2.editTime, o1.editTime));
            // The adapter is set on the main thread and skipped if the views were never created.
            ThreadUtil.runOnMainThread(() -> {
                if (adapter != null) {
                    adapter.setProjects(projects);
                }
            });
        });
    }

    @Override
    protected void deleteItem() {
        if (isActivityUnavailable()) {
            return;
        }

        EventTracker.track("Mockup历史项目_删除");
        if (askDeleteDialog == null) {
            askDeleteDialog = new AskDeleteDialog(getContext());
        }
        askDeleteDialog.listener = new AskDeleteDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                EventTracker.track("Mockup历史项目_删除_确定");
                if (item != null) {
                    // The index is taken before the project is deleted and the item cleared,
                    // because the notifyItemRemoved call below needs that position.
                    int index = adapter.getProjects().indexOf(item);
                    item.deleteProject();
                    clearItem();
                    adapter.getProjects().remove(index);
                    adapter.notifyItemRemoved(index);
                    // The parent tab is asked to reload too, so other lists that show the same
                    // project reflect the deletion.
                    if (getParentFragment() instanceof ProjectFragment) {
                        ((ProjectFragment) getParentFragment()).loadProjects(true);
                    }
                }
                askDeleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.track("Mockup历史项目_删除_取消");
                askDeleteDialog.dismiss();
            }
        };
        askDeleteDialog.setTips(getContext().getString(R.string.Are_yout_sure_to_delete_project));
        askDeleteDialog.show();
    }

    @Override
    protected void showUnlockByCredits() {
        if (item == null) {
            return;
        }
        boolean isFree = item.isFree();
        // A free template only charges for its locked logos; otherwise the template is charged as
        // a single or multi mockup based on boxCount.
        final String type = isFree ? "logo" : (item.template.boxCount == 1 ? "singleMockup" : "multiMockup");
        int id = item.template.templateId;
        Pair pair = item.getUnFreeLogoImageId();
        List<String> items = new ArrayList<>(((List) pair.first).size() + (isFree ? 0 : 1));
        List<Object> images = new ArrayList<>(((List) pair.first).size() + (isFree ? 0 : 1));

        // items lists the paid template first, then one "logo" entry per locked logo; a non-free
        // template with boxCount 2 and 3 locked logos gives multiMockup, logo, logo, logo.
        if (!isFree) {
            items.add(type);
        }
        for (int i = 0; i < ((List) pair.first).size(); i++) {
            items.add("logo");
        }

        // 1. 先获取总价格
        CreditsConfig.getTotalPrice(items, price -> {
            // 2. 检查积分账户状态
            UserManager.getInstance().getCreditsManager().checkCreditsAccountState(price, true, creditsAccountState -> {
                // Account states 0, 2 and 3 map to dialog states 2, 3 and 1; any other state
                // returns without showing a dialog.
                int propertyState = 0;
                if (creditsAccountState == 0) {
                    propertyState = 2;
                } else if (creditsAccountState == 2) {
                    propertyState = 3;
                } else if (creditsAccountState == 3) {
                    propertyState = 1;
                } else {
                    return;
                }
                int finalPropertyState = propertyState;
                ThreadUtil.runOnMainThread(() -> {
                    if (isActivityUnavailable()) {
                        return;
                    }
                    // images is filled in the same order as items, the template preview first and
                    // then the locked logo images, so each price entry lines up with its picture.
                    if (!isFree) {
                        images.add(item.getImagePath());
                    }
                    images.addAll((List<String>) pair.first);
                    unlockDialog = new PurchaseCreditsDialog(getActivity(), finalPropertyState, type, price);
                    // The listener keeps price, items, id and the locked-logo pair so the unlock
                    // applied on confirm matches what was priced here.
                    unlockDialog.setListener(new MockupUnlockConfirmListener(ProjectMockupFragment.this, price, items, isFree, id, pair));
                    unlockDialog.setImages(images);
                    unlockDialog.show();
                });
            });
        });

    }

    @Override
    public void onSelectionChanged(Set<Project> selection) {
        if (selectBar == null) {
            return;
        }
        // 刷新多选操作栏
        int selectedCount = adapter.getSelectedCount();

        selectBar.setSelectedCount(selectedCount);
        selectBar.toggleSelectAll(!adapter.isAllSelected());
    }

    @Override
    protected void showToast(int resId, String text) {
        binding.toastView.show(resId, text);
    }

    @Override
    public void onMoreClick(Project project) {
        EventTracker.track("Mockup历史项目_更多");
        showMoreDialog(project);
    }

    @Override
    protected Bitmap createPreviewBitmap(Project project) {
        final Bitmap origin = BitmapUtil.decodeFile(project.getImagePath());
        if (origin == null) return null;
        // 获取是否显示水印
        Bitmap overlay = origin;
        // The watermark is drawn when UnlockManager.shouldShowWatermark returns false for these
        // pro and unlock-time flags.
        boolean showWatermark = !UnlockManager.shouldShowWatermark(!project.isPro(),
                project.inUnlockTime());

        if (showWatermark) {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.export_watermark);
            // The longer side of the image is mapped to a 277dp reference box; for a 1000x500
            // image the ratio is 2, so sw is 277dp and sh is half of it.
            float ratio = origin.getWidth() * 1.0f / origin.getHeight();
            int sw, sh;
            if (ratio > 1) {
                sw = ScreenUtils.dpToPx(277);
                sh = (int) (sw / ratio);
            } else {
                sh = ScreenUtils.dpToPx(277);
                sw = (int) (sh * ratio);
            }
            // The logo is scaled by the image-to-reference factor: if sw is 831px, a 200px wide
            // logo becomes 1000 * 200 / 831, about 240px, on a 1000px wide image.
            Bitmap scale = Bitmap.createScaledBitmap(logo,
                    (int) (origin.getWidth() * (logo.getWidth() * 1.0f / sw)),
                    (int) (origin.getHeight() * (logo.getHeight() * 1.0f / sh)),
                    true);
            Bitmap background = null;
            if (UnlockManager.isWatermarkFree()) {
                background = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            }
            // The original logo is recycled only when scaling produced a new bitmap, since
            // createScaledBitmap can return the same instance.
            if (logo != scale) {
                BitmapUtil.recycleSafely(logo);
            }
            // The 5dp margins are passed as fractions of the reference box so they scale with the
            // image size.
            overlay = BitmapUtil.overlayWatermark(origin, scale, background, ScreenUtils.dpToPx(5) * 1.0f / sw, ScreenUtils.dpToPx(5) * 1.0f / sh);
            BitmapUtil.recycleSafely(scale);
        }
        // The source is recycled only when a new watermarked bitmap replaced it; otherwise it is
        // the returned bitmap itself.
        if (origin != overlay) {
            BitmapUtil.recycleSafely(origin);
        }
        return overlay;
    }

    @Override
    public void onItemLongClick(Project project) {
        if (isActivityUnavailable()) {
            return;
        }

        // 关闭上一个
        if (selectBar != null && selectBar.isAttached()) {
            selectBar.detach(getActivity());
        }
        selectBar = DeleteProjectView.attachTo(getActivity(), selectListener);
        // If attaching fails, selection mode is not entered and no project is selected.
        if (selectBar == null) {
            return;
        }
        EventTracker.track("历史项目_开始多选");
        adapter.selectProject(project);
        // Payload 0 rebinds every card into its selectable look without a full data reload.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);

        selectBar.setType(1002);
        selectBar.setSelectedCount(adapter.getSelectedCount());
        selectBar.toggleSelectAll(!adapter.isAllSelected());
    }

    @Override
    public void onItemClick(Project project) {
        editItem(project);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProjectTabBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    protected void runWithStoragePermission(Runnable action) {
        if (item == null) {
            return;
        }
        // Pro state is recomputed first so the free checks below reflect the item's current
        // sources.
        item.resetSourceProState();
        if (item.isAllFree()) {
            action.run();
            return;
        } else if(UserManager.getInstance().getCreditsManager().getCredits() != 0 && item.canUnlockByCredits(false)) {
            // 检测当前是否可以选择credits解锁
            boolean isFree = item.isFree();
            final String type = isFree ? "logo" : (item.template.boxCount == 1 ? "singleMockup" : "multiMockup");
            Pair pair = item.getUnFreeLogoImageId();
            List<String> items = new ArrayList<>(((List) pair.first).size() + (isFree ? 0 : 1));

            if (!isFree) {
                items.add(type);
            }
            for (int i = 0; i < ((List) pair.first).size(); i++) {
                items.add("logo");
            }
            CreditsConfig.getTotalPrice(items, price -> {
                UserManager.getInstance().getCreditsManager().checkCreditsAccountState(price, true, creditsAccountState -> {
                    if (isActivityUnavailable()) {
                        return;
                    }
                    ThreadUtil.runOnMainThread(() -> {
                        // Account states 2 and 3 open the VIP page, whose result is stored in
                        // pendingUnlockCheck; any other state goes to the credit purchase dialog.
                        if (creditsAccountState == 2 || creditsAccountState == 3) {
                            VipActivity.launchWithCallback(getActivity(), true, b -> pendingUnlockCheck = b);
                        } else {
                            showUnlockByCredits();
                        }
                    });
                });
            });
        } else {
            // 开通pro
            VipActivity.launchWithCallback(getActivity(), true, b -> pendingUnlockCheck = b);

            ConfigManager.getInstance().findTemplateById(item.template.templateId, template -> {
                if (item != null && item.isPro()) {
                    if (template != null) {
                        EventTracker.track("内购页_进入_付费模板_" + template.categoryName + "_" + template.name);
                    }
                }
            });
        }

    }

    @Override
    protected String getTypeKey() {
        if (item == null || item.template == null) {
            return null;
        }
        return item.template.boxCount == 1 ? "singleMockup" : "multiMockup";
    }

    /**
     * Bulk delete for the multi-select bar, sharing the single-item dialog instance but installing
     * its own listener.
     */
    protected void confirmDeleteSelected() {
        if (isActivityUnavailable()) {
            return;
        }

        if (askDeleteDialog == null) {
            askDeleteDialog = new AskDeleteDialog(getContext());
        }
        askDeleteDialog.listener = new AskDeleteDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                EventTracker.track("历史项目_确定删除");
                // Each selected project is removed from the adapter's list and deleted in the same
                // pass.
                for (Project project : adapter.getSelectedProjects()) {
                    adapter.getProjects().remove(project);
                    project.deleteProject();
                }
                // 重新加载ui
                adapter.selectAll(false);
                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);


                // Closing the bar after the delete ends multi-select, which resets the grid's
                // display mode through onAttachChanged.
                if (selectBar != null) {
                    selectBar.detach(getActivity());
                }

                if (getParentFragment() instanceof ProjectFragment) {
                    ((ProjectFragment) getParentFragment()).loadProjects(true);
                }
                askDeleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.track("历史项目_取消删除");
                askDeleteDialog.dismiss();
            }
        };
        askDeleteDialog.setTips(getContext().getString(R.string.sure_to_delete_this_template));
        askDeleteDialog.show();
    }

}
