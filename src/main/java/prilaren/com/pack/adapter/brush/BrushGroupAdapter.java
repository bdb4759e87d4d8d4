/*
 * Shows a row of brush group tabs and keeps one of them selected, either by a user tap or by
 * syncing to a position in a flat brush list. selectedIndex is the shared state: bind marks the
 * tab at that index, and both the tap handler and selectGroupForPosition move it and refresh the
 * affected rows. Taps report the group to the listener; position syncing does not.
 */
package prilaren.com.pack.adapter.brush;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.bean.brush.BrushGroup;

public class BrushGroupAdapter extends RecyclerView.Adapter {
    private OnGroupSelectListener listener;

    private List<BrushGroup> groups;
    /**
     * Index into groups of the highlighted tab; the first group starts selected.
     */
    private int selectedIndex = 0;

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public List<BrushGroup> getGroups() {
        return groups;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setGroups(List<BrushGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    // Selects the group that contains the brush at the given position of the flat brush list.
    public void selectGroupForPosition(int position) {
        // Adds up each group's brush count; the first group whose running total exceeds position
        // owns it. Example: sizes 3 and 4 with position 5 gives 3 <= 5, so group 0 is skipped,
        // then 7 > 5 picks group 1. A position past the total changes nothing.
        int offset = 0;
        for (int i = 0; i < groups.size(); i++) {
            BrushGroup bg = groups.get(i);
            offset += bg.brushes.size();
            if (offset <= position) {
                continue;
            }
            // Redraws only when the group changes, refreshing both the old and the new tab.
            if (selectedIndex != i) {
                int lastSelect = selectedIndex;
                selectedIndex = i;
                notifyItemChanged(lastSelect);
                notifyItemChanged(selectedIndex);
            }
            return;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupViewHolder) holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_text_tab, parent, false);
        return new GroupViewHolder(v);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView selectedIcon;

        GroupViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvText);
            selectedIcon = v.findViewById(R.id.ivBg);
        }

        void bind(int position) {
            BrushGroup group = groups.get(position);
            if (group == null) {
                return;
            }

            nameText.setText(group.getLocalizedName());
            if (position == selectedIndex) {
                nameText.setSelected(true);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                nameText.setSelected(false);
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old tab is redrawn through notifyItemChanged, while this tab's views are
                    // updated directly instead of being rebound.
                    int lastSelect = selectedIndex;
                    selectedIndex = position;

                    notifyItemChanged(lastSelect);
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameText.setSelected(true);

                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
            });
        }
    }

    public interface OnGroupSelectListener {

        void onGroupSelected(BrushGroup group);
    }
}
