/*
 * Lists file groups (kinds) in a RecyclerView, one row each with the kind's name, its photo count,
 * a thumbnail from its first file and a divider. setKinds stores the caller's list and refreshes;
 * bind reads from that list by position, and a row click hands the kind and its position to the
 * registered listener.
 */
package prilaren.com.pack.adapter.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.file.FileKind;

public class GalleryKindAdapter extends RecyclerView.Adapter<GalleryKindAdapter.ViewHolder> {
    private Context context;
    private List<FileKind> kinds;

    public GalleryKindAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_filekinds, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivImage)
        ImageView ivImage;

        @BindView(R.id.ivName)
        TextView ivName;

        @BindView(R.id.ivNum)
        TextView ivNum;

        @BindView(R.id.split)
        View split;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            FileKind fileKind = kinds.get(position);
            int fileSize = kinds.get(position).getFileItems().size();
            ivName.setText(fileKind.getKindName());
            // For a kind with 12 files this shows "12 " followed by the localized photos string.
            ivNum.setText(fileSize + " " + context.getString(R.string.photos));
            if(fileSize > 0) {
                Glide.with(context).load(fileKind.getFileItems().get(0).getRealImagePath()).into(ivImage);
            } else {
                Glide.with(context).load((String) null).into(ivImage);
            }
            // The divider is hidden only under the last row; with 5 kinds that is position 4.
            if(position == kinds.size() - 1) {
                split.setVisibility(View.INVISIBLE);
            } else {
                split.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(v -> {
                if(onKindClickListener != null) {
                    onKindClickListener.onKindClick(fileKind,position);
                }
            });
        }
    }

    /**
     * The list is stored by reference, so later changes by the caller show up after the next
     * refresh; null keeps the current list.
     */
    public void setKinds(List<FileKind> fileKinds) {
        if(fileKinds == null) {
            return;
        }
        this.kinds = fileKinds;
        notifyDataSetChanged();
    }

    public interface OnKindClickListener {
        void onKindClick(FileKind item,int position);
    }

    private GalleryKindAdapter.OnKindClickListener onKindClickListener;
    public void setOnKindClickListener(OnKindClickListener listener) {
        this.onKindClickListener = listener;
    }
}
