/*
 * Shows Menu entries as MenuEditItemView rows with exactly one selected index, starting at 0. A
 * tap moves the selection and passes the Menu to ItemClickListener. Every row is given the width
 * set through setItemWidth, which defaults to WRAP_CONTENT.
 */
package prilaren.com.pack.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import prilaren.com.pack.bean.Menu;
import prilaren.com.pack.view.MenuEditItemView;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private List<Menu> menus;
    private int selectedIndex;
    private ItemClickListener<Menu> listener;
    /**
     * Applied to each row at bind time, so it only affects rows bound after it is set.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    public int getItemCount() {
        return menus == null ? 0 : menus.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MenuEditItemView itemView = new MenuEditItemView(parent.getContext());
        return new MenuViewHolder(itemView);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private MenuEditItemView menuView;

        public MenuViewHolder(MenuEditItemView itemView) {
            super(itemView);
            this.menuView = itemView;
        }

        public void bind(int position) {
            Menu menu = menus.get(position);
            menuView.setSelected(selectedIndex == position);
            // A null entry still gets its selection state and click handler, but its icon and
            // label are not set.
            if (menu != null) {
                menuView.setIcon(menu.icon);
                menuView.setLabel(menu.name);
            }

            itemView.setOnClickListener(v -> {
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onItemClick(menu);
                }
            });

            // Reuses the params the RecyclerView attached, or creates them on the first bind.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = itemWidth;
            itemView.setLayoutParams(params);
        }
    }

    public void setMenus(List<Menu> menus) {
        // Keeps the caller's list itself and rebinds every row.
        this.menus = menus;
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setListener(ItemClickListener<Menu> listener) {
        this.listener = listener;
    }

    /**
     * Picking the current index does nothing. Otherwise both rows are rebound, for example 0 to 2
     * rebinds rows 2 and 0 so their selected states swap.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) return;
        int prevIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(prevIndex);
    }
}
