/*
 * Shows the saved designs as a two-column staggered grid and handles what can be done to them:
 * opening for edit, duplicating, deleting one or several, quick share and save, and unlocking paid
 * content. The adapter reports clicks, long clicks and selection changes back through the
 * DesignActionListener methods here. The inherited item field holds the design that deleteItem,
 * getLogoId and runWithStoragePermission act on. Designs come from DataManager on a callback, are
 * sorted newest-edited first and are handed to the adapter on the main thread. After any deletion
 * the parent ProjectFragment is asked to recount both lists so its tab layout matches what
 * remains.
 */
package prilaren.com.pack.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.adapter.ProjectDesignAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.FragmentProjectTabBinding;
import prilaren.com.pack.dialog.AskDeleteDialog;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.DeleteProjectView;

public class ProjectDesignFragment extends BaseProjectFragment<Design> implements ProjectDesignAdapter.DesignActionListener {

    /**
     * Created in initViews; callbacks that may run before then check it for null.
     */
    private ProjectDesignAdapter adapter;
    /**
     * Set in onCreateView and used both for the grid and for the toast view.
     */
    private FragmentProjectTabBinding binding;

    public static ProjectDesignFragment newInstance() {
        Bundle args = new Bundle();
        ProjectDesignFragment fragment = new ProjectDesignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // The fragment itself is the DesignActionListener, so item clicks, long clicks and
        // selection changes come back to the methods below.
        adapter = new ProjectDesignAdapter(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    /**
     * Returns 0 when no design is in hand or it has no logo sources; showUnlockByCredits uses the
     * result to look up the preview image shown in the unlock dialog.
     */
    protected int getLogoId() {
        if (item == null || item.logoSources == null) {
            return 0;
        }
        return item.logoSources.logoId;
    }

    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Bitmap createPreviewBitmap(Design item) {
        return BitmapUtil.decodeFile(item.getImagePath());
    }

    /**
     * Reloads and replaces the adapter's contents asynchronously, so the adapter is not yet
     * updated when this method returns.
     */
    public void loadDesigns() {
        DataManager.getInstance().loadDesigns((designList) -> {
            // Sorting a copy leaves the list handed over by DataManager in its own order.
            List<Design> list = new ArrayList<>(designList);
            // Descending edit time: designs edited at 5 and 9 come out as 9 then 5, so the most
            // recently edited design sits first in the grid.
            Collections.sort(list, (o1, o2) -> Long.compare(o2.editTime, o1.editTime));
            ThreadUtil.runOnMainThread(() -> {
                // The callback can arrive before initViews has created the adapter.
                if (adapter != null) {
                    adapter.setDesigns(list);
                }
            });
        });
    }

    // 删除本地Draft
    protected void deleteItem() {
        // Asks for confirmation before deleting the design held in item. The dialog instance is
        // shared with confirmDeleteSelected, so its listener and message are replaced on every
        // call.
        if (isActivityUnavailable()) {
            return;
        }
        EventTracker.logEvent("设计历史项目_删除");
        if (askDeleteDialog == null) {
            askDeleteDialog = new AskDeleteDialog(getContext());
        }
        askDeleteDialog.listener = new AskDeleteDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                EventTracker.logEvent("设计历史项目_删除_确定");
                if (item != null) {
                    // The position is read before deletion so that exactly that row can be removed
                    // and animated.
                    int index = adapter.getDesigns().indexOf(item);
                    item.deleteDesign();
                    // item is cleared right after deletion so later actions no longer point at the
                    // removed design.
                    clearItem();
                    adapter.getDesigns().remove(index);
                    adapter.notifyItemRemoved(index);
                    // The parent recounts both lists, so when the last design goes it can switch
                    // to the mockup list or to the empty view.
                    if (getParentFragment() instanceof ProjectFragment) {
                        ((ProjectFragment) getParentFragment()).loadProjects(true);
                    }
                }
                askDeleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.logEvent("设计历史项目_删除_取消");
                askDeleteDialog.dismiss();
            }
        };
        askDeleteDialog.setTips(getContext().getString(R.string.Are_yout_sure_to_delete_project));
        askDeleteDialog.show();
    }

    @Override
    protected void copyShareLink(Design item) {
    }

    @Override
    protected void quickShare(Design item) {
        EventTracker.logEvent("设计历史项目_快捷分享");
        super.quickShare(item);
    }

    @Override
    protected void quickSave(Design item) {
        EventTracker.logEvent("设计历史项目_快捷保存");
        super.quickSave(item);
    }

    @Override
    protected void showToast(int type, String tips) {
        binding.toastView.show(type, tips);
    }

    @Override
    protected void showUnlockByCredits() {
        String typeKey = getTypeKey();
        // The answer arrives on a callback and is moved to the main thread before any dialog is
        // built; the fragment may have lost its activity by then, hence the check.
        UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly(typeKey, true, (integer -> ThreadUtil.runOnMainThread(() -> {
            if (isActivityUnavailable()) {
                return;
            }
            int dialogType;
            if (integer == 0) {
                dialogType = 2;
            } else if (integer == 2) {
                dialogType = 3;
            } else if (integer == 3) {
                dialogType = 1;
            } else {
                return;
            }
            unlockDialog = new PurchaseCreditsDialog(getActivity(), dialogType, typeKey);
            unlockDialog.setListener(new DesignUnlockConfirmListener(this, typeKey, 1));
            // The dialog is shown only after the logo preview has been found; if no logo matches
            // getLogoId, it is built but never displayed.
            ConfigManager.getInstance().findLogoById(getLogoId(), (logo -> ThreadUtil.runOnMainThread(() -> {
                if(logo != null) {
                    unlockDialog.addImage(logo.getPreviewPath());
                    unlockDialog.show();
                }

            })));
        })));
    }

    @Override
    public void onItemClick(Design item) {
        editItem(item);
    }

    @Override
    protected void duplicateItem(Design design) {
        // The copy is written first, then the list is reloaded from DataManager so the copy
        // appears among the sorted designs.
        design.duplicateDesign();
        EventTracker.logEvent("设计历史项目_删除_复制");
        loadDesigns();
        // Scroll to top
        binding.recyclerView.scrollToPosition(0);
    }

    @Override
    protected void editItem(Design item) {
        // Copying into a temporary design runs off the main thread; the editor is then opened on
        // that copy through its info file path.
        ThreadUtil.runInBackground(() -> {
            // 拷贝数据到暂存实例
            TempDesign tempDesign = item.copyToTempDesign();
            // A failed copy ends silently without opening the editor.
            if (tempDesign == null) {
                // 拷贝失败
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                if (isActivityUnavailable()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), DesignActivity.class);
                intent.putExtra("designFromType", 1);
                intent.putExtra("designJsonPath", tempDesign.getInfoPath());
                intent.putExtra("activityType", 4);
                // Only RESULT_OK reloads the list; any other result leaves it as it was.
                ActivityLauncher.forFragment(this).launch(intent, (resultCode, data) -> {
                    if (resultCode != Activity.RESULT_OK){
                        return;
                    }
                    //改ui
                    loadDesigns();
                });
            });

        });
    }

    @Override
    public void onMoreClick(Design item) {
        EventTracker.logEvent("设计历史项目_更多");
        showMoreDialog(item);
    }

    @Override
    protected String getTypeKey() {
        return "logo";
    }

    @Override
    protected void runWithStoragePermission(Runnable task) {
        if (item == null) {
            return;
        }
        // Called before isAllFree and sourcePro are read, so both checks see its result.
        item.resetSourceProState();
        if (!item.isAllFree()) {
            // A zero credits balance or a pro source goes straight to the purchase page. Otherwise the
            // credits state decides: 2 or 3 also goes to purchase, and anything else offers a
            // credits unlock.
            if (UserManager.getInstance().getCreditsManager().getCredits() == 0 || item.sourcePro) {
                // The purchase page's callback is kept in pendingUnlockCheck.
                VipActivity.launchWithCallback(getActivity(), true, (callback -> pendingUnlockCheck = callback));
            } else {
                String typeKey = getTypeKey();
                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly(typeKey, true, (integer -> ThreadUtil.runOnMainThread(() -> {
                    if (isActivityUnavailable()) {
                        return;
                    }
                    if (integer == 2 || integer == 3) {
                        VipActivity.launchWithCallback(getActivity(), true, (callback -> pendingUnlockCheck = callback));
                    } else {
                        showUnlockByCredits();
                    }
                })));
            }
        } else {
            task.run();
        }
    }

    /**
     * Bar shown during multi-select; null until the first long press and whenever
     * DeleteProjectView.attachTo returns null.
     */
    @Nullable
    private DeleteProjectView multiSelectBar;

    @Override
    public void onItemLongClick(Design item) {
        if (isActivityUnavailable()) {
            return;
        }
        // An already attached bar is detached first so only one bar is on screen.
        if (multiSelectBar != null && multiSelectBar.isAttached()) {
            multiSelectBar.detach(getActivity());
        }
        multiSelectBar = DeleteProjectView.attachTo(getActivity(), multiSelectListener);
        // If the bar could not be attached, no selection is started.
        if (multiSelectBar == null) {
            return;
        }
        EventTracker.logEvent("历史项目_开始多选");
        adapter.selectDesign(item);
        // Every row is rebound with payload 0 so each can redraw for the new selection state; the
        // bar then shows the count and the select-all toggle.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 0);
        multiSelectBar.setType(1001);
        multiSelectBar.setSelectedCount(adapter.getSelectedCount());
        multiSelectBar.toggleSelectAll(!adapter.isAllSelected());
    }

    /**
     * Uses the same shared dialog as deleteItem, here for all selected designs at once.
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
                EventTracker.logEvent("历史项目_确定删除");
                // Each selected design is removed from the adapter's list and then deleted.
                for (Design design : adapter.getSelectedDesigns()) {
                    adapter.getDesigns().remove(design);
                    design.deleteDesign();
                }
                // Selection is cleared before the refresh so rows are redrawn unselected; the bar
                // is then closed.
                adapter.selectAll(false);
                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
                if (multiSelectBar != null) {
                    multiSelectBar.detach(getActivity());
                }

                if (getParentFragment() instanceof ProjectFragment) {
                    ((ProjectFragment) getParentFragment()).loadProjects(true);
                }
                askDeleteDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.logEvent("历史项目_取消删除");
                askDeleteDialog.dismiss();
            }
        };
        askDeleteDialog.setTips(getContext().getString(R.string.sure_to_delete_this_template));
        askDeleteDialog.show();
    }

    /**
     * Receives the multi-select bar's delete, select-all, close and attach events.
     */
    private DeleteProjectView.Callback multiSelectListener = new DeleteProjectView.Callback() {
        @Override
        public void onDelete() {
            EventTracker.logEvent("历史项目_删除");
            confirmDeleteSelected();
        }

        @Override
        public void onSelectAll(boolean selectAll) {
            if (adapter == null) {
                return;
            }
            EventTracker.logEvent("历史项目_" + (selectAll ? "全选" : "取消全选"));
            adapter.selectAll(selectAll);
            multiSelectBar.setSelectedCount(adapter.getSelectedCount());
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 2);
        }

        @Override
        public void onClose() {
            if (multiSelectBar != null) {
                multiSelectBar.detach(getActivity());
            }
            EventTracker.logEvent("历史项目_取消多选");
            if (adapter != null) {
                adapter.selectAll(false);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
            }
        }

        // Attaching switches the adapter to display mode 0 and detaching switches it back to 1;
        // the parent is told with the opposite flag.
        @Override
        public void onAttachChanged(boolean attach) {
            if (attach) {
                adapter.setDisplayMode(0);
            } else {
                adapter.setDisplayMode(1);
            }
            notifyParentChanged(!attach);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProjectTabBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onSelectionChanged(Set<Design> selected) {
        if (multiSelectBar == null) {
            return;
        }
        multiSelectBar.setSelectedCount(adapter.getSelectedCount());
        multiSelectBar.toggleSelectAll(!adapter.isAllSelected());
    }
}
