package q.rorbin.verticaltablayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.ITabView;
import q.rorbin.verticaltablayout.widget.TabView;

@RunWith(RobolectricTestRunner.class)
public class VerticalTabLayoutTest {

    @Test
    public void tappedTabIsSelectedAndReported() {
        VerticalTabLayout layout = new VerticalTabLayout(RuntimeEnvironment.getApplication(), null);
        List<String> calls = new ArrayList<>();
        layout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabView tab, int position) {
                calls.add("selected " + position + " " + tab.getText());
            }

            @Override
            public void onTabReselected(TabView tab, int position) {
                calls.add("reselected " + position);
            }
        });
        String[] names = {"Arrows", "Shapes", "Stars"};
        // A position chosen before the tabs exist is selected once they are built, without a call.
        layout.setTabSelected(1);
        layout.setTabAdapter(new TabAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public ITabView.TabBadge getBadge(int position) {
                return null;
            }

            @Override
            public ITabView.TabIcon getIcon(int position) {
                return null;
            }

            @Override
            public ITabView.TabTitle getTitle(int position) {
                return new ITabView.TabTitle.Builder().setContent(names[position])
                        .setTextColor(0xFF535353, 0xFF9C9C9C).setTextSize(14).build();
            }

            @Override
            public int getBackground(int position) {
                return Color.WHITE;
            }
        });
        LinearLayout strip = (LinearLayout) layout.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals(1, layout.getSelectedTabPosition());
        assertEquals(0xFF535353, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xFF9C9C9C, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        assertEquals(List.of(), calls);

        strip.getChildAt(2).performClick();
        strip.getChildAt(2).performClick();
        layout.setTabSelected(0, true, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("selected 2 Stars", "reselected 2"), calls);
        assertEquals(0, layout.getSelectedTabPosition());
        assertEquals(0xFF535353, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF9C9C9C, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
    }
}
