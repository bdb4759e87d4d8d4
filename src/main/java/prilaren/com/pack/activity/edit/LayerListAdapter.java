/*
 * RecyclerView adapter for a design's layer clips. Each row shows a thumbnail chosen by clip type.
 * In normal mode one clip is highlighted by id: tapping another selects it, and tapping the
 * selected one asks to edit it. In selection mode, tapping toggles clips in an ordered pick list
 * of at most three, shown as numbers. The adapter is also the ItemTouchListener, so drag moves
 * reorder the held list in place and report the new order once the row is dropped.
 */
package prilaren.com.pack.activity.edit;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.mockupfor.everything.R;

import java.util.Collections;
import java.util.List;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipThumbCache;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.utils.ToastUtil;

public class LayerListAdapter extends RecyclerView.Adapter<LayerListAdapter.ViewHolder> implements ItemTouchListener {

    /**
     * Highlighted clip in normal mode. It is matched by id, not by object identity.
     */
    @Nullable
    private ClipBase selectedClip;

    /**
     * The caller's list is held, not copied, so moves and swipes change it directly.
     */
    private List<ClipBase> clips;

    private OnLayerActionListener listener;

    private boolean selectionMode;

    /**
     * Order of insertion gives the 1-based number shown on each picked row.
     */
    private List<ClipBase> selectedClips;

    /**
     * When false, tapping the already-selected clip does nothing.
     */
    private boolean allowEdit = true;
    /**
     * Adapter position at drag start. onItemClear compares it with the drop position.
     */
    private int selectedPosition;

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        selectedPosition = viewHolder.getAdapterPosition();
        // Enlarges the row by 10% to show it is lifted.
        viewHolder.itemView.setScaleX(1.1f);
        viewHolder.itemView.setScaleY(1.1f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();


        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);

        // Only a drop at a new position reports the order. Picking up at 2 and dropping back at 2
        // sends nothing. The whole list is passed.
        if (listener != null && selectedPosition != index) {
            listener.onOrderChanged(clips);
        }
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();
        // The clip leaves the held list, and the listener is not told.
        clips.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder targetHolder) {
        int fromIndex = fromHolder.getAdapterPosition();
        int toIndex = targetHolder.getAdapterPosition();

        int size = clips.size();
        // Positions at or past the end are ignored. Each step moves the dragged clip to the target
        // position and shifts the clips between, matching the move the view is told about.
        if (fromIndex >= size || toIndex >= size) {
            return;
        }

        // Example: on [A,B,C], moving 0 to 2 removes A to give [B,C], then inserts it at 2 to give
        // [B,C,A].
        clips.add(toIndex, clips.remove(fromIndex));
        notifyItemMoved(fromIndex, toIndex);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return clips == null ? 0 : clips.size();
    }

    public List<ClipBase> getClips() {
        return clips;
    }

    /**
     * Finds the row whose clip id matches the selected clip. It returns 0 when there is no list,
     * no selection or no match, which looks the same as the first row.
     */
    public int getSelectedIndex() {
        if (clips != null && selectedClip != null) {
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).id == selectedClip.id) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip_list, parent, false);
        return new ViewHolder(view);
    }

    public void setClips(List<ClipBase> clips) {
        // The selected clip is kept, and every row is rebound.
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setClipsWithSelection(List<ClipBase> clips, ClipBase selectedClip) {
        this.clips = clips;
        this.selectedClip = selectedClip;
        notifyDataSetChanged();
    }

    public void setListener(OnLayerActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every row is rebound so the old highlight clears and the new one shows.
     */
    public void setSelectedClip(ClipBase clip) {
        this.selectedClip = clip;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivShow)
        ImageView ivShow;

        @BindView(R.id.ivSelect)
        ImageView ivSelect;

        @BindView(R.id.tvSelect)
        TextView tvSelect;

        @BindView(R.id.btnDrag)
        View btnDrag;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the four view fields through the generated binding class.
            ButterKnife.bind(this, itemView);
        }

        void bind(int position) {
            ClipBase clip = clips.get(position);
            if (clip == null) {
                return;
            }
            try {
                if (clip instanceof TextClip) {
                    // Text clips only ever use the cached thumbnail.
                    Bitmap tb = ClipThumbCache.getIns().getBitmap(clip.id);
                    Glide.with(itemView).asBitmap().load(tb).into(ivShow);
                } else if (clip instanceof ImageClip) {
                    Bitmap tb = ClipThumbCache.getIns().getBitmap(clip.id);
                    // Image clips fall back to the media file path when the cache has no bitmap or
                    // it has been recycled, since a recycled bitmap can't be drawn.
                    if (tb == null || tb.isRecycled()) {
                        MediaMetadata mm = ((ImageClip) clip).getMediaMetadata();
                        Glide.with(itemView).asBitmap().load(mm.filePath).into(ivShow);
                    } else
                        Glide.with(itemView).asBitmap().load(tb).into(ivShow);
                } else if (clip instanceof SymbolClip) {
                    // Symbol clips always load from replaceMediaMetadata.
                    MediaMetadata mm = ((SymbolClip) clip).replaceMediaMetadata;
                    Glide.with(itemView).asBitmap().load(mm.filePath).into(ivShow);
                }
            } catch (Exception e) {
                // A failed thumbnail load is logged, and the row still gets its selection state
                // below.
                LogUtil.error("ClipListAdapter", "bindData: ", e);
            }


            // Selection mode hides the single highlight and shows the clip's pick number. The
            // third clip picked shows "3".
            if (selectionMode) {

                ivSelect.setVisibility(View.INVISIBLE);
                btnDrag.setSelected(false);

                if (selectedClips.contains(clip)) {
                    tvSelect.setVisibility(View.VISIBLE);
                    tvSelect.setText("" + (selectedClips.indexOf(clip) + 1));
                } else {
                    tvSelect.setVisibility(View.INVISIBLE);
                }
            } else {
                tvSelect.setVisibility(View.INVISIBLE);
                // Normal mode marks the row whose id matches the selected clip.
                if (selectedClip != null && clip.id == selectedClip.id) {
                    ivSelect.setVisibility(View.VISIBLE);
                    btnDrag.setSelected(true);
                } else {
                    ivSelect.setVisibility(View.INVISIBLE);
                    btnDrag.setSelected(false);
                }
            }

            // The listener is set again on each bind, so it captures this row's current clip.
            itemView.setOnClickListener(v -> {
                if (selectionMode) {
                    if (selectedClips.contains(clip)) {
                        selectedClips.remove(clip);
                    } else {
                        // A fourth pick is refused with a toast. Removing a pick is always
                        // allowed.
                        if (selectedClips.size() >= 3) {
                            ToastUtil.showText("Please select no more than 3 layers.");
                            return;
                        }

                        selectedClips.add(clip);
                    }
                    // Every row is rebound because removing one pick renumbers the rest. Removing
                    // A from [A,B,C] makes B show 1.
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onSelectionChanged(selectedClips);
                } else {
                    // A tap on an unselected clip selects it. A tap on the selected clip sends the
                    // thumbnail's on-screen x, y to the listener for editing.
                    if (selectedClip == null || clip.id != selectedClip.id) {
                        setSelectedClip(clip);
                        if (listener != null)
                            listener.onLayerSelected(clip);
                    } else {
                        if (allowEdit && listener != null) {
                            int[] location = new int[2];
                            ivShow.getLocationOnScreen(location);

                            listener.onSelectedClick(clip, location);
                        }
                    }
                }
            });
        }
    }

    public interface OnLayerActionListener {
        void onLayerSelected(ClipBase clip);

        void onOrderChanged(List<ClipBase> data);

        void onSelectedClick(ClipBase clip, @NonNull int[] location);

        void onSelectionChanged(List<ClipBase> selectedClips);
    }

}
