/*
 * Stand-in for VerticalTabLayout (q.rorbin:VerticalTabLayout, served by no registry here): a
 * scrolling vertical column of tabs built from a TabAdapter. A tapped tab becomes the selected
 * one and the listeners hear of it; the app can also select a tab with or without calling back.
 * A position selected before the tabs exist is selected once the adapter builds them.
 */
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {
    private static final int TAB_HEIGHT_DP = 48;

    private final LinearLayout tabStrip;
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private int selectedPosition;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public void setTabAdapter(TabAdapter adapter) {
        tabStrip.removeAllViews();
        int tabHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAB_HEIGHT_DP,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tab = new TabView(getContext());
            tab.setTitle(adapter.getTitle(i));
            tab.setBackgroundColor(adapter.getBackground(i));
            final int position = i;
            tab.setOnClickListener(v -> setTabSelected(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
        }
        setTabSelected(selectedPosition, true, false);
    }

    /**
     * Selects the tab and calls the listeners.
     */
    public void setTabSelected(int position) {
        setTabSelected(position, true, true);
    }

    /**
     * updateIndicator scrolls the column so the tab is in view; callListener tells the listeners,
     * as a reselection when the tab was already selected.
     */
    public void setTabSelected(int position, boolean updateIndicator, boolean callListener) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (position >= tabStrip.getChildCount()) {
            return;
        }
        TabView tab = (TabView) tabStrip.getChildAt(position);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TabView) tabStrip.getChildAt(i)).setChecked(i == position);
        }
        if (updateIndicator) {
            post(() -> smoothScrollTo(0, tab.getTop() - (getHeight() - tab.getHeight()) / 2));
        }
        if (callListener) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                if (position == previous) {
                    listener.onTabReselected(tab, position);
                } else {
                    listener.onTabSelected(tab, position);
                }
            }
        }
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }
}
