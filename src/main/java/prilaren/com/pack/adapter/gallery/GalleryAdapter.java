/*
 * Displays a grid of file thumbnails in a RecyclerView, optionally preceded by a camera tile.
 * Callers configure it with setShowCamera and setItemSize, then pass data to setItems, which
 * copies the list, inserts the camera entry first and refreshes. Each bind sizes the row as a
 * square of itemSize, shows either the default background or a Glide-loaded image, and forwards
 * clicks with the bound FileItem to the registered listener.
 */
package prilaren.com.pack.adapter.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.enums.FileItemType;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private Context context;
    private List<FileItem> items;
    /**
     * Read only when setItems runs, so it must be set before the list is supplied to take effect.
     */
    private boolean showCamera;
    /**
     * Edge length in pixels of every square tile; stays 0 until setItemSize is called.
     */
    private int itemSize;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Called from setItems right after items is recreated, so the camera entry lands at position 0
     * ahead of the files.
     */
    public void addCameraItem() {
        if(showCamera) {
            items.add(new FileItem(FileItemType.ICON_CAMERA));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        ImageView imageView;
        @BindView(R.id.defaultbg)
        View defaultbg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(itemSize,itemSize);
            itemView.setLayoutParams(params);
            FileItem item = items.get(position);
            // Camera entries skip the Glide load and show only the default background; file
            // entries hide it and load their image path with disk caching turned off.
            if(item.getType() == FileItemType.ICON_CAMERA) {
                defaultbg.setVisibility(View.VISIBLE);
            } else {
                defaultbg.setVisibility(View.INVISIBLE);
                Glide.with(context).asBitmap().load(item.getRealImagePath()).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }

            // The lambda captures this item, so the click reports the entry bound here rather than
            // one looked up later by position.
            itemView.setOnClickListener(v -> {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(GalleryAdapter.this,item);
                }
            });
        }
    }

    public GalleryAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    private OnItemClickListener onItemClickListener;

    /**
     * A null list is ignored and the previous items remain; an empty list yields only the camera
     * tile when it is enabled.
     */
    public void setItems(List<FileItem> fileInfoList) {
        if(fileInfoList == null || fileInfoList.size() < 0) {
            return;
        }
        items = new ArrayList<>();
        addCameraItem();
        items.addAll(fileInfoList);
        notifyDataSetChanged();
    }

    public GalleryAdapter setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public GalleryAdapter setItemSize(int itemSize){
        this.itemSize = itemSize;
        return this;
    }

    public interface OnItemClickListener{
        void onItemClick(GalleryAdapter adapter,FileItem item);
    }
}
