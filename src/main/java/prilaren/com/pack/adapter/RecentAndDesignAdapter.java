/*
 * Shows a grid of square tiles for gallery items, each either a saved design or a media file, and
 * forwards taps to one listener. setItems swaps the list and redraws every row. Each bind sizes
 * the tile from the screen width, loads the image with Glide, and wires the tile and its edit icon
 * to the listener. The listener is read at tap time, so setListener can be called before or after
 * setItems.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.List;

import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundImageView;

public class RecentAndDesignAdapter extends RecyclerView.Adapter<RecentAndDesignAdapter.DesignViewHolder> {
    private Context context;
    /**
     * Kept by reference as passed in; a null list shows zero rows.
     */
    private List<GalleryFileItem> items;
    private OnDesignActionListener listener;

    public RecentAndDesignAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DesignViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public DesignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_design, parent, false);
        return new DesignViewHolder(v);
    }

    public void setItems(List<GalleryFileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnDesignActionListener listener) {
        this.listener = listener;
    }

    class DesignViewHolder extends RecyclerView.ViewHolder{
        RoundImageView image;
        ImageView editIcon;
        TextView idText;
        ImageView vipIcon;

        public DesignViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.ivImage);
            editIcon = v.findViewById(R.id.ivEdit);
            idText = v.findViewById(R.id.tvId);
            vipIcon = v.findViewById(R.id.ivVip);
        }

        public void bind(int position) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Tiles are square and sized from the screen width; for example, with a 1080 px screen
            // and dpToPx(5) returning 15, (1080 - 120) / 3.2 gives 300 px for both width and
            // height.
            int width = (int)((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(5.0f)*8 ) / 3.2f);
            layoutParams.width = layoutParams.height = width;
            itemView.setLayoutParams(layoutParams);

            GalleryFileItem item = items.get(position);
            // Type 1 is a design tile with a VIP mark and id label; type 2 is a media tile with
            // both cleared; any other type skips image loading and only gets listeners.
            if (item.itemType == 1) {
                Design design = item.design;
                if (design == null) {
                    return;
                }

                // Called before isAllFree is read, so the VIP check sees the state this call
                // resets.
                design.resetSourceProState();
                if (!design.isAllFree()){
                    vipIcon.setVisibility(View.VISIBLE);
                }else{
                    vipIcon.setVisibility(View.INVISIBLE);
                }

                // Uses the preview image when its file exists on disk, else the full image. The
                // signature keyed on editTime makes Glide treat each edit as a new image instead
                // of reusing the cached one, and the error drawable shows if loading fails.
                File file = new File(design.getPreviewImagePath());
                Glide.with(context)
                        .load(file.exists() ? design.getPreviewImagePath() : design.getImagePath())
                        .error(R.drawable.mockup_text_2)
                        .apply(new RequestOptions()
                                .signature(new ObjectKey(design.editTime)))
                        .into(image);

                idText.setText(String.valueOf(design.id));
            }
            else if (item.itemType == 2) {
                vipIcon.setVisibility(View.INVISIBLE);
                idText.setText("");
                FileItem fileItem = item.media;
                // With no media file there is nothing to open, so listeners left on the recycled
                // view are removed before returning.
                if(null == fileItem){
                    editIcon.setOnClickListener(null);
                    itemView.setOnClickListener(null);
                    return;
                }

                Glide.with(context)
                        .load(fileItem.getRealImagePath())
                        .into(image);
            }

            // Both listeners capture this row's item and check the listener at tap time, so a
            // listener set after binding still receives taps.
            editIcon.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEdit(item);
                }
            });
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Listener for tile taps through onItemClick and edit-icon taps through onEdit.
     */
    public interface OnDesignActionListener extends ItemClickListener<GalleryFileItem>{
        void onEdit(GalleryFileItem item);
    }
}
