/*
 * Shows symbol groups as a list of selectable names with one selected row. A row tap calls
 * setSelectedPosition, which rebinds the old and new rows and scrolls the attached RecyclerView to
 * the new row. Only after that does the click listener get the group. selectedPosition starts at
 * 0, so the first row shows as selected until another is chosen.
 */
package prilaren.com.pack.adapter.symbol;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.adapter.ItemClickListener;
import prilaren.com.pack.bean.SymbolGroup;
import prilaren.com.pack.databinding.ListitemSymbolGroupBinding;
import prilaren.com.pack.utils.ViewAnimHelper;

public class SymbolGroupAdapter extends RecyclerView.Adapter<SymbolGroupAdapter.SymbolGroupViewHolder> {

    /**
     * Holds the RecyclerView last passed to onAttachedToRecyclerView and stays null until then;
     * setSelectedPosition hands it to the scroll helper.
     */
    private RecyclerView rvSymbolGroup;
    private List<SymbolGroup> groups;
    private ItemClickListener<SymbolGroup> clickListener;
    private int selectedPosition;

    public SymbolGroupAdapter(List<SymbolGroup> groups, ItemClickListener<SymbolGroup> clickListener) {
        this.groups = groups;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SymbolGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListitemSymbolGroupBinding binding = ListitemSymbolGroupBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SymbolGroupViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull SymbolGroupViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rvSymbolGroup = recyclerView;
    }

    /**
     * Rebinds the previous and the new row so that only their selected state redraws; for example,
     * moving from 1 to 4 rebinds rows 1 and 4. There is no equality check, so passing the current
     * index rebinds that row twice and still scrolls.
     */
    public void setSelectedPosition(int selectedPosition) {
        int oldPos = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPosition);
        ViewAnimHelper.scrollRecyclerToPosition(rvSymbolGroup, selectedPosition, true);
    }

    class SymbolGroupViewHolder extends RecyclerView.ViewHolder {

        @NonNull private final ListitemSymbolGroupBinding binding;

        public SymbolGroupViewHolder(ListitemSymbolGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int pos) {
            SymbolGroup sg = groups.get(pos);

            binding.tvName.setText(sg.getLcName());
            binding.tvName.setSelected(selectedPosition == pos);

            // pos is the position at bind time; the selection change runs before the click
            // listener, which receives the group object rather than its index.
            itemView.setOnClickListener(v -> {
                setSelectedPosition(pos);
                if(clickListener != null) {
                    clickListener.onItemClick(sg);
                }
            });
        }
    }
}
