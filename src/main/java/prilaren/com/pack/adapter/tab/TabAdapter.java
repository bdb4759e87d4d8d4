/*
 * Builds a tab strip of plain strings with one selected tab and reports taps to an
 * OnTabClickListener. setLabels copies the labels into a new list, and setSelectedIndex redraws
 * every row. Bind then marks the row at selectedIndex and remembers its text and background views.
 * A tap passes the listener's canSelectTab check, may log an analytics event, and swaps the
 * highlight directly on the remembered views before onTabSelected is called.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {

    public interface OnTabClickListener {
            /** 可以选择指定 Tab */
        boolean canSelectTab(int pos);
        void onTabSelected(int pos);
    }

    private List<String> labels;
    private OnTabClickListener listener;

    private View selectedText;
    private View selectedBackground;
    /**
     * Not applied as view padding anywhere in this class; only reportTabEvent reads it, and it
     * logs events only when the value is 1, as set through TabAdapter(1).
     */
    private int tabPadding = 0;
    private int selectedIndex;

    public TabAdapter() {
    }

    public TabAdapter(int padding) {
        this();
        tabPadding = padding;
    }

    /**
     * Maps tap positions 0 to 5 to fixed event names under one category; any other position, or
     * any tabPadding other than 1, logs nothing.
     */
    private void reportTabEvent(int pos){
        if (tabPadding == 1){
            if (pos == 0){
                EventTracker.trackEvent("编辑页面", "添加_文字_字体");
            }else if (pos == 1){
                EventTracker.trackEvent("编辑页面", "添加_文字_颜色");
            }else if (pos == 2){
                EventTracker.trackEvent("编辑页面", "添加_文字_距离");
            }else if (pos == 3){
                EventTracker.trackEvent("编辑页面", "添加_文字_描边");
            }else if (pos == 4){
                EventTracker.trackEvent("编辑页面", "添加_文字_阴影");
            }else if (pos == 5){
                EventTracker.trackEvent("编辑页面", "添加_文字_背景");
            }
        }
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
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
     * Copies the varargs into a fresh ArrayList, so later writes to the caller's array do not
     * reach the tabs, then redraws all rows.
     */
    public void setLabels(String... labels) {
        this.labels = new ArrayList<>();
        this.labels.addAll(Arrays.asList(labels));
        notifyDataSetChanged();
    }

    /**
     * Unlike a tap, this rebinds every row, and it neither checks canSelectTab nor calls
     * onTabSelected or logs an event.
     */
    public void setSelectedIndex(int pos) {
        selectedIndex = pos;
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvText) TextView tvText;
        @BindView(R.id.ivBg) ImageView ivBg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Each bind rewrites the selected flag and the background visibility, since a recycled
         * holder can still carry the state of the row it showed before.
         */
        public void bind(int pos) {
            tvText.setText(labels.get(pos));

            if(pos == selectedIndex) {
                tvText.setSelected(true);
                selectedBackground = ivBg;
                selectedText = tvText;
                ivBg.setVisibility(View.VISIBLE);
            }else {
                tvText.setSelected(false);
                ivBg.setVisibility(View.INVISIBLE);
            }

            // The event is logged only after the veto check, so vetoed taps and taps on the
            // current tab are never reported.
            itemView.setOnClickListener(v -> {
                if(pos == selectedIndex) {
                    return;
                }

                if(listener != null && !listener.canSelectTab(pos)) {
                    return;
                }

                reportTabEvent(pos);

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

                if(listener != null) {
                    listener.onTabSelected(pos);
                }
            });
        }
    }
}
