/*
 * Shows a grid or list of file items capped at maxCount rows. Rows of type ICON_CAMERA show the
 * default background view and load no image. All other rows hide that view and load the item's
 * image as a bitmap through Glide. A tap reports this adapter, the item and its position to the
 * listener given at construction.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.enums.FileItemType;
import prilaren.com.pack.view.RoundImageView;

public class FileItemAdapter extends RecyclerView.Adapter<FileItemAdapter.ViewHolder> {

    private Context context;
    private List<FileItem> items;
    private OnFileItemClickListener listener;
    private int maxCount;

    public FileItemAdapter(Context context, List<FileItem> items, int maxCount, OnFileItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.maxCount = maxCount;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Caps the visible rows, so 12 items with maxCount 9 show 9, and extra items are never
        // bound. A null list shows none.
        return items == null ? 0 : (items.size() > maxCount ? maxCount : items.size());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_file, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivImage)
        RoundImageView imageView;
        @BindView(R.id.defaultbg)
        View defaultbg;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }

        public void bindItem(int position) {
            FileItem item = items.get(position);

           // The camera entry only shows the default background; no image load is started for it.
           if(item.getType() == FileItemType.ICON_CAMERA){
                defaultbg.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the background's space in the layout while
                // hiding it.
                defaultbg.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .asBitmap()
                        .load(item.getRealImagePath())
                        .into(imageView);
            }
            itemView.setOnClickListener(v -> {
                // Passes the adapter itself so one listener can serve several adapters and tell
                // them apart.
                if (listener != null)listener.onFileItemClick(FileItemAdapter.this, item, position);
            });
        }

    }

    public interface OnFileItemClickListener {
        void onFileItemClick(FileItemAdapter adapter, FileItem item, int position);
    }
}
