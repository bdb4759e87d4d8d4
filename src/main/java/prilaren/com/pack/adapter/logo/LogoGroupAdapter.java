/*
 * Lists the groups in order and then the optional footer. Any position at or past groups.size() is
 * the footer, and with null groups every position is the footer. The footer row reuses the
 * caller's view as is. Each group row gets a new grid layout and logo adapter on every bind, and
 * the logo listener is copied in at that moment.
 */
package prilaren.com.pack.adapter.logo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;

/**
 * Every logo group in full: a title and a two-column grid of its logos per row. The footer, when
 * set, is the last row. Logo taps go to the logo listener.
 */
public class LogoGroupAdapter extends RecyclerView.Adapter<LogoGroupAdapter.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private List<LogoGroup> groups;
    private View footerView;
    private ItemActionListener<Logo> logoListener;

    public LogoGroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<LogoGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setLogoListener(ItemActionListener<Logo> logoListener) {
        this.logoListener = logoListener;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The footer counts in getItemCount only while it is non-null, so setting it adds one row
        // at the end.
        notifyItemInserted(getItemCount());
    }

    @Override
    public int getItemCount() {
        return (groups == null ? 0 : groups.size()) + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With three groups, positions 0 to 2 are groups and position 3 is the footer.
        return groups == null || position >= groups.size() ? TYPE_FOOTER : TYPE_GROUP;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer's own lookups for tvCategory and rvTemplate may find nothing, which does
            // no harm because bind runs only for group rows.
            return new ViewHolder(footerView);
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_template_kinds, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_GROUP) {
            holder.bind(groups.get(position));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCategory;
        private final RecyclerView rvTemplate;

        ViewHolder(View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            rvTemplate = itemView.findViewById(R.id.rvTemplate);
        }

        void bind(LogoGroup group) {
            tvCategory.setText(group.getLcName());
            LogoListAdapter logoAdapter = new LogoListAdapter(context);
            logoAdapter.logoListener = logoListener;
            logoAdapter.setLogos(group.logos);
            // Each bind sets a fresh two-column grid, so a recycled row never keeps an earlier
            // layout.
            rvTemplate.setLayoutManager(new GridLayoutManager(context, 2));
            rvTemplate.setAdapter(logoAdapter);
        }
    }
}
