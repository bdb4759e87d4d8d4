/*
 * Shows a list of filters, each with thumbnail, name, VIP badge, download state and selection
 * mark, and decides which filter is applied. A tap applies a usable filter through
 * OnFilterSelectedListener, or starts a download for a failed one. That filter is applied once
 * finished if it is still selected, and the selection reverts to the last usable filter if the
 * download fails. selectedFilter decides the mark, selectedPosition tracks the row to redraw, and
 * previousFilter holds the fallback. Rows are refreshed with the "select" payload or a download
 * state; both go through bindPayload and skip reloading the thumbnail.
 */
package prilaren.com.pack.adapter.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadState;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private Context context;
    private List<Filter> filters;
    /**
     * Row that currently carries the mark. It starts at 0 and is the row given a partial redraw
     * when the selection moves.
     */
    private int selectedPosition;
    private Filter selectedFilter;
    /**
     * Filter to return to when a download started from a tap fails. It only takes over a selection
     * that was null or fully downloaded when replaced.
     */
    private Filter previousFilter;

    private OnFilterSelectedListener selectListener;

    public FilterListAdapter(Context context) {
        this.context = context;

        // Neither field starts as null: the none filter is both the initial selection and the
        // initial fallback.
        this.selectedFilter = Filter.getNoneFilter();
        this.previousFilter = Filter.getNoneFilter();
    }

    /**
     * Clamps position into the list: -1 from a failed indexOf becomes 0, and 12 in a 10-item list
     * becomes 9. With an empty list the clamp gives -1, get throws, and the catch returns with
     * nothing changed. Both the new row and the old row get the "select" payload before
     * selectedPosition moves on.
     */
    private void selectPosition(int position) {
        if (position < 0) position = 0;
        if (position >= filters.size()) position = filters.size() - 1;

        try
        {
            selectedFilter = filters.get(position);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        notifyItemChanged(position, "select");
        notifyItemChanged(selectedPosition, "select");

        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind. Any payload, whatever its value, goes to
        // bindPayload, which rereads the filter's own state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindPayload(position, payloads);
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_filter, parent, false);
        return new FilterViewHolder(itemView);
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnFilterSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Skips the redraw when the row is already marked; otherwise the position is clamped and
     * selected through selectPosition.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition == this.selectedPosition) {
            return;
        }

        selectPosition(selectedPosition);
    }

    /**
     * The identity check skips work when the same object is passed again. Null and the none filter
     * both select row 0. A filter not in the list gives index -1, which selectPosition turns into
     * row 0.
     */
    public void setSelectedFilter(Filter filter) {
        if (filter == selectedFilter) {
            return;
        }

        if (filter == null || filter.isNoneFilter()) {
            setSelectedPosition(0);
            return;
        }

        int index = filters.indexOf(filter);
        selectPosition(index);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView showImage;
        View selectView;
        View defaultView;
        ImageView vipView;
        ImageView downloadView;
        ImageView loadingView;
        TextView nameView;

        FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            showImage = itemView.findViewById(R.id.ivShow);
            selectView = itemView.findViewById(R.id.ivSelect);
            defaultView = itemView.findViewById(R.id.ivDefault);
            vipView = itemView.findViewById(R.id.ivVip);
            downloadView = itemView.findViewById(R.id.ivDownload);
            loadingView = itemView.findViewById(R.id.ivLoading);
            nameView = itemView.findViewById(R.id.tvName);
        }

        void bind(final int position) {
            final Filter filter = filters.get(position);
            if (filter == null) return ;

            // A null selectedFilter still marks the none row, so null and the none filter read the
            // same here.
            if (filter.equals(selectedFilter) || (filter.isNoneFilter() && selectedFilter == null)) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.INVISIBLE);
            }

            // The VIP badge shows only for filters that are not free when no VIP is held.
            if (filter.isFree() || BillingManager.hasAnyVip()) {
                vipView.setVisibility(View.INVISIBLE);
            } else {
                vipView.setVisibility(View.VISIBLE);
            }

            if (filter.isNoneFilter()) {
                defaultView.setVisibility(View.VISIBLE);
                showImage.setVisibility(View.INVISIBLE);
            } else {
                defaultView.setVisibility(View.INVISIBLE);
                showImage.setVisibility(View.VISIBLE);
                // Thumbnails given as asset URLs load through Glide directly; other paths go
                // through ImageLoader.
                if (AssetHelper.isAssetFileUrl(filter.getThumbnailPath())) {
                    Glide.with(context)
                            .load(filter.getThumbnailPath())
                            .into(showImage);
                } else {
                    ImageLoader
                            .loadImageForContext(context, filter.getThumbnailPath())
                            .into(showImage);
                }
            }

            nameView.setText(filter.name);

            // Both badges are cleared first because recycled rows keep the views of their last
            // filter. The none filter never shows either badge.
            downloadView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

            if (filter.downloadState != DownloadState.SUCCESS && !filter.isNoneFilter()) {
                if (filter.downloadState == DownloadState.ING) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.VISIBLE);
                }
            }

            itemView.setOnClickListener(v -> {
                // A tap on the row already marked with the same filter does nothing.
                if (selectedPosition == position && filter.equals(selectedFilter)) {
                    return;
                }

                // Only a null or downloaded selection becomes the fallback, so tapping several
                // undownloaded filters in turn keeps the last usable one.
                if (selectedFilter == null || selectedFilter.downloadState == DownloadState.SUCCESS) {
                    previousFilter = selectedFilter;
                }
                selectedFilter = filter;

                // The old row is redrawn with the "select" payload, while this row's mark is set
                // directly.
                notifyItemChanged(selectedPosition, "select");
                selectedPosition = position;
                selectView.setVisibility(View.VISIBLE);

                // 点击的是原图或者 滤镜处于可用状态 直接应用滤镜
                if (filter.isNoneFilter() || (filter.downloadState == DownloadState.SUCCESS && filter.updateDownloadState())) {
                    if (selectListener != null) {
                        selectListener.onFilterSelected(filter, position);
                    }
                    return;
                } else if (filter.downloadState == DownloadState.FAIL) {  // 下载失败 尝试重新下载
                    // A null fallback is replaced so that a failed download always has a filter to
                    // return to.
                    if (previousFilter == null) {
                        previousFilter = Filter.getNoneFilter();
                    }

                    // The callback is wrapped in ThreadUtil.runOnMainThread so that
                    // notifyItemChanged and the listener run on the main thread. The state is
                    // passed as the payload so that only this row's badges and mark refresh.
                    filter.download(state -> ThreadUtil.runOnMainThread(() -> {
                        notifyItemChanged(position, state);

                        if (state == DownloadState.SUCCESS) {
                            // 选中的不是当前滤镜 等待下载完成后不应用滤镜
                            if (!filter.equals(selectedFilter)) {
                                return;
                            }
                            // 滤镜是当前选中  下载成功后应用滤镜
                            if (selectListener != null) {
                                selectListener.onFilterSelected(filter, position);
                            }
                        } else if (state == DownloadState.FAIL) {
                            // 下载失败
                            if (filter.equals(selectedFilter)) {
                                // Going through setSelectedFilter moves the mark back; a none or
                                // null fallback lands on row 0.
                                setSelectedFilter(previousFilter);
                            }
                            ToastUtil.showRes(R.string.Network_connection_failed);
                        }
                    }));
                }
            });
        }

        /**
         * Refreshes just the download badges and the mark from the filter's current state, leaving
         * the thumbnail and name as they were bound.
         */
        void bindPayload(final int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) return;
            final Filter filter = filters.get(position);
            DownloadState state = filter.downloadState;

            downloadView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);

            if (state != DownloadState.SUCCESS && !filter.isNoneFilter()) {
                if (state == DownloadState.ING) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.VISIBLE);
                }
            }

            if (filter.equals(selectedFilter) || (filter.isNoneFilter() && selectedFilter == null)) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter, int position);
    }
}
