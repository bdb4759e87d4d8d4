/*
 * Maps list positions to rows and builds a new inner horizontal adapter for each row on every
 * bind. Position 0 is the recent row when recentFiles holds anything, and every later position
 * indexes groups shifted back by that one row. Each data setter redraws the whole list. The file
 * and group listeners are read when a tap happens, so they can be set at any time, but the logo
 * listener is copied into each strip as it binds.
 */
package prilaren.com.pack.adapter.logo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.RecentAndDesignAdapter;
import prilaren.com.pack.bean.file.GalleryFileItem;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * The design picker's list: first a row of the recent designs and photos (when there are any),
 * then one row per design group, each a horizontal strip of logos with an "all" button that opens
 * the whole group.
 */
public class LogoGalleryAdapter extends RecyclerView.Adapter<LogoGalleryAdapter.ViewHolder> {

    /**
     * Recent-row callbacks: a plain tap goes to onFileClick and the edit action goes to
     * onFileEdit. Neither is called while no listener is set.
     */
    public interface GalleryFileListener {
        void onFileClick(GalleryFileItem item);

        void onFileEdit(GalleryFileItem item);
    }

    private final Context context;
    private List<LogoGroup> groups;
    private List<GalleryFileItem> recentFiles;
    private ItemActionListener<Logo> logoListener;
    private LogoFragmentAdapter.OnGroupClickListener groupClickListener;
    private GalleryFileListener fileListener;
    /**
     * Side of a logo cell: about 3.2 cells across the screen after eight 5dp gaps.
     */
    private final int logoItemSize;

    public LogoGalleryAdapter(Context context) {
        this.context = context;
        // With a 1080px screen at 3x density, dpToPx(5) is 15, so (1080 - 120) / 3.2 gives a 300px
        // cell.
        logoItemSize = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(5.0F) * 8) / 3.2F);
    }

    public void setGroups(List<LogoGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setRecentFiles(List<GalleryFileItem> recentFiles) {
        this.recentFiles = recentFiles;
        notifyDataSetChanged();
    }

    public void setLogoListener(ItemActionListener<Logo> logoListener) {
        this.logoListener = logoListener;
    }

    public void setGroupClickListener(LogoFragmentAdapter.OnGroupClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public void setFileListener(GalleryFileListener fileListener) {
        this.fileListener = fileListener;
    }

    private int recentCount() {
        // The recent files take at most one row however many there are, and a null list and an
        // empty list both mean no row.
        return recentFiles == null || recentFiles.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Three recent files and four groups give 1 + 4 = 5 rows.
        return recentCount() + (groups == null ? 0 : groups.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_logo_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (position < recentCount()) {
            holder.bindRecent();
        } else {
            // With the recent row shown, position 2 binds groups.get(1); without it, position 2
            // binds groups.get(2).
            holder.bindGroup(groups.get(position - recentCount()));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCategory;
        private final TextView tvNew;
        private final LinearLayout allView;
        private final RecyclerView rvLogo;

        ViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            tvNew = itemView.findViewById(R.id.tvNew);
            allView = itemView.findViewById(R.id.allView);
            rvLogo = itemView.findViewById(R.id.rvLogo);
            // The layout manager is set once per holder, while the adapter is replaced on each
            // bind.
            rvLogo.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }

        void bindRecent() {
            tvCategory.setText(R.string.gallery_recent);
            tvNew.setVisibility(View.GONE);
            allView.setVisibility(View.GONE);
            // A new adapter each bind lets a recycled holder show the current recentFiles, not
            // whatever it showed before.
            RecentAndDesignAdapter recentAdapter = new RecentAndDesignAdapter(context);
            recentAdapter.setListener(new RecentAndDesignAdapter.OnDesignActionListener() {
                @Override
                public void onItemClick(GalleryFileItem item) {
                    if (fileListener != null) {
                        fileListener.onFileClick(item);
                    }
                }

                @Override
                public void onEdit(GalleryFileItem item) {
                    if (fileListener != null) {
                        fileListener.onFileEdit(item);
                    }
                }
            });
            recentAdapter.setItems(recentFiles);
            rvLogo.setAdapter(recentAdapter);
        }

        void bindGroup(LogoGroup group) {
            tvCategory.setText(group.getLcName());
            tvNew.setVisibility(group.haveNewLogo ? View.VISIBLE : View.GONE);
            allView.setVisibility(View.VISIBLE);
            // The click listener is set again on each bind, so a recycled row opens the group it
            // now shows.
            allView.setOnClickListener(v -> {
                if (groupClickListener != null) {
                    groupClickListener.onGroupClick(group);
                }
            });
            LogoListAdapter logoAdapter = new LogoListAdapter(context);
            logoAdapter.setThumbnailSize(logoItemSize);
            // The logo listener is copied at bind time, so a later setLogoListener reaches only
            // rows bound after it.
            logoAdapter.logoListener = logoListener;
            logoAdapter.setLogos(group.logos);
            rvLogo.setAdapter(logoAdapter);
        }
    }
}
