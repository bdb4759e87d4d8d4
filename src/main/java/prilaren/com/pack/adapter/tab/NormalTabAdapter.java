/*
 * Provides a generic text-only tab strip whose titles come from a TitleFormatter applied to each
 * item. The adapter tracks the selected index, and bind draws each row as selected or not from it
 * while remembering the selected row's text and background views. A tap first checks the optional
 * listener's canSelectTab, then swaps the highlight directly on those remembered views without a
 * rebind. Outside callers change the selection through setSelectedIndex, which rebinds the two
 * affected rows.
 */
package prilaren.com.pack.adapter.tab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.List;

/**
 * 通用Tab（仅显示文字，没有小图标）
 */
public class NormalTabAdapter<T> extends RecyclerView.Adapter<NormalTabAdapter<T>.ViewHolder> {

    /** 可以选择指定 Tab */
    public interface OnTabSelectListener<T> {
        boolean canSelectTab(int pos, T item);
        void onTabSelected(int pos, T item);
    }

    /** 格式化 Tab 标题 */
    public interface TitleFormatter<T> {
        String formatTitle(T item);
    }

    private List<T> items;
    private OnTabSelectListener<T> selectListener;

    /**
     * These hold the views of the row last bound or tapped as selected; a tap clears them before
     * it highlights its own row.
     */
    private View selectedText;
    private View selectedBackground;
    private int tabPadding;
    /**
     * Defaults to 0, so the first tab is selected until told otherwise.
     */
    private int selectedIndex;

    private TitleFormatter<T> formatter;

    public NormalTabAdapter(@NonNull TitleFormatter<T> formatter) {
        this.formatter = formatter;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_text_tab, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only stores the list and sends no change notification, so rows show the new items only on
     * their next rebind.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setTabPadding(int padding) {
        tabPadding = padding;
    }

    /**
     * Returns early on the same index; otherwise it rebinds the old row and then the new one, so
     * moving from 0 to 3 redraws rows 0 and 3.
     */
    public void setSelectedIndex(int pos) {
        if(selectedIndex == pos) {
            return;
        }

        notifyItemChanged(selectedIndex);
        selectedIndex = pos;
        notifyItemChanged(selectedIndex);
    }

    public void setOnTabSelectListener(OnTabSelectListener<T> listener) {
        selectListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvText) TextView tvText;
        @BindView(R.id.ivBg) ImageView ivBg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int pos) {
            T item = items.get(pos);
            tvText.setText(formatter.formatTitle(item));

            if(pos == selectedIndex) {
                tvText.setSelected(true);
                selectedBackground = ivBg;
                selectedText = tvText;
                ivBg.setVisibility(View.VISIBLE);
            }else {
                tvText.setSelected(false);
                ivBg.setVisibility(View.INVISIBLE);
            }

            // Padding is applied on each bind, so a later setTabPadding shows only on rows bound
            // after it.
            itemView.setPadding(tabPadding, 0, tabPadding, 0);

            // pos and item are the ones captured at bind time. Tapping the current tab, or a tab
            // vetoed by canSelectTab, changes nothing and skips onTabSelected.
            itemView.setOnClickListener(v -> {
                if(pos == selectedIndex) {
                    return;
                }

                if(selectListener != null && !selectListener.canSelectTab(pos, item)) {
                    return;
                }

                if(selectedText != null) {
                    selectedText.setSelected(false);
                }
                if(selectedBackground != null) {
                    selectedBackground.setVisibility(View.INVISIBLE);
                }

                selectedIndex = pos;
                selectedText = tvText;
                selectedBackground = ivBg;

                selectedBackground.setVisibility(View.VISIBLE);
                selectedText.setSelected(true);

                if(selectListener != null) {
                    selectListener.onTabSelected(pos, item);
                }
            });
        }
    }
}
