/*
 * Lists every template group in a vertical RecyclerView, with one tab per group in a horizontal
 * strip, and keeps the tab selection and the scroll position in step in both directions. onCreate
 * registers with EventBus and loads the groups asynchronously, then the adapter is built before
 * the tabs, in group order, so tab i stands for group i. Picking a template downloads and unzips
 * it if needed and then opens the editor; a free logo opens the same way, while a paid logo goes
 * through a credits check, a PurchaseCreditsDialog or the VIP screen. Preview videos play one at a
 * time: onPreviewFinished hands off to playPreview, which moves the static indices in
 * PreviewVideoTracker to the next fully visible template or group.
 */
package prilaren.com.pack.activity.kinds;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.edit.EditActivity;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.template.TemplateKindsAdapter;
import prilaren.com.pack.adapter.template.TemplateProjectAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoDownloadHelper;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.CompareImageCache;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.databinding.ActivityTemplateKindsBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.event.TemplateChangeEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ValueRunnable;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateKindsActivity extends BaseActivity implements TemplateProjectAdapter.OnTemplateActionListener {
    private ActivityTemplateKindsBinding binding;
    /**
     * Static, and set to the simple class name in onCreate.
     */
    public static String activityTag;
    private LinearLayoutManager layoutManager;
    TemplateKindsAdapter adapter;
    private List<TextView> tabViews;
    private TextView selectedTab;
    private ProgressDialog progressDialog;
    private String category;
    private List<TemplateGroup> groups;
    /**
     * Set just before a scroll made by code, so the next onScrolled call is swallowed and does not
     * pick a tab from the scroll position.
     */
    private boolean ignoreNextScroll;
    /**
     * Holds the tab whose name matches the "category" extra until all tabs exist; loadCategories
     * runs it once and then clears it.
     */
    private ValueRunnable<View> pendingTabScroll;
    PurchaseCreditsDialog vipDialog;
    private RepeatToastDialog repeatToastDialog;
    /**
     * Set by the VIP screen's callback, and read and reset in onResume.
     */
    private boolean returnFromVip;
    /**
     * The last logo that was clicked; showLogoPreviewDialog reads it after a return from the VIP
     * screen.
     */
    private Logo pendingLogo;

    private void scrollToPosition(int position) {
        LinearLayoutManager lm = (LinearLayoutManager) binding.rvGroups.getLayoutManager();
        if (lm != null) {
            // An offset of 0 puts the top of the group at the top of the list.
            lm.scrollToPositionWithOffset(position, 0);
        }
    }

    private void scrollToTab(TextView tabView) {
        // Tabs are added in group order, so a tab's index in tabViews is also its group's adapter
        // position.
        int position = tabViews.indexOf(tabView);
        scrollToPosition(position);
    }

    private void showLogoPreviewDialog() {
        Logo logo = pendingLogo;
        if (logo == null) {
            return;
        }
        // Maps the quiet consume status to a dialog mode: 0 gives 2, 2 gives 3, 3 gives 1, and any
        // other status shows no dialog at all.
        UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, status -> ThreadUtil.runOnMainThread(() -> {
            int mode;
            if (status == 0) {
                mode = 2;
            } else if (status == 2) {
                mode = 3;
            } else if (status == 3) {
                mode = 1;
            } else {
                return;
            }
            vipDialog = new PurchaseCreditsDialog(this, mode, "logo");
            // The callback holds the category "logo" and this logo, so confirming the dialog acts
            // on the logo that was shown.
            vipDialog.setListener(new TemplateUnlockCallback(this, "logo", logo));
            vipDialog.addImage(logo.getPreviewPath());
            vipDialog.show();
        }));
    }

    private void showToast(String text) {
        // A single RepeatToastDialog is made lazily and reused for every message.
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(this);
        }
        repeatToastDialog.showMessage(text);
    }

    final void showUnlockSuccessDialog() {
        AskDialog dialog = new AskDialog(this);
        dialog.setTips(getString(R.string.credits_unlocked_logo_success));
        dialog.setSureText(getString(R.string.Get_it));
        dialog.show();
    }

    private void updateVisibleTemplates() {
        LinearLayoutManager lm = (LinearLayoutManager) binding.rvGroups.getLayoutManager();
        if (lm == null) {
            return;
        }
        // Both are adapter positions, so they can include the footer placeholder that comes after
        // the last group.
        int firstVisiblePosition = lm.findFirstVisibleItemPosition();
        int lastVisiblePosition = lm.findLastVisibleItemPosition();
        // -1 means nothing is laid out yet, for example before the groups have loaded.
        if (firstVisiblePosition == -1) {
            return;
        }
        int playingGroup = PreviewVideoTracker.playingGroupIndex;
        // Stop the running preview once its group has scrolled out of view
        if ((firstVisiblePosition > playingGroup || playingGroup > lastVisiblePosition)
                && PreviewVideoTracker.getInstance().currentVideoView != null) {
            PreviewVideoTracker.getInstance().currentVideoView.release();
        }

        // The shared list is cleared and refilled on each call instead of making a new one.
        visibleGroupNames.clear();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            // Skips positions outside groups, such as the footer: with 5 groups, position 5 is the
            // footer and adds no name.
            if (i >= 0 && i < groups.size()) {
                TemplateGroup g = groups.get(i);
                if (g != null) {
                    visibleGroupNames.add(g.name);
                }
            }
        }
        // Cached compare views stay only for the groups named in the visible list.
        CompareImageCache.getInstance().releaseViewsExcept(visibleGroupNames);

        // Passing true as a payload asks for a partial rebind of the visible range, not a full
        // rebind.
        adapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1, true);

        binding.getRoot().post(() -> {
            // Runs the same refresh again on a later main-thread message, using the range captured
            // now; the visible range may have changed by then.
            adapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1, true);
        });
    }

    private void openLogoDesign(Logo logo) {
        // The temporary design is made from the logo, and only the path of its info file goes to
        // DesignActivity.
        Design design = TempDesign.createByLogo(logo);

        Intent intent = new Intent(this, DesignActivity.class);
        intent.putExtra("designFromType", 0);
        intent.putExtra("designJsonPath", design.getInfoPath());
        intent.putExtra("activityType", 3);
        startActivity(intent);
    }

    private void openTemplateEdit(TemplateProject template) {
        // A new project is created from the template on every open, and only its id goes in the
        // intent.
        Project project = DataManager.getInstance().createProject(template);

        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("editFromType", 0);
        intent.putExtra("templateCategoryName", template.categoryName);
        intent.putExtra("templateName", template.name);
        intent.putExtra("projectId", project.id);
        startActivity(intent);
    }

    /**
     * 添加类别Tab
     */
    private void addCategoryTab(TemplateGroup group) {
        // Made lazily on the first tab; the onScrolled handler needs it to exist, because it reads
        // tabViews.size().
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }

        String name = group.getLcName();

        // Not attached at inflate time; the view is added to tabContainer below with a 30dp
        // height.
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_tab_category, binding.tabBar, false);
        TextView tvText = view.findViewById(R.id.tvText);
        ImageView ivNew = view.findViewById(R.id.ivNew);

        tvText.setText(name);
        tvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.sendEvent("全部展示页_点击" + group.name);
                selectTab(tvText);
                // Clicking a tab hides its "new" badge and stores that through setGroupNew, so the
                // badge stays hidden after this.
                if (ivNew.getVisibility() == View.VISIBLE) {
                    ivNew.setVisibility(View.GONE);
                    UnlockManager.getInstance().setGroupNew(group, false);
                }
                // Posted so the visibility refresh runs after the list has handled the scroll that
                // selectTab started.
                binding.rvGroups.post(TemplateKindsActivity.this::updateVisibleTemplates);
            }
        });
        // The badge shows only when the group has a new template and isGroupOutdated says so.
        if (group.isHaveNewTemplate() && UnlockManager.getInstance().isGroupOutdated(group)) {
            ivNew.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dpToPx(30));
        binding.tabContainer.addView(view, params);

        tabViews.add(tvText);

        // Compares the tab's display name with the category extra; if several tabs match, the last
        // one wins.
        if (name.equals(category)) {
            pendingTabScroll = new ValueRunnable<View>(tvText) {
                @Override
                public void onValue(View value) {
                    // Posted onto the tab container, so the selection runs after the main-thread
                    // work that is adding the tabs has finished.
                    binding.tabContainer.post(() -> selectTab(tvText));
                }
            };
        }
    }

    private void selectTabAt(int position) {
        // Changes only the tab strip, not the list; the position must be a valid tab index, which
        // onScrolled makes sure of by clamping.
        TextView tabView = tabViews.get(position);
        setSelectedTab(tabView);
    }

    private void setSelectedTab(TextView tab) {
        // Selecting the tab that is already selected does nothing, so a stream of scroll events
        // causes no repeated strip scrolling.
        if (selectedTab == tab) {
            return;
        }

        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        if (tab != null) {
            selectedTab = tab;
            tab.setSelected(true);
            // Scrolls the strip so that the selected tab can be seen.
            binding.tabContainer.scrollToChild(tab);
        }
    }

    private void selectTab(TextView tab) {
        // Must be set before the list scrolls, or onScrolled would replace this choice with one
        // worked out from the scroll position.
        ignoreNextScroll = true;
        setSelectedTab(tab);
        scrollToTab(tab);
    }

    private void downloadLogo(Logo logo) {
        progressDialog = new ProgressDialog(this);
        // A one-element array, so the lambdas can set and read a shared cancel flag.
        final boolean[] cancel = new boolean[1];
        progressDialog.setCancelListener(() -> {
            // Cancelling deletes the partly downloaded logo folder and marks the logo FAIL.
            FileUtils.deleteFile(logo.getFileDirPath());
            logo.downloadState = DownloadState.FAIL;
            cancel[0] = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();

        LogoDownloadHelper.downloadLogo(logo, state -> {
            // After a cancel, the callback only records the outcome: FAIL, unless the download
            // still finished with SUCCESS. Nothing is opened.
            if (cancel[0]) {
                logo.downloadState = DownloadState.FAIL;
                if (state == DownloadState.SUCCESS) {
                    logo.downloadState = DownloadState.SUCCESS;
                }
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                if (state == DownloadState.SUCCESS) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Opens the logo only if the activity is still alive and the user did not
                    // cancel while the callback was waiting.
                    if (!isFinishing() && !isDestroyed() && !cancel[0]) {
                        openLogo(logo);
                    }
                }
            });
        }, progressDialog);
        // The state is marked ING once the download has been started.
        logo.downloadState = DownloadState.ING;
    }

    private void downloadProject(TemplateProject template) {
        progressDialog = new ProgressDialog(this);

        final boolean[] cancel = new boolean[1];
        progressDialog.setCancelListener(() -> {
            template.downloadState = DownloadState.FAIL;
            cancel[0] = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        // Captured in a local, so these callbacks close this download's dialog even if a later
        // download replaces progressDialog.
        ProgressDialog downloadDialog = progressDialog;

        DownloadHelper.getInstance().download(template.name, template.getFileUrl(), template.getFileZipPath(), (fileName, curSize, totalSize, state) -> {
            // Once cancelled, every later callback only marks the template FAIL and returns.
            if (cancel[0]) {
                template.downloadState = DownloadState.FAIL;
                return;
            }

            if (state == DownloadState.SUCCESS) {
                ThreadUtil.runOnMainThread(() -> {
                    // Unzips on the main thread; only a successful unzip marks SUCCESS and opens
                    // the editor.
                    if (template.unZipFile()) {
                        template.downloadState = DownloadState.SUCCESS;
                        if (!cancel[0]) {
                            openTemplateEdit(template);
                        }
                    } else {
                        template.downloadState = DownloadState.FAIL;
                        if (!cancel[0]) {
                            showToast(getString(R.string.Network_connection_failed));
                        }
                    }
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                });
            } else if (state == DownloadState.FAIL) {
                // download failed.
                ThreadUtil.runOnMainThread(() -> {
                    template.downloadState = DownloadState.FAIL;
                    if (!cancel[0]) {
                        showToast(getString(R.string.Network_connection_failed));
                    }
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                });
            } else {
                ThreadUtil.runOnMainThread(() -> {
                    // Percentage done, for example 512 of 2048 gives 0.25 × 100 = 25.
                    int progress = (int) ((float) curSize / totalSize * 100);
                    downloadDialog.setProgress(progress);
                });
            }
        });

        template.downloadState = DownloadState.ING;
    }

    private void openLogo(Logo logo) {
        openLogoDesign(logo);
    }

    private void loadCategories() {
        // The category extra picks which tab gets selected once loading is done.
        category = getIntent().getStringExtra("category");

        ConfigManager.getInstance().loadAllTemplateGroups(loadedGroups -> {
            // With a null result nothing is set up, so the list and the tabs stay empty.
            if (loadedGroups == null) {
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                // Swallows the first onScrolled that follows setting up the list, before any tab
                // can be selected from it.
                ignoreNextScroll = true;
                groups = loadedGroups;
                setupRecyclerView(loadedGroups);
                // Tabs are added after the adapter and in the same order as the groups, so tab
                // index and group position match.
                for (TemplateGroup group : loadedGroups) {
                    addCategoryTab(group);
                }
                // Runs only after every tab exists, so the selected tab and its list position can
                // be found.
                if (pendingTabScroll != null) {
                    pendingTabScroll.run();
                    pendingTabScroll = null;
                }
            });
        });
    }

    private void setupRecyclerView(List<TemplateGroup> groups) {
        adapter = new TemplateKindsAdapter(this, TemplateKindsActivity.class.getSimpleName());
        adapter.setProjectListener(this);
        adapter.setLogoCallback(new ItemActionListener<Logo>() {
            @Override
            public void onItemClick(Logo item) {
                TemplateKindsActivity.this.onLogoClicked(item);
            }

            @Override
            public void onItemAction(Logo item) {

            }
        });
        adapter.setGroups(groups);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        binding.rvGroups.setAdapter(adapter);
        binding.rvGroups.setLayoutManager(layoutManager);

        // The first visibility refresh is delayed by 500 ms, giving the list time to lay itself
        // out.
        binding.rvGroups.postDelayed(this::updateVisibleTemplates, 500);

        binding.tvAccess.setText(R.string.access_to_all_templates);
        // The "access all templates" banner shows only to users with no VIP.
        if (!BillingManager.hasAnyVip()) {
            binding.tvAccess.setVisibility(View.VISIBLE);
        }

        // A 100dp footer after the last group, at position groups.size(), gives the last group
        // room to scroll higher.
        View placeholder = new View(this);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(100)));
        adapter.setFooterView(placeholder);

        binding.rvGroups.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Refreshes the visible groups only when scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateVisibleTemplates();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (ignoreNextScroll) {
                    ignoreNextScroll = false;
                    return;
                }

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The footer after the last group has no tab, so the last group stands for it.
                int lastVisibleItemPosition = Math.min(layoutManager.findLastVisibleItemPosition(), tabViews.size() - 1);
                // Only one group is visible, so it gets the tab.
                if (firstVisibleItemPosition == lastVisibleItemPosition) {
                    selectTabAt(firstVisibleItemPosition);
                } else {
                    // Select the last visible group once its top passes the middle, else the one before it
                    int pos = firstVisibleItemPosition;
                    // After these steps pos is always lastVisible - 1. For example, with groups 2
                    // to 4 visible, pos is 3, and it becomes 4 if the top of group 4 is above half
                    // the list height.
                    if (pos != lastVisibleItemPosition - 1) {
                        pos = lastVisibleItemPosition - 1;
                    }
                    View lastView = layoutManager.findViewByPosition(lastVisibleItemPosition);
                    if (lastView != null && lastView.getTop() < binding.rvGroups.getHeight() / 2) {
                        pos = lastVisibleItemPosition;
                    }
                    selectTabAt(pos);
                }
            }
        });
    }

    /**
     * Counts how many times playPreview calls itself in one chain; onPreviewFinished resets it,
     * and the 31st call stops the chain.
     */
    private int previewHops = 0;

    // Moves preview playback to the next fully visible template, wrapping to the next animated group
    private void playPreview(String sourceId, String cacheKeyPrefix, boolean atEnd) {
        if (++previewHops > 30) {
            return;
        }

        LinearLayoutManager lm = (LinearLayoutManager) binding.rvGroups.getLayoutManager();
        if (lm == null) {
            return;
        }
        // Only groups that are fully visible count; if none is, the range becomes just group 0.
        int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == -1) {
            firstVisibleItemPosition = lastVisibleItemPosition = 0;
        }

        // The group comes from the static playingGroupIndex; if that group is not laid out, the
        // chain stops.
        View itemView = lm.findViewByPosition(PreviewVideoTracker.playingGroupIndex);
        if (itemView == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = binding.rvGroups.findContainingViewHolder(itemView);
        if (!(viewHolder instanceof TemplateKindsAdapter.ViewHolder)) {
            return;
        }
        TemplateKindsAdapter.ViewHolder holder = (TemplateKindsAdapter.ViewHolder) viewHolder;
        // A group that is not animated is skipped, and the index wraps to the first fully visible
        // group. For example, with groups 1 to 3 visible, a playing group 3 moves to 4, which is
        // past 3, so it becomes 1.
        if (!holder.animated) {
            ++PreviewVideoTracker.playingGroupIndex;
            if (PreviewVideoTracker.playingGroupIndex > lastVisibleItemPosition) {
                PreviewVideoTracker.playingGroupIndex = firstVisibleItemPosition;
            }
            playPreview(sourceId, cacheKeyPrefix, false);
            return;
        }

        RecyclerView rvTemplate = holder.rvTemplate;
        if (rvTemplate == null) {
            return;
        }
        if (!(rvTemplate.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            return;
        }
        StaggeredGridLayoutManager templateLayoutManager = (StaggeredGridLayoutManager) rvTemplate.getLayoutManager();

        // The two-element buffers get one position per span. min and max give the range across
        // both columns, and 0 replaces -1. For example, first [4,5] and last [9,8] give 4 to 9.
        templateLayoutManager.findFirstVisibleItemPositions(firstVisibleBuf);
        templateLayoutManager.findLastVisibleItemPositions(lastVisibleBuf);
        int firstTemplatePosition = Math.min(firstVisibleBuf[0], firstVisibleBuf[1]);
        firstTemplatePosition = Math.max(firstTemplatePosition, 0);
        int lastTemplatePosition = Math.max(lastVisibleBuf[0], lastVisibleBuf[1]);
        lastTemplatePosition = Math.max(lastTemplatePosition, 0);
        int[] fullyVisibleRange = adapter.findFullyVisibleRange(templateLayoutManager, firstTemplatePosition, lastTemplatePosition);
        // An empty result means no template in this group is fully visible, so playback stops.
        if (fullyVisibleRange.length == 0) {
            return;
        }
        // The last preview ended on the last fully visible template, so playback moves to the next
        // visible group (or wraps to the first) and starts again from rowStartIndex.
        if (atEnd && PreviewVideoTracker.playingTemplateIndex == fullyVisibleRange[1]) {
            if (PreviewVideoTracker.playingGroupIndex == lastVisibleItemPosition) {
                PreviewVideoTracker.playingGroupIndex = firstVisibleItemPosition;
            } else {
                ++PreviewVideoTracker.playingGroupIndex;
            }
            PreviewVideoTracker.playingTemplateIndex = PreviewVideoTracker.rowStartIndex;
            playPreview(sourceId, cacheKeyPrefix, false);
        } else {
            // rowStartIndex marks a group where nothing has played yet: playback starts at the
            // first fully visible template, and otherwise moves to the next index.
            if (PreviewVideoTracker.playingTemplateIndex == PreviewVideoTracker.rowStartIndex) {
                PreviewVideoTracker.playingTemplateIndex = fullyVisibleRange[0];
            } else {
                ++PreviewVideoTracker.playingTemplateIndex;
            }

            View child = templateLayoutManager.findViewByPosition(PreviewVideoTracker.playingTemplateIndex);
            if (child == null) {
                return;
            }
            RecyclerView.ViewHolder templateViewHolder = rvTemplate.findContainingViewHolder(child);
            if (!(templateViewHolder instanceof TemplateProjectAdapter.ViewHolder)) {
                return;
            }
            TemplateProjectAdapter.ViewHolder templateHolder = (TemplateProjectAdapter.ViewHolder) templateViewHolder;

            if (templateHolder.vvPreview != null) {
                // Tracked so that onStop and updateVisibleTemplates can release it later;
                // setPreviewProject starts this template's preview.
                PreviewVideoTracker.getInstance().currentVideoView = templateHolder.vvPreview;
                templateHolder.vvPreview.setPreviewProject(templateHolder.project, sourceId, cacheKeyPrefix);
            }
        }
    }

    private void onLogoClicked(Logo logo) {
        pendingLogo = logo;
        int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // A paid logo with zero credits goes straight to the VIP screen. Otherwise a quiet consume
        // check runs first: status 2 or 3 also opens the VIP screen, and any other status shows
        // the preview dialog.
        if (!logo.isFree()) {
            if (credits == 0) {
                VipActivity.launchWithCallback(this, true, result -> {
                    // A true result makes onResume show the preview dialog, but only if the user
                    // still has no VIP and has some credits.
                    returnFromVip = result;
                });
            } else {
                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, status -> ThreadUtil.runOnMainThread(() -> {
                    // The callback can arrive after the activity has closed, so it checks first
                    // and then does nothing.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    if (status == 2 || status == 3) {
                        VipActivity.launchWithCallback(this, true, result -> {
                            returnFromVip = result;
                        });
                    } else {
                        showLogoPreviewDialog();
                    }
                }));
            }
        } else {
            // Free logos skip credits entirely: the download state is refreshed, then the logo is
            // downloaded first if it is not already there.
            logo.updateDownloadState();
            if (logo.downloadState != DownloadState.SUCCESS) {
                downloadLogo(logo);
            } else {
                openLogo(logo);
            }
        }
    }

    @Override
    public void onCollectToggled(TemplateProjectAdapter adapter, TemplateProject project) {
        // Branches on project.isCollect: true collects the template and false uncollects it, and a
        // TemplateChangeEvent of type 3 is posted in both cases.
        if (project.isCollect) {
            EventTracker.sendCategoryEvent("模板", project.categoryName + "_" + project.name + "_外面_收藏");
            DataManager.getInstance().collectTemplate(project);
        } else {
            EventTracker.sendCategoryEvent("模板", project.categoryName + "_" + project.name + "_外面_取消收藏");
            DataManager.getInstance().uncollectTemplate(project);
        }
        EventBus.getDefault().post(new TemplateChangeEvent(project, 3));
    }

    @Override
    public void onItemSelected(TemplateProjectAdapter adapter, TemplateProject project) {
        // The download state is refreshed before the check, so a template already on disk opens
        // straight away.
        project.updateDownloadState();
        if (project.downloadState != DownloadState.SUCCESS) {
            downloadProject(project);
        } else {
            openTemplateEdit(project);
        }
    }

    @Override
    public void onPreviewFinished(String sourceId, String cacheKeyPrefix) {
        LinearLayoutManager lm = (LinearLayoutManager) binding.rvGroups.getLayoutManager();
        if (lm == null) {
            return;
        }

        boolean success = false;
        // Checks the fully visible groups for an animated one; only then is the hop counter reset
        // and the chain moved on, otherwise playback stops here.
        int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
        if (firstVisibleItemPosition == -1) {
            firstVisibleItemPosition = lastVisibleItemPosition = 0;
        }
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            View itemView = lm.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }
            RecyclerView.ViewHolder viewHolder = binding.rvGroups.findContainingViewHolder(itemView);
            if (!(viewHolder instanceof TemplateKindsAdapter.ViewHolder)) {
                continue;
            }
            TemplateKindsAdapter.ViewHolder holder = (TemplateKindsAdapter.ViewHolder) viewHolder;
            if (holder.animated) {
                success = true;
                break;
            }
        }
        if (success) {
            previewHops = 0;
            // atEnd is true, so playPreview can move on to the next group when the template that
            // just finished was the last fully visible one.
            playPreview(sourceId, cacheKeyPrefix, true);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // Handles the back button and the "access all templates" banner.
        if (id == R.id.ivBack) {
            EventTracker.sendEvent("全部展示页_退出");
            finish();
        } else if (id == R.id.tvAccess) {
            EventTracker.sendEvent("内购页_进入_解锁全部模板按钮");
            VipActivity.launch(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityTemplateKindsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Registered before loading starts, so purchase and unlock events are received while the
        // groups are loading.
        EventBus.getDefault().register(this);

        activityTag = TemplateKindsActivity.class.getSimpleName();

        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is closed before the activity goes away.
        if (repeatToastDialog != null && repeatToastDialog.isShowing()) {
            repeatToastDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        // Clears the shared image cache and the static preview state, so the next screen that uses
        // them starts fresh.
        CompareImageCache.getInstance().clearAll();
        PreviewVideoTracker.getInstance().reset();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Once any VIP is owned, the list is redrawn and the banner is hidden.
        if (BillingManager.hasAnyVip()) {
            adapter.notifyDataSetChanged();
            binding.tvAccess.setVisibility(View.GONE);
        }
        // The success dialog is shown only for credit SKUs and only while this activity is on top;
        // if the logo dialog is still open, it then switches to mode 2, the mode used when credits
        // are enough.
        if (BillingManager.isCreditSku(event.getSku()) && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), args -> {
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.setMode(2);
                    vipDialog.reportPurchaseSuccess();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockEvent(UnlockEvent event) {
        // Only unlock events with skuType 2 refresh the list.
        if (event.skuType == 2) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVisibleTemplates();

        int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // returnFromVip acts once: it shows the logo dialog only if the user still has no VIP and
        // has some credits, and it is cleared either way.
        if (returnFromVip && !BillingManager.hasAnyVip() && credits != 0) {
            showLogoPreviewDialog();
        }
        returnFromVip = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the playing preview while the activity cannot be seen.
        if (PreviewVideoTracker.getInstance().currentVideoView != null) {
            PreviewVideoTracker.getInstance().currentVideoView.release();
        }
    }

    /**
     * Reused by updateVisibleTemplates on every refresh.
     */
    List<String> visibleGroupNames = new ArrayList<>();
    /**
     * Two-slot buffers for the per-span results of the staggered grid in playPreview.
     */
    int[] firstVisibleBuf = new int[2];
    int[] lastVisibleBuf = new int[2];
}
