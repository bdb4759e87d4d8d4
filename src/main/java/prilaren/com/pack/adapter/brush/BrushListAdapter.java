/*
 * Shows brush thumbnails for picking a brush, marking the selected one, paid brushes and download
 * progress. Selection lives in selectedBrush and selectedIndex and changes through applySelection,
 * which refreshes the old and new rows with a payload. Payload updates go to bindPartial, which
 * redraws only the download icons and selection mark; a full bind also loads the thumbnail and
 * sets the click handler. A tap either selects a ready brush or starts a download for a failed
 * one, and the listener must approve through shouldSelectBrush before any selection.
 */
package prilaren.com.pack.adapter.brush;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.AssetHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadState;

public class BrushListAdapter extends RecyclerView.Adapter<BrushListAdapter.BrushViewHolder> {
    private Context context;
    private OnBrushSelectListener listener;
    private List<Brush> brushes;
    /**
     * Compared with equals in bind, so it decides which row shows the selection mark.
     */
    private Brush selectedBrush;
    /**
     * Row last marked as selected; applySelection uses it to refresh that row.
     */
    private int selectedIndex = 0;

    public BrushListAdapter(Context context) {
        this.context = context;
    }

    private void applySelection(int position){
        // Clamps out-of-range positions to the ends, so -1 from an indexOf miss becomes 0. With an
        // empty list the clamp gives -1, get throws, and the method returns with the selection
        // unchanged.
        if (position < 0){
            position = 0;
        }else if(position >= brushes.size()){
            position = brushes.size()-1;
        }

        Brush brush ;
        try {
             brush = brushes.get(position);
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        selectedBrush = brush;

        // Both rows are notified before selectedIndex is updated, so the old index still names the
        // previous row; the payload sends both to bindPartial.
        notifyItemChanged(position,"select");
        notifyItemChanged(selectedIndex,"select");

        selectedIndex = position;
    }

    @Override
    public int getItemCount() {
        return brushes == null ? 0 : brushes.size();
    }

    public List<Brush> getBrushes() {
        return brushes;
    }

    @Override
    public void onBindViewHolder(@NonNull BrushViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BrushViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind; any payload, the select string or a DownloadState,
        // takes the partial path.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.bindPartial(position, payloads);
        }
    }

    @NonNull
    @Override
    public BrushViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_filter, parent,false);
        return new BrushViewHolder(v);
    }

    public void setBrushes(List<Brush> brushes) {
        this.brushes = brushes;
        notifyDataSetChanged();
    }

    public void setListener(OnBrushSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index){
        if(index == selectedIndex){
            return;
        }
        applySelection(index);
    }

    public void setSelectedBrush(Brush brush) {
        // Compared by reference; null resets to the first brush, and a brush missing from the list
        // ends up on the first row through applySelection.
        if (brush == selectedBrush) {
            return;
        }
        if (brush == null) {
            setSelectedIndex(0);
            return;
        }
        applySelection(brushes.indexOf(brush));
    }

    class BrushViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        View selectedMark;
        View defaultMark;
        ImageView vipIcon;
        ImageView downloadIcon;
        ImageView loadingIcon;

        BrushViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.ivShow);
            selectedMark = v.findViewById(R.id.ivSelect);
            defaultMark = v.findViewById(R.id.ivDefault);
            vipIcon = v.findViewById(R.id.ivVip);
            downloadIcon = v.findViewById(R.id.ivDownload);
            loadingIcon = v.findViewById(R.id.ivLoading);
        }

        void bind(int position) {
            Brush brush = brushes.get(position);
            if (brush == null) {
                return;
            }
            if (brush.equals(selectedBrush)) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.INVISIBLE);
            }

            // The VIP mark is hidden for free brushes or when the user has any VIP.
            if (brush.isFree() || BillingManager.hasAnyVip()) {
                vipIcon.setVisibility(View.INVISIBLE);
            } else {
                vipIcon.setVisibility(View.VISIBLE);
            }
            defaultMark.setVisibility(View.INVISIBLE);
            thumbnail.setVisibility(View.VISIBLE);
            if (AssetHelper.isAssetFileUrl(brush.getThumbnailPath())) {
                Glide.with(context)
                        .load(brush.getThumbnailPath())
                        .into(thumbnail);
            } else {
                ImageLoader.loadImageForContext(context, brush.getThumbnailPath())
                        .into(thumbnail);
            }

            downloadIcon.setVisibility(View.INVISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);

            // State is refreshed before downloadState is read: the loading icon shows while ING,
            // the download icon for any other state except SUCCESS, and neither on SUCCESS.
            brush.updateDownloadState();
            DownloadState ds = brush.downloadState;

            if (ds != DownloadState.SUCCESS) {
                if (ds == DownloadState.ING) {
                    loadingIcon.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }

            itemView.setOnClickListener(v -> {
                // A tap on the row that is already selected does nothing.
                if (selectedIndex == position && brush.equals(selectedBrush)) {
                    return;
                }
                // A true return selects the brush only if the listener exists and approves it.
                // Only a FAIL state starts a download; any other state, such as ING, ignores the
                // tap.
                if (brush.updateDownloadState()) {
                    boolean shouldSelect = listener != null && listener.shouldSelectBrush(brush);
                    if (shouldSelect && listener != null) {
                        setSelectedIndex(position);
                        listener.onBrushSelected(brush, position);
                    }
                } else if (brush.downloadState == DownloadState.FAIL) {
                    // Each state the download reports is posted to the main thread, where the row
                    // is refreshed with the state as payload; on SUCCESS the same approval and
                    // selection runs, and on FAIL a network error toast shows.
                    brush.download(state -> {
                        ThreadUtil.runOnMainThread(() -> {
                            notifyItemChanged(position, state);
                            if (state == DownloadState.SUCCESS) {
                                boolean shouldSelect = listener != null && listener.shouldSelectBrush(brush);
                                if (shouldSelect && listener != null) {
                                    setSelectedIndex(position);
                                    listener.onBrushSelected(brush, position);
                                }
                            } else if (state == DownloadState.FAIL) {
                                ToastUtil.showRes(R.string.Network_connection_failed);
                            }
                        });
                    });
                }
            });
        }

        /**
         * Unlike bind, skips the thumbnail load and the click handler, so the icons update without
         * reloading the image.
         */
        void bindPartial(int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                return;
            }
            Brush brush = brushes.get(position);
            brush.updateDownloadState();
            DownloadState ds = brush.downloadState;
            downloadIcon.setVisibility(View.INVISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);

            if (ds != DownloadState.SUCCESS) {
                if (ds == DownloadState.ING) {
                    loadingIcon.setVisibility(View.VISIBLE);
                } else {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }

            if (brush.equals(selectedBrush)) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnBrushSelectListener {

        boolean shouldSelectBrush(Brush brush);

        void onBrushSelected(Brush brush, int position);
    }
}
