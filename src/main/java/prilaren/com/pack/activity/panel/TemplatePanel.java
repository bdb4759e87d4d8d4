/*
 * Builds a template picker inside a parent ViewGroup, with a row of category tabs above one
 * horizontal list that holds every group's templates back to back in group order. Template groups
 * load asynchronously, and a selection or preload requested before they arrive is parked in
 * pendingProject or pendingScroll and replayed once the list is filled. Tapping a tab scrolls the
 * list to that group's first item, and scrolling or selecting in the list moves the tab highlight
 * using running per-group template counts. Thumbnails are fetched through the shared BitmapCache
 * for visible rows only, with the cache trimmed to a window around them. Picks reach the listener
 * directly, or after a confirmation dialog when the listener asks for one.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.adapter.tab.NormalTabAdapter;
import prilaren.com.pack.adapter.template.TemplateListAdapter;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.databinding.PanelTemplateMockupBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.preview.BitmapCache;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.utils.ScreenUtils;

public class TemplatePanel {

    /**
     * Callbacks to the host: panel visibility, the project to apply, a request to clear the host's
     * own selection, and whether switching needs confirmation.
     */
    public interface TemplatePanelListener {
        void onVisibilityChanged(boolean shown);
        void onProjectSelected(TemplateProject project);
        void resetSelection();
        boolean needsConfirm();
    }

    private Context context;
    private ViewGroup parent;
    private PanelTemplateMockupBinding binding;
    private View rootView;

    /**
     * Returned from the list adapter's canSelect, so false blocks template selection without
     * hiding the panel.
     */
    private boolean interactive = true;
    private boolean panelShown;
    /**
     * Set to true only after loadTemplates fills the list adapter on the main thread; before that,
     * selectProject and onPositionChanged defer their work.
     */
    private boolean dataLoaded = false;

    private NormalTabAdapter<TemplateGroup> tabAdapter;
    private TemplateListAdapter listAdapter;
    /**
     * Preload work queued before data exists; posted to the template list once loading finishes,
     * then cleared.
     */
    private Runnable pendingScroll;
    private TemplateProject pendingProject;
    private TemplatePanelListener listener;

    public TemplatePanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        // Inflated with attachToRoot false and added explicitly on the next line, so the panel
        // ends up as the parent's last child.
        this.binding = PanelTemplateMockupBinding.inflate(LayoutInflater.from(context), parent, false);
        this.rootView = binding.getRoot();
        parent.addView(rootView);
        // A click listener that does nothing makes the root clickable, so taps on empty panel
        // space are consumed instead of reaching views underneath.
        rootView.setOnClickListener(v -> {});

        initViews();
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isShown() {
        return panelShown;
    }

    public void setListener(TemplatePanelListener listener) {
        this.listener = listener;
    }

    public void show() {
        panelShown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
        // Animates the height from 0 to the fixed 135dp panel height.
        ViewAnimHelper.expand(rootView, 0, getPanelHeight());
    }

    public void hide() {
        panelShown = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        dismissAskDialog();
        ViewAnimHelper.collapseView(rootView, getPanelHeight(), 0);
        // Hiding drops every cached bitmap, and the full rebind lets rows stop showing thumbnails
        // that are no longer cached.
        BitmapCache.getInstance().clearAll();
        listAdapter.notifyDataSetChanged();
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(135.0F);
    }

    /**
     * Called before loading finishes, only the latest project is kept; loadTemplates later selects
     * its tab and the project itself.
     */
    public void selectProject(TemplateProject project) {
        if (!dataLoaded) {
            pendingProject = project;
            return;
        }
        pendingProject = null;
        if (listAdapter != null) {
            listAdapter.selectProject(project, true);
        }
    }

    private RepeatToastDialog toastDialog;
    private AskDialog askDialog;

    private void showSwitchConfirm(TemplateProject project) {
        EventTracker.sendEvent("编辑页面", "模板_确认弹窗_触发");

        // The dialog and its texts are built once, but its listener is replaced on every call so
        // the buttons act on the project passed in now.
        if (askDialog == null) {
            askDialog = new AskDialog(context);
            askDialog.setTips(context.getString(R.string.switch_template_dialog_tips));
            askDialog.setSureText(context.getString(R.string.Yes));
            askDialog.setCancelText(context.getString(R.string.Cancel));
        }
        askDialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                EventTracker.sendEvent("编辑页面", "模板_确认弹窗_确定");
                // The project is handed to the host only when updateDownloadState returns true;
                // the host's selection is reset on confirm in either case.
                if (project.updateDownloadState()) {
                    if (listener != null) {
                        listener.resetSelection();
                        listener.onProjectSelected(project);
                    }
                }
                if (listener != null) {
                    listener.resetSelection();
                }
                askDialog.dismiss();
            }

            @Override
            public void onCancel() {
                EventTracker.sendEvent("编辑页面", "模板_确认弹窗_取消");
                // Cancelling puts the list selection back on the previously chosen item.
                listAdapter.reselectLast(false);
                askDialog.dismiss();
            }
        });
        askDialog.show();
    }

    private void dismissAskDialog() {
        if (askDialog != null && askDialog.isShowing()) {
            askDialog.dismiss();
        }
    }


    /**
     * Matches the project's categoryName against group names and returns the first match; a null
     * project, null groups or no match all give tab 0.
     */
    private int findCategoryIndex(TemplateProject project) {
        List<TemplateGroup> groups = tabAdapter.getItems();
        if (groups == null) return 0;
        for (int i = 0; i < groups.size(); i++) {
            TemplateGroup g = groups.get(i);
            if (project != null && g.name.equals(project.categoryName)) return i;
        }
        return 0;
    }

    /**
     * Walks cumulative template counts: with group sizes 4, 3 and 5, position 5 passes 4 then
     * reaches 7 > 5 and gives group 1. A position at or beyond the total gives -1, and a negative
     * position gives 0 when any group exists.
     */
    private int findGroupIndexForPosition(int position) {
        List<TemplateGroup> groups = tabAdapter.getItems();
        if (groups == null) return -1;
        int currentCount = 0;
        for (int i = 0; i < groups.size(); i++) {
            currentCount += groups.get(i).templates.size();
            if (currentCount > position) {
                return i;
            }
        }
        return -1;
    }

    private void initViews() {
        // setupLists must run first, because loadTemplates and its callback use the adapters it
        // creates.
        setupLists();
        loadTemplates();
        bindListeners();
    }

    private void loadTemplates() {
        // The result is moved to the main thread, since it updates adapters and RecyclerViews.
        ConfigManager.getInstance().loadTemplateGroups(groups -> ThreadUtil.runOnMainThread(() -> {
            tabAdapter.setItems(groups);
            List<TemplateProject> all = new ArrayList<>();

            for (int i = 0; i < groups.size(); i++) {
                TemplateGroup group = groups.get(i);
                all.addAll(group.templates);
                // While flattening the groups, the tab row moves to the pending project's category
                // so the highlight matches once the list fills.
                if (pendingProject != null && group.name.equals(pendingProject.categoryName)) {
                    tabAdapter.setSelectedIndex(i);
                    binding.rvTabs.scrollToPosition(i);
                }
            }
            listAdapter.setTemplates(all);
            // Set after setTemplates and before the replay below, so a selectProject call arriving
            // from here on goes straight to the filled adapter.
            dataLoaded = true;

            if (pendingProject != null) {
                listAdapter.selectProject(pendingProject, true);
                pendingProject = null;
            }
            if (pendingScroll != null) {
                // Posted rather than run, so the preload reads visible positions after the new
                // items are laid out.
                binding.rvTemplates.post(pendingScroll);
                pendingScroll = null;
            }
        }));
    }

    private void bindListeners() {
        binding.tabBack.setOnClickListener(this::onClick);
    }

    private void loadProjectThumb(TemplateProject project, int position) {
        // ModelTemplate projects get no thumbnail request here.
        if (project.template instanceof ModelTemplate) return;

        // When the load completes, only that row is rebound, and only while the panel is shown.
        BitmapCache.getInstance().loadTemplate(project, result -> ThreadUtil.runOnMainThread(() -> {
            if (panelShown) {
                listAdapter.notifyItemChanged(position);
            }
        }));
    }

    private void setupLists() {
        // Tabs are labelled with each group's getLcName value.
        tabAdapter = new NormalTabAdapter<>(TemplateGroup::getLcName);
        tabAdapter.setOnTabSelectListener(new NormalTabAdapter.OnTabSelectListener<TemplateGroup>() {
            @Override
            public boolean canSelectTab(int position, TemplateGroup data) {
                return true;
            }

            @Override
            public void onTabSelected(int position, TemplateGroup group) {
                scrollToGroup(group);
            }
        });
        tabAdapter.setTabPadding(ScreenUtils.dpToPx(10.0F));

        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(context);
        tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTabs.setLayoutManager(tabLayoutManager);
        binding.rvTabs.setAdapter(tabAdapter);
        binding.rvTabs.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(15.0F), true));

        listAdapter = new TemplateListAdapter(context, new TemplateListAdapter.SelectionListener() {
            @Override
            public boolean canSelect() {
                return interactive;
            }

            @Override
            public void onTemplateSelected(TemplateProject project, int position) {
                // Check if confirm needed
                boolean needConfirm = listener != null && listener.needsConfirm();

                // Any confirmation left open from an earlier pick is closed before this pick
                // decides whether to open a new one.
                dismissAskDialog();

                if (needConfirm) {
                    showSwitchConfirm(project);
                } else {
                    // Without confirmation, the host gets the project only when
                    // updateDownloadState returns true.
                    if (project.updateDownloadState() && listener != null) {
                        listener.resetSelection();
                        listener.onProjectSelected(project);
                    }
                }

                // The tab highlight and both scroll positions follow the tapped item whether or
                // not confirmation is pending.
                int categoryIndex = findCategoryIndex(project);
                tabAdapter.setSelectedIndex(categoryIndex);

                ViewAnimHelper.scrollRecyclerToPosition(binding.rvTemplates, position, true);
                ViewAnimHelper.scrollRecyclerToPosition(binding.rvTabs, categoryIndex, true);
            }

            @Override
            public void onTemplateDownloaded(TemplateProject project, int position, boolean shouldApply) {
                // The thumbnail loads regardless, but applying the downloaded project is skipped
                // while the confirmation dialog is visible, leaving that choice to the dialog.
                loadProjectThumb(project, position);
                if (askDialog != null && askDialog.isShowing()) {
                    // Do nothing if ask dialog is showing
                } else {
                    if (listener != null && shouldApply) {
                        listener.resetSelection();
                        listener.onProjectSelected(project);
                    }
                }
            }

            @Override
            public void onPositionChanged(int newPosition) {
                ViewAnimHelper.scrollRecyclerToPosition(binding.rvTemplates, newPosition, true);
                // A -1 group index is passed to the tab adapter unchanged; only the tab scroll is
                // skipped for it.
                int groupIndex = findGroupIndexForPosition(newPosition);
                tabAdapter.setSelectedIndex(groupIndex);
                if (groupIndex != -1) {
                    ViewAnimHelper.scrollRecyclerToPosition(binding.rvTabs, groupIndex, true);
                }
                // Before data loads, the preload waits in pendingScroll; afterwards it runs 200ms
                // later, once the list scroll has begun.
                if (!dataLoaded) {
                    pendingScroll = () -> preloadRange(false);
                } else {
                    refreshDelayed(200, false);
                    pendingScroll = null;
                }
            }
        });

        LinearLayoutManager listLayoutManager = new LinearLayoutManager(context);
        listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTemplates.setLayoutManager(listLayoutManager);
        binding.rvTemplates.setAdapter(listAdapter);

        binding.rvTemplates.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The tab highlight follows the last fully visible template, so a group
                    // becomes current once one of its items is completely on screen.
                    int last = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    int groupIndex = findGroupIndexForPosition(last);
                    if (groupIndex != -1) {
                        tabAdapter.setSelectedIndex(groupIndex);
                        binding.rvTabs.scrollToPosition(groupIndex);
                    }
                }
                // Thumbnails load only when scrolling stops, not on every state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    preloadNearby();
                }
            }
        });
    }

    /**
     * The list position is the sum of sizes of groups before the one matched by identity: sizes 4,
     * 3 and 5 put the third group at position 7. A group not found leads to the total count.
     */
    private void scrollToGroup(TemplateGroup group) {
        List<TemplateGroup> groups = tabAdapter.getItems();
        if (groups == null) return;
        int position = 0;
        for (TemplateGroup g : groups) {
            if (g == group) break;
            position += g.templates.size();
        }
        ((LinearLayoutManager) binding.rvTemplates.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        refreshDelayed(200, true);
    }

    public void preloadNearby() {
        preloadRange(false);
    }

    /**
     * The cache keeps ids from three items before the first visible one to three after the last,
     * clamped to the list: with first 5, last 8 and 10 items, ids for positions 2 through 9 stay.
     * Queued loads are cancelled, then only visible rows are requested again.
     */
    public void preloadRange(boolean forceRefresh) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvTemplates.getLayoutManager();
        if (layoutManager == null) return;
        List<TemplateProject> list = listAdapter.getTemplates();
        if (list == null) return;

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int preloadStart = Math.max(0, first - 3);
        int preloadEnd = Math.min(last + 3, list.size() - 1);

        List<Integer> keepKeys = new ArrayList<>();
        for (int i = preloadStart; i <= preloadEnd; i++) {
            keepKeys.add(list.get(i).templateId);
        }
        BitmapCache.getInstance().retainOnly(keepKeys);
        BitmapCache.getInstance().cancelPending();

        if (forceRefresh) {
            listAdapter.notifyDataSetChanged();
        }
        // When nothing is laid out, first and last are both -1 and this loop does nothing.
        for (int i = Math.max(0, first); i <= last; i++) {
            TemplateProject project = list.get(i);
            loadProjectThumb(project, i);
        }
    }

    /**
     * The optional rebind happens now, while the preload is delayed so it reads visible positions
     * after the list settles.
     */
    public void refreshDelayed(long delay, boolean refresh) {
        if (refresh) {
            listAdapter.notifyDataSetChanged();
        }
        binding.rvTemplates.postDelayed(this::preloadNearby, delay);
    }

    public void notifyListChanged() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The cache is emptied even while hidden; visible rows are rebound when shown, and their
     * thumbnails are reloaded only when refresh is true.
     */
    public void refreshAll(boolean refresh) {
        BitmapCache.getInstance().clearAll();
        if (!panelShown) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.rvTemplates.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        List<TemplateProject> list = listAdapter.getTemplates();
        if (list == null) {
            return;
        }

        listAdapter.notifyDataSetChanged();
        if (refresh) {
            for (int position = Math.max(0, first); position <= last; position++) {
                TemplateProject project = list.get(position);
                loadProjectThumb(project, position);
            }
        }
    }

    /**
     * Only the back tab is handled, and it hides the panel.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tabBack) {
            hide();
        }
    }
}
