/*
 * Shows an endlessly looping strip of rounded preview images whose items may be Bitmaps or image
 * path strings. setItems() swaps in the caller's list and refreshes everything. getItemCount()
 * reports Integer.MAX_VALUE, and onBindViewHolder wraps each position into the real list with a
 * modulo. Each ViewHolder picks how to draw from the runtime type of its item. A Bitmap is set
 * directly. A local path is loaded by Glide, and any other path goes through ImageLoader, both
 * with the same placeholder and error drawable.
 */
package prilaren.com.pack.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.FileUtils;

/**
 * 自动轮播的Adapter
 */

public class AutoPollImageAdapter extends RecyclerView.Adapter<AutoPollImageAdapter.ViewHolder>{

    /**
     * Holds Bitmap or String entries; entries of any other type are skipped when bound.
     */
    private List<Object> items;
    private Context context;

    public AutoPollImageAdapter(Context context) {
        this.context = context;

        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty list would make the modulo below divide by zero.
        if (items.size() == 0) return;
        // Position 10 with 4 items binds item 10 % 4 = 2.
        holder.bindItem(position % items.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_credits_purchase_preview, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up on the next
     * rebind.
     */
    public void setItems(List<Object> items) {
        if (items == null) return;
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The huge count makes the strip scroll without end; real indices come from the modulo in
        // onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivShow)
        RoundedImageView ivShow;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindItem(int position){
            Object item = items.get(position);
            // Null entries leave the recycled view showing whatever it displayed before.
            if(item == null) return;

            if(item instanceof Bitmap){
                // Cancels any Glide request still pending on this recycled view, so a late load
                // cannot replace the bitmap set next.
                Glide.with(context).clear(ivShow);
                ivShow.setImageBitmap((Bitmap) item);
            }else if(item instanceof String){
                String path = (String) item;
                // Local files go straight to Glide; other paths go through ImageLoader.
                if(FileUtils.isLocalPath(path)){
                    Glide.with(context)
                            .load(path)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .into(ivShow);
                }else{
                    ImageLoader.loadImageForContext(context, path)
                            .placeholder(R.drawable.icon_mockup_thumbnail)
                            .error(R.drawable.icon_mockup_thumbnail)
                            .into(ivShow);
                }
            }
        }
    }
}
