/*
 * Renders logo groups as rows of a list, each with a category title, a horizontal nested list of
 * that group's logos and an 'all' control. setGroups stores the groups and refreshes; each bind
 * builds a fresh LogoListAdapter for the row, passing it the shared thumbnail size, logo click
 * listener and showNew flag, while clicking 'all' reports the whole group to the group listener.
 * Rows whose logos list is null clear the nested list and hide the 'all' control.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.utils.ScreenUtils;

public class LogoFragmentAdapter extends RecyclerView.Adapter<LogoFragmentAdapter.ViewHolder> {

    private Context context;
    private List<LogoGroup> groups;
    private ItemActionListener<Logo> logoClickListener;
    /**
     * -1 means not yet computed; the first bind of a group with logos derives it from the screen
     * width, and setLogoItemSize can replace it.
     */
    private int logoItemSize = -1;
    private boolean showNew;

    public LogoFragmentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_logo_group, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvCategory)
        TextView tvCategory;
        @BindView(R.id.allView)
        LinearLayout allView;
        @BindView(R.id.rvLogo)
        RecyclerView rvLogo;
        @BindView(R.id.tvNew)
        TextView tvNew;
        private LogoListAdapter logoAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            LogoGroup group = groups.get(position);
            tvCategory.setText(group.getLcName());
            // The new label is hidden on every bind; showNew reaches the nested adapter through
            // setHasMore instead.
            tvNew.setVisibility(View.GONE);
            if (group.logos != null) {
                if(logoItemSize == -1) {
                    // Fits about 3.2 thumbnails across the screen after eight 5dp gaps; for
                    // example, if the screen is 1080px and dpToPx(5) gives 15, (1080 - 120) / 3.2
                    // = 300.
                    logoItemSize = (int) ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(5.0F) * 8) / 3.2F);
                }

                // A new adapter and layout manager are made on every bind, so a recycled row never
                // shows the previous group's logos.
                logoAdapter = new LogoListAdapter(context);
                logoAdapter.setThumbnailSize(logoItemSize);
                logoAdapter.logoListener = logoClickListener;
                logoAdapter.setHasMore(showNew);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(RecyclerView.HORIZONTAL);
                rvLogo.setAdapter(logoAdapter);
                rvLogo.setLayoutManager(manager);
                logoAdapter.setLogos(group.logos);

                allView.setVisibility(View.VISIBLE);
                allView.setOnClickListener(v -> {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupClick(group);
                    }
                });
            } else {
                // Clearing the adapter and click listener here stops a recycled row from keeping
                // the previous group's logos and click action.
                logoAdapter = null;
                rvLogo.setAdapter(null);
                allView.setVisibility(View.GONE);
                allView.setOnClickListener(null);
            }
        }
    }

    public void setGroups(List<LogoGroup> groups) {
        if (groups == null) {
            return;
        }
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setLogoClickListener(ItemActionListener<Logo> logoItemActionListener) {
        this.logoClickListener = logoItemActionListener;
    }

    public void setLogoItemSize(int size) {
        logoItemSize = size;
    }

    public interface OnGroupClickListener {
        void onGroupClick(LogoGroup group);
    }

    public OnGroupClickListener groupClickListener;

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.groupClickListener = listener;
    }

    /**
     * Triggers a full rebind so every row's nested adapter is recreated with the new flag.
     */
    public void setShowNew(boolean showNew) {
        this.showNew = showNew;
        notifyDataSetChanged();
    }

    @OnClick(R.id.allView)
    public void onViewClicked() {
    }
}
