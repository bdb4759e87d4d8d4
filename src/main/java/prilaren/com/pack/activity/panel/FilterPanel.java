/*
 * Shows filter groups and a flat filter list in two horizontal RecyclerViews and keeps the chosen
 * filter in step with a FilterHistory. The groups load asynchronously. The list is built as the
 * none filter followed by each group's filters, and setFilter waits for that load through
 * pendingApply before selecting. Picking a filter or setting its LUT percent records a history
 * entry and notifies the FilterListener. Undo, redo and errors come back through the history
 * callback and select a filter again. Analytics events are sent only in mode 2. Confirming a
 * filter that is not free needs a VIP; without one the VIP screen opens and the panel stays up.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.filters.FilterGroupAdapter;
import prilaren.com.pack.adapter.filters.FilterListAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.filters.FilterGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.PanelEditFilterBinding;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.history.filter.FilterChange;
import prilaren.com.pack.helper.history.filter.FilterHistory;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;

public class FilterPanel {

    /**
     * onFilterChanged fires for previews, picks and history steps alike.
     */
    public interface FilterListener {
        void onVisibilityChanged(boolean visible);
        void onHistoryChanged(boolean undo, boolean redo);
        void onConfirm(boolean ok);
        void onFilterChanged(Filter filter);
    }

    private Context context;
    private ViewGroup parent;

    private FilterHistory history;
    private FilterListener listener;
    private String sourceTag;
    private RepeatToastDialog toast;

    /**
     * Clone of the filter given to setFilter. It is the fallback when an error leaves history
     * empty.
     */
    private Filter originalFilter;
    /**
     * The filter last picked, applied or restored. setLutPercent and previewLutPercent change its
     * currLutPercent in place.
     */
    private Filter currentFilter;
    /**
     * Selection deferred by setFilter until the filter list has loaded. It sets itself back to
     * null after running.
     */
    private Runnable pendingApply;

    private boolean shown;

    private FilterListAdapter filterAdapter;

    private FilterGroupAdapter groupAdapter;

    private View root;

    private PanelEditFilterBinding binding;

    /**
     * Only the value 2 is checked, and it turns on the analytics events.
     */
    private int mode;

    public FilterPanel(Context context, ViewGroup parent, FilterHistory history, int mode) {
        this.context = context;
        this.parent = parent;
        this.history = history;
        this.mode = mode;

        this.binding = PanelEditFilterBinding.inflate(LayoutInflater.from(context), parent, false);
        this.root = binding.getRoot();
        parent.addView(root);
        root.setOnClickListener(v -> {
            // 不要透传事件了.
        });

        initialize();
    }

    /**
     * Scrolls the filter list so the first filter of the given group sits at the start. Groups are
     * matched by identity, not equals.
     */
    private void scrollToGroup(FilterGroup group) {
        if (groupAdapter.getGroups() == null) {
            return;
        }

        int position = 1;   // 因为none需要额外占用一个位置.
        // Adds the size of every earlier group. Example: with groups of 5 and 3 filters before the
        // target, position is 1 + 5 + 3 = 9. A group that is not in the list leaves position past
        // the last filter.
        for (FilterGroup fg : groupAdapter.getGroups()) {
            if (fg == group) {
                break;
            }
            position += fg.filters.size();
        }
        LinearLayoutManager lm = (LinearLayoutManager)binding.rvList.getLayoutManager();
        lm.scrollToPositionWithOffset(position, 0);
    }

    private void scrollToFilter(Filter filter) {
        if (filterAdapter.getFilters() == null) {
            return;
        }

        // indexOf uses Filter.equals. The resulting list index drives both the group selection and
        // the scroll of the group row.
        int index = filterAdapter.getFilters().indexOf(filter);
        ViewAnimHelper.scrollRecyclerToPosition(binding.rvList, index, true);
        groupAdapter.selectGroupForFilterPosition(index);
        ViewAnimHelper.scrollRecyclerToPosition(binding.rvGroups, groupAdapter.getSelectedIndex(), true);
    }

    private void showToast(String msg) {
        if (toast == null) {
            toast = new RepeatToastDialog(context);
        }
        toast.showMessage(msg);
    }

    /**
     * Only moves the selection and scrolls. It neither notifies the listener nor records history,
     * so callers that need either do it themselves.
     */
    private void applyFilter(Filter filter) {
        this.currentFilter = filter;
        this.filterAdapter.setSelectedFilter(filter);
        scrollToFilter(filter);
    }

    private void runIfUnlocked(Runnable action) {
        // currentFilter must not be null here. For a paid filter without a VIP, the action is
        // dropped and the VIP screen opens instead.
        if (currentFilter.isFree() || BillingManager.hasAnyVip()) {
            action.run();
        } else {
            if (mode == 2) {
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_滤镜_进入内购页", sourceTag));
            }
            VipActivity.launchWithFlag(context, true);
        }
    }

    private void initialize() {
        setupAdapters();
        bindListeners();
    }

    private void bindListeners() {
        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);

        groupAdapter.setGroupListener(this::scrollToGroup);
        filterAdapter.setSelectListener((f, p) -> {
            // Picks made while the panel is hidden are ignored.
            if (!isShowing()) {
                return;
            }

            if (mode == 2) {
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_滤镜_选择" + f.name, sourceTag));
            }

            // Picking resets the strength to the filter's default lutPercent before recording, so
            // picking a filter again drops any earlier slider change to it.
            f.currLutPercent = f.lutPercent;
            currentFilter = f;
            history.recordChange(f);
            if (listener != null) listener.onFilterChanged(f);
            // p is the adapter position of the tapped item.
            ViewAnimHelper.scrollRecyclerToPosition(binding.rvList, p, true);
        });

        binding.rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When the scroll state changes, the last fully visible filter decides which group
                // is highlighted.
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (!(lm instanceof LinearLayoutManager)) {
                    return;
                }

                int lastPos = ((LinearLayoutManager)lm).findLastCompletelyVisibleItemPosition();
                groupAdapter.selectGroupForFilterPosition(lastPos);
                binding.rvGroups.scrollToPosition(groupAdapter.getSelectedIndex());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        history.setListener(new Callback<FilterChange>() {
            @Override
            public void onResult(FilterChange change) {
                // The filter from history is cloned, so the listener and the panel do not share
                // the object held in the change.
                Filter f = change.filter.clone();
                if (listener != null) listener.onFilterChanged(f);
                applyFilter(f);
            }

            @Override
            public void onStatus(boolean undo, boolean redo) {
                if (listener != null) listener.onHistoryChanged(undo, redo);
            }

            @Override
            public void onError(FilterChange change) {
                // After a failed step the panel returns to the newest entry still in history, or
                // to the original filter when history is empty.
                FilterChange head = history.peek();
                Filter filter;
                if (head == null) {
                    filter = originalFilter.clone();
                } else {
                    filter = head.filter.clone();
                }
                if (listener != null) listener.onFilterChanged(filter);
                applyFilter(filter);
            }
        });
    }

    private void setupAdapters() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());

        groupAdapter = new FilterGroupAdapter();
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(context);
        groupLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvGroups.setAdapter(groupAdapter);
        binding.rvGroups.setLayoutManager(groupLayoutManager);
        binding.rvGroups.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(25.0F), true));
        // 防止rv刷新闪烁.
        ((DefaultItemAnimator) binding.rvGroups.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvGroups.getItemAnimator().setMoveDuration(0);

        filterAdapter = new FilterListAdapter(context);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(context);
        listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvList.setAdapter(filterAdapter);
        binding.rvList.setLayoutManager(listLayoutManager);
        // 防止rv刷新闪烁.
        ((DefaultItemAnimator) binding.rvList.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvList.getItemAnimator().setMoveDuration(0);

        // The load callback is moved onto the main thread before it touches the adapters.
        ConfigManager.getInstance().loadFilterGroups(sources -> ThreadUtil.runOnMainThread(() -> {
            groupAdapter.setGroups(sources);
            List<Filter> filters = new ArrayList<>();
            // The none filter sits at index 0, which is why scrollToGroup starts counting at 1.
            filters.add(Filter.getNoneFilter());
            for (FilterGroup group : sources) {
                filters.addAll(group.filters);
            }
            filterAdapter.setFilters(filters);
            // Applies a setFilter call that arrived before the load finished.
            if (pendingApply != null) {
                pendingApply.run();
            }
        }));
    }

    /**
     * Sets the strength and records it in history, unlike previewLutPercent, which only notifies.
     * With no current filter, nothing changes.
     */
    public void setLutPercent(float lutPercent) {
        Filter filter = currentFilter;
        if (filter == null) {
            return;
        }

        filter.currLutPercent = lutPercent;
        history.recordChange(filter);
        if (listener != null) listener.onFilterChanged(currentFilter);
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    public void clearHistory() {
        if (history != null) {
            history.clear();
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    public void setFilter(@Nullable Filter filter) {
        // A null filter means the none filter.
        if (filter == null) filter = Filter.getNoneFilter();
        originalFilter = filter.clone();
        Filter target = filter;
        pendingApply = () -> {
            applyFilter(target);
            pendingApply = null;
        };
        // If the list is already loaded, the selection runs at once; otherwise it waits for the
        // load callback.
        if (filterAdapter.getFilters() != null && !filterAdapter.getFilters().isEmpty()) {
            pendingApply.run();
        }
    }

    public void show() {
        shown = true;
        if (listener != null) {
            listener.onVisibilityChanged(true);
            // Both undo and redo are reported as available when the panel opens, before history
            // reports its own status.
            listener.onHistoryChanged(true, true);
        }
        // 175 dp, the same value that getPanelHeight returns and hide collapses from.
        ViewAnimHelper.expand(root, 0, ScreenUtils.dpToPx(175.0F));
    }

    public Filter getOriginalFilter() {
        return originalFilter;
    }

    public int getPanelHeight() {
        return ScreenUtils.dpToPx(175.0F);
    }

    public Filter getCurrentFilter() {
        return currentFilter;
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        if (toast != null) toast.dismiss();
        // History is cleared on every hide, so undo and redo do not reach edits from an earlier
        // opening.
        clearHistory();
        ViewAnimHelper.collapseView(root, ScreenUtils.dpToPx(175.0F), 0);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            if (mode == 2) {
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_滤镜_取消", sourceTag));
            }
            hide();
            if (listener != null) {
                listener.onConfirm(false);
            }
        } else if (id == R.id.ivDone) {
            if (mode == 2) {
                EventTracker.sendEvent("编辑页面", String.format("编二_%s_滤镜_确定", sourceTag));
                if (currentFilter != null) {
                    EventTracker.sendEvent("编辑页面", String.format("编二_%s_滤镜_确定" + currentFilter.name, sourceTag));
                }
            }
            // Hiding and onConfirm(true) run only when the current filter is free or a VIP is
            // active.
            runIfUnlocked(() -> {
                hide();
                if (listener != null) {
                    listener.onConfirm(true);
                }
            });
        }
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Rebinds every filter row.
     */
    public void refreshList() {
        filterAdapter.notifyDataSetChanged();
    }

    public void redo() {
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    /**
     * Changes the strength and notifies without recording history, so only setLutPercent calls
     * become undo steps.
     */
    public void previewLutPercent(float lutPercent) {
        Filter filter = currentFilter;
        if (filter == null) {
            return;
        }

        filter.currLutPercent = lutPercent;
        if (listener != null) listener.onFilterChanged(currentFilter);
    }

}
