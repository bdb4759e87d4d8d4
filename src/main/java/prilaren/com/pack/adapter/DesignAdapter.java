/*
 * Shows saved designs in a RecyclerView as 100dp square tiles, each with an image, the design id
 * and an edit button. The caller's list is used as given; a null list simply counts as empty.
 * Every bind loads the design image through Glide, keyed by the design's edit time, so an edited
 * design is fetched again instead of served from cache. The same DesignClickListener receives
 * onEdit from the edit button and onItemClick from the tile itself.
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

import java.util.List;

import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundImageView;

/**
 * 设计列表的适配器
 */

public class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.DesignViewHolder> {

    private Context context;
    private List<Design> designs;
    private DesignClickListener listener;

    public DesignAdapter(Context context, List<Design> designs, DesignClickListener listener) {
        this.context = context;
        this.designs = designs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so bindItem is never reached with a null list.
        return designs == null ? 0 : designs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DesignViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public DesignViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_design, parent, false);
        return new DesignViewHolder(view);
    }


    class DesignViewHolder extends RecyclerView.ViewHolder {

        RoundImageView image;
        ImageView editButton;
        TextView idText;

        public DesignViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ivImage);
            this.editButton = itemView.findViewById(R.id.ivEdit);
            this.idText = itemView.findViewById(R.id.tvId);
        }

        /**
         * The tile size is forced on every bind, overriding whatever the layout declares.
         */
        public void bindItem(int position) {
            {
                // 大小
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // The row is inflated with its parent, so layout params already exist here and are
                // only resized.
                layoutParams.width = ScreenUtils.dpToPx(100);
                layoutParams.height = ScreenUtils.dpToPx(100);
                itemView.setLayoutParams(layoutParams);
            }

            Design design = designs.get(position);

            Glide.with(context)
                    .load(design.getImagePath())
                    .apply(new RequestOptions().signature(new ObjectKey(design.editTime)))
                    .into(image);

            // Appending an empty string turns the id into text, so setText takes a string rather
            // than a resource id.
            idText.setText(design.id + "");

            editButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEdit(design);
                }
            });

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(design);
                }
            });

        }

    }

    /**
     * Adds an edit callback on top of the plain item click inherited from ItemClickListener.
     */
    public interface DesignClickListener extends ItemClickListener<Design> {
        void onEdit(Design design);
    }
}
