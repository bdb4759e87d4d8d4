/*
 * Shows a group's logos as a grid of thumbnails, with an optional reset cell in front of them.
 * setLogos and setHasMore each refresh the whole list, and when hasMore is on every logo sits one
 * position later than its index in logos. The inner ViewHolder reads the adapter's context and
 * logoListener, so taps go to whatever listener is set at click time. setThumbnailSize only
 * affects holders created after it is called.
 */
package prilaren.com.pack.adapter.logo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.databinding.ListitemLogoBinding;
import prilaren.com.pack.helper.glide.ImageLoader;
import prilaren.com.pack.utils.AssetHelper;

/**
 * The logos of one group as thumbnails, with a PRO mark on those the user can't use yet. A tap
 * reports the logo to logoListener.onItemClick. With setHasMore(true) the list starts with one more
 * cell, the reset entry, which reports null.
 */
public class LogoListAdapter extends RecyclerView.Adapter<LogoListAdapter.ViewHolder> {

    private final Context context;
    private List<Logo> logos;
    /**
     * Side of a square cell in pixels; 0 keeps the layout's own size.
     */
    private int thumbnailSize;
    /**
     * When true, position 0 is the reset cell and logos start at position 1.
     */
    private boolean hasMore;

    /**
     * Read on each tap rather than at bind time, so it may be set after binding; while it is null,
     * taps do nothing.
     */
    public ItemActionListener<Logo> logoListener;

    public LogoListAdapter(Context context) {
        this.context = context;
    }

    public void setLogos(List<Logo> logos) {
        this.logos = logos;
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh and is read only in onCreateViewHolder, so holders that already exist
     * keep their old size; set it before the list is shown.
     */
    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    private int extraCount() {
        return hasMore ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 even with hasMore, so the reset cell appears only once logos are
        // set. Example: 5 logos with hasMore gives 6 cells.
        return logos == null ? 0 : logos.size() + extraCount();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListitemLogoBinding binding = ListitemLogoBinding.inflate(LayoutInflater.from(context), parent, false);
        if (thumbnailSize > 0) {
            ViewGroup.LayoutParams lp = binding.getRoot().getLayoutParams();
            lp.width = thumbnailSize;
            lp.height = thumbnailSize;
            binding.getRoot().setLayoutParams(lp);
        }
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example: with hasMore, position 0 binds the reset cell and position 3 binds
        // logos.get(2).
        if (position < extraCount()) {
            holder.bindReset();
        } else {
            holder.bind(logos.get(position - extraCount()));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ListitemLogoBinding binding;

        ViewHolder(ListitemLogoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bindReset() {
            // Cancels any Glide load still running from the logo this recycled holder showed
            // before, so it can't replace the reset icon later.
            Glide.with(context).clear(binding.ivThumbnail);
            binding.ivThumbnail.setImageResource(R.drawable.ic_ph_close);
            binding.ivLock.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                if (logoListener != null) {
                    logoListener.onItemClick(null);
                }
            });
        }

        void bind(Logo logo) {
            String path = logo.getPreviewPath();
            // Asset URLs are loaded by Glide directly; any other path goes through ImageLoader.
            if (AssetHelper.isAssetFileUrl(path)) {
                Glide.with(context).load(path).into(binding.ivThumbnail);
            } else {
                ImageLoader.loadImageForContext(context, path).into(binding.ivThumbnail);
            }
            binding.ivLock.setVisibility(logo.isFree() ? View.GONE : View.VISIBLE);
            // The click listener is replaced on every bind, so a recycled holder reports the logo
            // it shows now and not an earlier one.
            itemView.setOnClickListener(v -> {
                if (logoListener != null) {
                    logoListener.onItemClick(logo);
                }
            });
        }
    }
}
