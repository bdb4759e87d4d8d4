/*
 * Shows template groups as rows of a vertical list, where each row holds a title, an "all" view
 * and a horizontal nested list of either logos or template projects. The adapter can also insert
 * one special row, a banner or a logo-picker view chosen by a cached "showBanner" flag, in place
 * of the selectedIndex-th ordinary group, which then moves down one position. It can also append a
 * footer as the last row. Group rows after the special row map back to group indices by
 * subtracting one. Payload updates and idle scrolling of a nested list both go through
 * refreshVisibleItems, which re-notifies the visible child items and releases the tracked preview
 * video once it leaves full view.
 */
package prilaren.com.pack.adapter.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.LogoListAdapter;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.TemplateGroup;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.data.PreviewVideoTracker;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.TemplateViewUtil;
import prilaren.com.pack.view.LogoTemplateView;
import prilaren.com.pack.view.TemplateBannerView;

public class TemplateGroupAdapter extends RecyclerView.Adapter<TemplateGroupAdapter.ViewHolder> {

    private Context context;
    private List<TemplateGroup> groups;
    /**
     * Optional last row; when set it adds one to the item count and is handed to
     * onCreateViewHolder as is, without view binding.
     */
    private View footerView;

    private ActionListener actionListener;
    /**
     * Holds the most recently created logo-picker view; onBindViewHolder configures this field
     * rather than the holder it is given.
     */
    private LogoTemplateView addLogoView;
    private String sourceName;
    public TemplateCategoryAdapter.TemplateCategoryListener templateListener;
    private ItemActionListener<Logo> logoCallback;
    public GroupClickListener groupClickListener;
    /**
     * Set by onCreateViewHolder for type 2, then resized and given a click handler in
     * onBindViewHolder.
     */
    private TemplateBannerView bannerView;

    /**
     * Counts only groups that are neither collect nor custom groups; -1 means there is no special
     * row.
     */
    private int selectedIndex = -1;

    public TemplateGroupAdapter(Context context, String sourceName, TemplateCategoryAdapter.TemplateCategoryListener listener) {
        this.sourceName = sourceName;
        this.context = context;
        this.templateListener = listener;
    }

    /**
     * Turns selectedIndex into an adapter position by walking the groups and counting only
     * ordinary ones. For groups [collect, A, B] and selectedIndex 1, A brings the count to 0 at
     * i=1 and B brings it to 1 at i=2, so 2 is returned and B shifts to position 3. When groups is
     * null, selectedIndex is negative or too few ordinary groups exist, selectedIndex itself is
     * returned.
     */
    private int findSelectedPosition(){
        if(groups == null || selectedIndex < 0) return selectedIndex;
        int index = -1;
        for(int i = 0; i < groups.size(); i++){
            TemplateGroup group = groups.get(i);
            if(!group.isCollectGroup() && !group.isCustomGroup()){
                index++;
            }
            if(index == selectedIndex){
                return i;
            }
        }
        return selectedIndex;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 0 inflates the row layout and binds its ids; footer, banner and logo views
        // lack those ids, so they are wrapped with bind false.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_templategroup, parent, false);
            return new ViewHolder(view, true, this);
        } else if (viewType == 1) {

            return new ViewHolder(footerView, false, this);
        } else if (viewType == 2) {

            // Each new banner or logo holder replaces the view stored in the adapter field.
            bannerView = new TemplateBannerView(context);
            return new ViewHolder(bannerView, false, this);
        } else {

            addLogoView = new LogoTemplateView(context);
            return new ViewHolder(addLogoView, false, this);
        }
    }

    public List<TemplateGroup> getGroups() {
        return groups;
    }

    /**
     * Null or empty lists are ignored, so the previous groups stay shown.
     */
    public void setGroups(List<TemplateGroup> groups) {
        if (groups != null && groups.size() > 0) {
            this.groups = groups;
            notifyDataSetChanged();
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /**
     * A change adds, moves or removes the special row and shifts the group rows, so the whole list
     * is refreshed.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Footer, special row and groups are summed; the special row counts whenever selectedIndex
        // is non-negative, even with no groups.
        return (footerView == null ? 0 : 1)
                + (selectedIndex >= 0 ? 1 : 0)
                + (groups == null ? 0 : groups.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is reported as the footer type when a footer is set.
        if (footerView != null && position == getItemCount() - 1) {
            return 1;
        } else if (position == findSelectedPosition()) {
            // The banner (type 2) is used unless the cached "showBanner" flag is false, in which
            // case the logo-picker view (type 3) is used; a missing flag counts as true.
            return MmkvManager.getInstance().getDefaultCache().getBoolean("showBanner", true) ? 2 : 3;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            return;
        }

        // The special views only forward events to actionListener, which is checked for null when
        // an event fires, so a listener set later still receives them.
        if (getItemViewType(position) == 3) {
            if(addLogoView != null){
                addLogoView.setListener(new LogoTemplateView.LogoListener() {
                    @Override
                    public void onReset() {
                        if(actionListener != null){
                            actionListener.onAddClick();
                        }
                    }

                    @Override
                    public void onLogoSelected(Logo logo) {
                        if(actionListener != null){
                            actionListener.onLogoClick(logo);
                        }
                    }
                });
            }
            return;
        }

        if(getItemViewType(position) == 2){
            if(bannerView != null){
                bannerView.resizeForWidth(ScreenUtils.getScreenWidth());
                bannerView.setClickListener(() -> {
                    if(actionListener != null){
                        actionListener.onBannerClick();
                    }
                });
            }
            return;
        }

        // Rows at or after the special row are one past their group. With the special row at 2,
        // position 3 binds group 2 and position 1 binds group 1.
        int realPosition = selectedIndex >= 0 && position >= findSelectedPosition() ? (position - 1) : position;
        holder.bind(realPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; any payload only refreshes the nested list's
        // visible items and keeps its adapter and scroll state.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            refreshVisibleItems(position, holder, payloads);
        }
    }

    /**
     * Runs only when the holder has a category adapter and a LinearLayoutManager. When position
     * equals the tracker's playing group and the playing template index lies outside the fully
     * visible range, the tracked video view is released.
     */
    public void refreshVisibleItems(int position, @NonNull ViewHolder holder, List<Object> payloads){
        RecyclerView.Adapter adapter = holder.categoryAdapter;
        RecyclerView rvTemplate = holder.rvTemplate;
        if(rvTemplate == null || adapter == null) return;
        LinearLayoutManager manager = (LinearLayoutManager) rvTemplate.getLayoutManager();
        if(manager == null) return;
        int firstPartialIndex = manager.findFirstVisibleItemPosition();
        int lastPartialIndex = manager.findLastVisibleItemPosition();

        int firstFullIndex = manager.findFirstCompletelyVisibleItemPosition();
        int lastFullIndex = manager.findLastCompletelyVisibleItemPosition();

        if(position == PreviewVideoTracker.homePlayingGroupIndex &&
                (firstFullIndex > PreviewVideoTracker.homePlayingTemplateIndex || PreviewVideoTracker.homePlayingTemplateIndex > lastFullIndex)){
            if(PreviewVideoTracker.getInstance().lastVideoView != null){
                PreviewVideoTracker.getInstance().lastVideoView.release();
            }
        }
        // A Boolean first payload refreshes every child that is at least partly visible with true.
        // Null payloads, as sent by the idle scroll listener, or a "NOTIFY_PAYLOAD" string send
        // true to the partly visible edges and position to the fully visible children. For partial
        // 2..6 and full 3..5 this gives (2,1,true), (3,3,position) and (6,1,true). Other payloads
        // change nothing.
        if(payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof Boolean){
            adapter.notifyItemRangeChanged(firstPartialIndex, lastPartialIndex - firstPartialIndex + 1, true);
        } else if(payloads == null || (!payloads.isEmpty() && payloads.get(0) instanceof String && "NOTIFY_PAYLOAD".equals(payloads.get(0)))){
            if(firstFullIndex > firstPartialIndex){
                adapter.notifyItemRangeChanged(firstPartialIndex, firstFullIndex - firstPartialIndex, true);
            }
            adapter.notifyItemRangeChanged(firstFullIndex, lastFullIndex - firstFullIndex + 1, position);
            if(lastFullIndex < lastPartialIndex){
                adapter.notifyItemRangeChanged(lastFullIndex+1, lastPartialIndex - lastFullIndex, true);
            }
        }
    }

    public void setLogoCallback(ItemActionListener<Logo> logoCallback) {
        this.logoCallback = logoCallback;
    }

    public void setGroupClickListener(GroupClickListener listener){
        groupClickListener = listener;
    }

    /**
     * Its fields are filled only for inflated group rows; in footer, banner and logo holders they
     * stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvCategory)
        TextView tvCategory;
        @BindView(R.id.rvTemplate)
        public RecyclerView rvTemplate;

        @BindView(R.id.tvNew)
        TextView tvNew;

        @BindView(R.id.allView)
        View allView;

        TemplateGroup group;
        /**
         * Gives bind access to the adapter's groups, context and listeners.
         */
        public TemplateGroupAdapter owner;

        public ViewHolder(@NonNull View itemView, boolean bind, TemplateGroupAdapter owner) {
            super(itemView);
            this.owner = owner;
            if(bind){
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * position is a group index, not an adapter position. The group is read before the view
         * type check, so the index must be within groups even for special holders.
         */
        public void bind(final int position) {
            TemplateGroup group = owner.groups.get(position);
            if (getItemViewType() == 1 || group == null || getItemViewType() == 2 || getItemViewType() == 3) {
                return;
            }

            this.group = group;

            hasLogos = group.logos != null && !group.logos.isEmpty();

            // Whenever bindGroupView invokes this callback, every row of the outer list is
            // rebound.
            TemplateViewUtil.bindGroupView(group, tvCategory, (isPay) -> {
                owner.notifyDataSetChanged();
            });

            // Collect and featured groups hide the "all" view; the others pass their group to
            // groupClickListener, which is checked at click time.
            if(TemplateGroup.getCollectTemplateGroupName().equals(group.name) || TemplateGroup.getFeaturedTemplateGroupName().equals(group.name)){
                allView.setVisibility(View.GONE);
            }else {
                allView.setVisibility(View.VISIBLE);
                allView.setOnClickListener(view -> {
                    if(owner.groupClickListener != null) {
                        owner.groupClickListener.onGroupClick(group);
                    }
                });
            }


            tvCategory.setText(group.getLcName());
            if (hasLogos) {
                // The screen width minus eight 5dp gaps is divided by 3.2, so 3.2 thumbnails span
                // the remaining width. On a 1080px screen with 5dp = 15px this gives (1080 − 120)
                // / 3.2 = 300px.
                int itemWidth = (int) ((ScreenUtils.getScreenWidth() - (5 + 3) * ScreenUtils.dpToPx(5)) / 3.2f);

                // A new nested adapter and layout manager are created on every bind, replacing
                // whatever the recycled holder showed before.
                logoAdapter = new LogoListAdapter(this.owner.context);
                logoAdapter.setThumbnailSize(itemWidth);
                logoAdapter.logoListener = owner.logoCallback;

                LinearLayoutManager manager = new LinearLayoutManager(this.owner.context);
                manager.setOrientation(RecyclerView.HORIZONTAL);

                rvTemplate.setAdapter(logoAdapter);
                rvTemplate.setLayoutManager(manager);

                logoAdapter.setLogos(group.logos);
            } else {
                // This adapter is the one refreshVisibleItems re-notifies; its subKey takes the
                // group name.
                categoryAdapter = new TemplateCategoryAdapter(this.owner.context,
                        this.owner.sourceName, this.owner.templateListener);

                LinearLayoutManager manager = new LinearLayoutManager(this.owner.context);
                manager.setOrientation(RecyclerView.HORIZONTAL);

                categoryAdapter.setProjects(group.templates);
                categoryAdapter.subKey = group.name;

                rvTemplate.setAdapter(categoryAdapter);
                rvTemplate.setLayoutManager(manager);
            }

            // The old listener is removed first, so a recycled holder stops refreshing for the
            // group it showed before and listeners do not pile up.
            if(scrollListener != null){
                rvTemplate.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // When the nested list stops scrolling, its visible items are refreshed with
                    // null payloads, using the group index captured at this bind.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE){
                        owner.refreshVisibleItems(position, ViewHolder.this, null);
                    }
                }
            };
            rvTemplate.addOnScrollListener(scrollListener);
        }

        /**
         * Returns true when the group is flagged animated or any non-null template is animated; a
         * hit is written back to the group so later calls return at once. A null group or an empty
         * template list yields false.
         */
        public boolean hasAnimation(){
            if(group == null){
                return false;
            }

            if(group.isAnimated){
                return true;
            }

            if(group.templates == null || group.templates.size() == 0){
                return false;
            }

            for (TemplateProject project : group.templates) {
                if(project == null) continue;
                if (project.isAnimated) {
                    group.isAnimated = true;
                    return true;
                }
            }

            return false;
        }

        /**
         * Assigned only by the template branch of bind and read by refreshVisibleItems.
         */
        public TemplateCategoryAdapter categoryAdapter;
        private LogoListAdapter logoAdapter;
        private RecyclerView.OnScrollListener scrollListener;

        /**
         * True after a bind that found a non-empty logo list.
         */
        public boolean hasLogos = false;

    }

    /**
     * Receives the group whose "all" view was tapped.
     */
    public interface GroupClickListener{
        void onGroupClick(TemplateGroup group);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives the special row's events: a logo choice and a reset from the logo-picker view, and
     * taps on the banner.
     */
    public interface ActionListener {
        void onLogoClick(Logo logo);
        void onBannerClick();
        void onAddClick();
    }

}
