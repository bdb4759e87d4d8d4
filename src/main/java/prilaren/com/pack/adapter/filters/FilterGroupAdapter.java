/*
 * Shows filter groups as a row of text tabs and tracks which one is highlighted. setGroups
 * supplies the list, and each bound tab shows the group's name, plus a selected state and
 * background when its position equals selectedIndex. A tap moves selectedIndex, redraws the old
 * tab and reports the group to OnGroupSelectedListener. selectGroupForFilterPosition keeps the
 * highlighted tab in step with a position in the flat list of all groups' filters laid end to end.
 */
package prilaren.com.pack.adapter.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.filters.FilterGroup;

public class FilterGroupAdapter extends RecyclerView.Adapter {

    private List<FilterGroup> groups;
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is highlighted before any
     * selection is made.
     */
    private int selectedIndex;
    private OnGroupSelectedListener groupListener;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public List<FilterGroup> getGroups() {
        return groups;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setGroups(List<FilterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setGroupListener(OnGroupSelectedListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * Maps a position in the concatenated filter lists to its group by adding up group sizes until
     * the running total passes the position. With groups of 3 and 4 filters and filterPosition 5,
     * the total is 3 after group 0 and 7 after group 1, so group 1 is chosen. A position at or
     * beyond the total leaves the selection unchanged. groups must already be set.
     */
    public void selectGroupForFilterPosition(int filterPosition) {
        int sum = 0;
        for (int i = 0; i < groups.size(); i++) {
            FilterGroup group = groups.get(i);
            sum += group.filters.size();
            if (sum > filterPosition) {
                if (selectedIndex == i) {
                    // 选择未发生改变
                    return;
                }
                int lastSelected = selectedIndex;
                selectedIndex = i;
                // Both the old and the new tab are redrawn so that only one shows as selected.
                notifyItemChanged(lastSelected);
                notifyItemChanged(selectedIndex);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_text_tab, parent, false);
        return new GroupViewHolder(itemView);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView selectedBg;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvText);
            selectedBg = itemView.findViewById(R.id.ivBg);
        }

        void bind(int position) {
            final FilterGroup group = groups.get(position);
            if (group == null) return ;

            nameView.setText(group.getLcName());

            if (position == selectedIndex) {

                nameView.setSelected(true);
                selectedBg.setVisibility(View.VISIBLE);
            } else {
                nameView.setSelected(false);
                selectedBg.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the previous tab is rebound, while this tab's views are switched on
                    // directly. The listener is called even when the tapped tab was already
                    // selected.
                    int preSelectedIndex = selectedIndex;
                    selectedIndex = position;
                    notifyItemChanged(preSelectedIndex);
                    selectedBg.setVisibility(View.VISIBLE);
                    nameView.setSelected(true);

                    if (groupListener != null) {
                        groupListener.onGroupSelected(group);
                    }
                }
            });
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(FilterGroup filterGroup);
    }
}
