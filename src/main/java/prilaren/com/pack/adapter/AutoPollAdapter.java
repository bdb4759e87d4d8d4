/*
 * Feeds a RecyclerView an endless, looping strip of feature cards, each showing a thumbnail and a
 * localized name. addItems() appends only features that have an image and refreshes the list.
 * getItemCount() reports Integer.MAX_VALUE, and onBindViewHolder folds the huge adapter position
 * back into the real list with a modulo, so scrolling never reaches an end. Each ViewHolder reads
 * the shared items list, the host Activity and the click listener from the outer adapter. A click
 * hands the bound feature to that listener.
 */
package prilaren.com.pack.adapter;

import android.app.Activity;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.VipFeature;

/**
 * 自动轮播的Adapter
 */

public class AutoPollAdapter extends RecyclerView.Adapter<AutoPollAdapter.ViewHolder>{

    private List<VipFeature> items;
    private Activity activity;
    private FeatureClickListener listener;
    
    public AutoPollAdapter(Activity activity) {
        this.activity = activity;

        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With no items the modulo below would divide by zero, so the row is left as it is.
        if(items.size() == 0) return;
        // Wraps the virtual position onto the real list; with 3 items, position 7 maps to 7 % 3 =
        // 1.
        holder.bindItem(position % items.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_vip_feature, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Appends to the existing list instead of replacing it, so calling this twice with the same
     * list adds each feature twice.
     */
    public void addItems(List<VipFeature> items) {
        if(items == null) return;
        for (VipFeature feature : items){
            // Features whose image field is null or empty never enter the list, so they never
            // appear in the strip.
            if (!TextUtils.isEmpty(feature.image)) {
                this.items.add(feature);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is deliberately huge so the scrolling view behaves as if it were endless; real
        // indices come from the modulo in onBindViewHolder.
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.ivShow)
        ImageView ivShow;
        @BindView(R.id.tvName)
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindItem(int position){
            VipFeature feature = items.get(position);
            if(feature == null) return;

            // Glide rejects loads started for a destroyed Activity, so the thumbnail load is
            // skipped once the host is finishing or gone; the name is still set.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity)
                        .load(feature.getThumbnailPath())
                        .into(ivShow);
            }
            tvName.setText(feature.getLcName());

            // The listener is read when the click happens, not when the row is bound, so setting
            // it after binding still takes effect.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeatureClick(feature);
                    }
                }
            });
        }
    }

    public interface FeatureClickListener {
        void onFeatureClick(VipFeature feature);
    }
}
