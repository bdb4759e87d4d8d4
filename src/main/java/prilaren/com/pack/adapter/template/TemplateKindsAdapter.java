/*
 * Lists template groups vertically, with an optional footer after them, and each row shows a title
 * and a two-column nested list of logos or template projects. Adapter positions equal group
 * indices. A payload update on a row calls notifyVisibleItems, which measures where the nested
 * staggered grid's laid-out children sit on screen. It sends false to children out of view, true
 * to those partly visible and the row position to those fully visible. It also releases the
 * tracked preview video when its template is no longer fully visible.
 */
package prilaren.com.pack.adapter.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.LogoListAdapter;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.utils.ScreenUtils;

public class TemplateKindsAdapter extends RecyclerView.Adapter<TemplateKindsAdapter.ViewHolder> {

    private Context context;
    private List<TemplateGroup> groups;
    private View footerView;

    private String sourceName;
    private TemplateProjectAdapter.OnTemplateActionListener projectListener;
    private ItemActionListener<Logo> logoCallback;
    /**
     * Width of each project cell: the screen width minus 12dp, halved for two columns. On a 1080px
     * screen with 12dp = 36px this is 522px.
     */
    private int itemWidth;

    public TemplateKindsAdapter(Context context, String sourceName) {
        this.sourceName = sourceName;
        this.context = context;
        itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(2 * 6)) / 2;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_template_kinds, parent, false);
            return new ViewHolder(view, true);
        } else {
            return new ViewHolder(footerView, false);
        }
    }

    public void setGroups(List<TemplateGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The footer is stored before notifying, so getItemCount already includes it and the
        // insertion lands at the last position.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return (footerView == null ? 0 : 1) + (groups == null ? 0 : groups.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last group is the footer row.
        if (groups == null || position >= groups.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            return;
        }

        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload list skips the full bind, which keeps the nested adapter and layout,
        // and only refreshes the visible children.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            notifyVisibleItems(holder, position);
        }
    }

    /**
     * Buffers reused across calls for the per-span first and last visible positions; their length
     * of 2 matches the two spans set in bind.
     */
    int[] firstVisibleIndices = new int[2];
    int[] lastVisibleIndices = new int[2];

    // Refreshes the visible child items; fully visible ones receive the group position as payload
    public void notifyVisibleItems(@NonNull ViewHolder holder, int position){
        RecyclerView.Adapter adapter = holder.projectAdapter;
        RecyclerView rvTemplate = holder.rvTemplate;
        // Only project rows have projectAdapter set; logo rows use a GridLayoutManager and stop at
        // the type check below.
        if(rvTemplate == null || adapter == null) return;

        RecyclerView.LayoutManager layoutManager = rvTemplate.getLayoutManager();
        if(!(layoutManager instanceof StaggeredGridLayoutManager)){
            return;
        }

        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
        manager.findFirstVisibleItemPositions(firstVisibleIndices);
        manager.findLastVisibleItemPositions(lastVisibleIndices);

        int fp1 = firstVisibleIndices[0];
        int fp2 = firstVisibleIndices[1];
        int lp1 = lastVisibleIndices[0];
        int lp2 = lastVisibleIndices[1];

        // The laid-out range spans both columns; -1 from an empty span is clamped to 0.
        int firstPartialIndex = Math.min(fp1, fp2);
        int lastPartialIndex = Math.max(lp1, lp2);

        firstPartialIndex = Math.max(firstPartialIndex, 0);
        lastPartialIndex = Math.max(lastPartialIndex, 0);

        int[] partial = findPartiallyVisibleRange(manager, firstPartialIndex, lastPartialIndex);
        int[] full = findFullyVisibleRange(manager, firstPartialIndex, lastPartialIndex);

        // Within the laid-out range, children outside the partial range get false and those inside
        // it get true. For laid-out 0..9 and partial 2..7 this gives (0,2,false), (8,2,false) and
        // (2,6,true).
        if(partial.length != 0){
            if(partial[0] > firstPartialIndex){
                adapter.notifyItemRangeChanged(firstPartialIndex, partial[0]-firstPartialIndex, false);
            }
            if(partial[1] < lastPartialIndex){
                adapter.notifyItemRangeChanged(partial[1]+1, lastPartialIndex-partial[1], false);
            }
            adapter.notifyItemRangeChanged(partial[0], partial[1]-partial[0]+1, true);
        }

        if(full.length != 0){
            // When this row is the tracker's playing group and its playing template lies outside
            // the fully visible range, the tracked video view is released.
            if(position == PreviewVideoTracker.playingGroupIndex &&
                    (full[0] > PreviewVideoTracker.playingTemplateIndex || PreviewVideoTracker.playingTemplateIndex > full[1])){
                if(PreviewVideoTracker.getInstance().currentVideoView != null){
                    PreviewVideoTracker.getInstance().currentVideoView.release();
                }
            }
            // The same split is done for the full range, with position as the payload. For full
            // 3..6 this gives (0,3,false), (7,3,false) and (3,4,position), so a child can receive
            // several payloads in one pass.
            if(full[0] > firstPartialIndex){
                adapter.notifyItemRangeChanged(firstPartialIndex, full[0]-firstPartialIndex, false);
            }
            if(full[1] < lastPartialIndex){
                adapter.notifyItemRangeChanged(full[1]+1, lastPartialIndex-full[1], false);
            }
            adapter.notifyItemRangeChanged(full[0], full[1]-full[0]+1, position);
        }
    }

    /**
     * Scans the laid-out positions and skips those without a view. Returns the first and last
     * position whose view overlaps the band from 100dp down to the screen height, or an empty
     * array if none does. Children between the two are included even if they fail the test.
     */
    private int[] findPartiallyVisibleRange(StaggeredGridLayoutManager manager, int startIndex, int endIndex) {
        if (manager == null) return new int[]{};

        int[] loc = new int[2];
        int partialStart = -1;
        int partialEnd = -1;

        for (int i = startIndex; i <= endIndex; i++) {
            View view = manager.findViewByPosition(i);
            if (view == null) continue;

            view.getLocationOnScreen(loc);
            int top = loc[1] + ScreenUtils.getStatusBarHeight();
            int bottom = top + view.getHeight();

            if (bottom >= ScreenUtils.dpToPx(100) && top < ScreenUtils.getScreenHeight()) {
                if (partialStart == -1) partialStart = i;
                partialEnd = i;
            }
        }

        if(partialStart == -1 || partialEnd == -1){
            return new int[]{};
        }

        return new int[]{partialStart, partialEnd};
    }

    /**
     * Same scan as findPartiallyVisibleRange, except that the view must lie wholly inside the
     * band.
     */
    public int[] findFullyVisibleRange(StaggeredGridLayoutManager manager, int startIndex, int endIndex) {
        if(manager == null){
            return new int[]{};
        }

        int[] loc = new int[2];
        int fullStart = -1;
        int fullEnd = -1;

        for (int i = startIndex; i <= endIndex; i++) {
            View view = manager.findViewByPosition(i);
            if (view == null) continue;

            view.getLocationOnScreen(loc);
            int top = loc[1] + ScreenUtils.getStatusBarHeight();
            int bottom = top + view.getHeight();

            if (top >= ScreenUtils.dpToPx(100) && bottom < ScreenUtils.getScreenHeight()) {
                if (fullStart == -1) fullStart = i;
                fullEnd = i;
            }
        }

        if(fullStart == -1 || fullEnd == -1){
            return new int[]{};
        }

        return new int[]{fullStart, fullEnd};
    }

    /**
     * An inner class, so bind reads the adapter's groups, context, item width and listeners
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvCategory)
        TextView tvCategory;
        @BindView(R.id.rvTemplate)
        public RecyclerView rvTemplate;

        public boolean animated = false;
        public boolean hasLogos = false;

        public ViewHolder(View itemView, boolean bind) {
            super(itemView);
            if(bind){
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Logo groups get a two-column grid. Template groups get a two-span vertical staggered
         * grid whose project adapter uses the group name as cache key prefix and the shared item
         * width.
         */
        public void bind(final int position) {
            TemplateGroup group = groups.get(position);
            tvCategory.setText(group.getLcName());
            animated = group.isAnimated;

            hasLogos = group.logos != null && !group.logos.isEmpty();
            if (hasLogos) {
                logoAdapter = new LogoListAdapter(context);
                logoAdapter.setLogos(group.logos);
                logoAdapter.logoListener = logoCallback;

                GridLayoutManager manager = new GridLayoutManager(context, 2);

                rvTemplate.setAdapter(logoAdapter);
                rvTemplate.setLayoutManager(manager);
            } else {
                projectAdapter = new TemplateProjectAdapter(context, sourceName, projectListener, 1);
                projectAdapter.setProjects(group.templates);
                projectAdapter.setCacheKeyPrefix(group.name);
                projectAdapter.setItemWidth(itemWidth);

                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

                rvTemplate.setAdapter(projectAdapter);
                rvTemplate.setLayoutManager(manager);
            }
        }

        private TemplateProjectAdapter projectAdapter;
        private LogoListAdapter logoAdapter;
    }

    public void setLogoCallback(ItemActionListener<Logo> logoCallback) {
        this.logoCallback = logoCallback;
    }

    public void setProjectListener(TemplateProjectAdapter.OnTemplateActionListener listener) {
        this.projectListener = listener;
    }

}
