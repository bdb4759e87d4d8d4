/*
 * Shows a strip of file-item thumbnails, each numbered from 1, with exactly one row marked as
 * selected. The selection starts at position 0 and is tracked by index. setSelectedPosition()
 * repaints only the old and new rows. Tapping an unselected row moves the selection and reports
 * the item to the public listener. selectItem() does the same from code and reports even when the
 * index does not change. setItems() replaces the list and rebinds all rows, but keeps the selected
 * index.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.databinding.ListitemLogoPreivewBinding;
import prilaren.com.pack.utils.ScreenUtils;

public class FileItemPreviewAdapter extends RecyclerView.Adapter<FileItemPreviewAdapter.PreviewViewHolder> {

    private Context context;
    private List<FileItem> items;
    /**
     * Position 0 counts as selected from the start, even before any items are set.
     */
    private int selectedPosition = 0;

    public ItemClickListener<FileItem> listener;

    public FileItemPreviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void selectItem(int pos){
        setSelectedPosition(pos);
        // Unlike a tap, this reports the item even if pos is already selected, and it assumes pos
        // is inside the list.
        if(null!=listener) listener.onItemClick(items.get(pos));
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListitemLogoPreivewBinding binding = ListitemLogoPreivewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new PreviewViewHolder(binding);
    }

    public void setItems(List<FileItem> items){
        // A null list is ignored, so the previous items stay on screen.
        if(items == null) return;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position){
        int oldSelected = selectedPosition;
        this.selectedPosition = position;
        // Only the two affected rows are rebound; moving from 2 to 5 refreshes rows 2 and 5 alone.
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedPosition);
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder{

        private ListitemLogoPreivewBinding binding;

        private PreviewViewHolder(ListitemLogoPreivewBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }

        private void bindItem(int position){
            FileItem item = items.get(position);

            if (position == selectedPosition){
                binding.vSelectBorder.setSelected(true);
                // The selected thumbnail gets a 2dp border, and all other rows reset it to 0 so
                // recycled views do not keep it.
                binding.ivImage.setBorderWidth(ScreenUtils.dpToPxFloat(2));
            }else {
                binding.vSelectBorder.setSelected(false);
                binding.ivImage.setBorderWidth(0);
            }

            Glide.with(context)
                    .load(item.getRealImagePath())
                    .placeholder(R.drawable.icon_mockup_thumbnail)
                    .error(R.drawable.icon_mockup_thumbnail)
                    .into(binding.ivImage);
            // The shown number is 1-based, so position 0 shows "1".
            binding.tvIndex.setText((position + 1) + "");

            itemView.setOnClickListener(v -> {
                // A tap on the row that is already selected changes nothing and calls no listener.
                if(position == selectedPosition) return;
                setSelectedPosition(position);
                if(null!=listener) listener.onItemClick(item);
            });
        }

    }

}
