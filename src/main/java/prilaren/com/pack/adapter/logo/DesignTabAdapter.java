/*
 * Shows a list of design tabs, each with an icon and name, and marks one as selected.
 * setSelectedPosition stores the index and rebinds every row, and onBindViewHolder sets the
 * selected state on the container, icon and title of the matching row only, while a click reports
 * the row's position to the listener, which can pass it back to setSelectedPosition.
 */
package prilaren.com.pack.adapter.logo;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.logo.DesignTab;
import prilaren.com.pack.databinding.RvItemDesignTabBinding;

public class DesignTabAdapter extends RecyclerView.Adapter<DesignTabAdapter.ViewHolder> {
    private final List<DesignTab> tabs;
    /**
     * Defaults to 0, so the first tab appears selected until setSelectedPosition is called; an
     * index outside the list selects nothing.
     */
    private int selectedPosition;

    public DesignTabAdapter(List<DesignTab> tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        DesignTab tab = tabs.get(position);
        holder.icon.setImageResource(tab.icon);
        holder.titleView.setText(tab.name);
        // Both states are set explicitly because holders are recycled and would otherwise keep a
        // stale selection.
        if(position == selectedPosition) {
            holder.container.setSelected(true);
            holder.icon.setSelected(true);
            holder.titleView.setSelected(true);
        } else {
            holder.container.setSelected(false);
            holder.icon.setSelected(false);
            holder.titleView.setSelected(false);
        }

        // The position is captured at bind time; the full rebind in setSelectedPosition refreshes
        // every row's listener.
        holder.itemView.setOnClickListener(v -> {
            if(onTabClickListener != null) {
                onTabClickListener.onTabClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RvItemDesignTabBinding binding = RvItemDesignTabBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView titleView;

        public ViewHolder(@NonNull RvItemDesignTabBinding binding) {
            super(binding.getRoot());
            this.container = binding.container;
            this.icon = binding.ivIcon;
            this.titleView = binding.tvName;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    private OnTabClickListener onTabClickListener;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

}
