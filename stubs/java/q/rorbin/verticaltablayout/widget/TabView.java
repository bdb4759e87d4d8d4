/*
 * Stand-in for VerticalTabLayout's TabView: one tab of the column, showing its title centred in
 * the title's selected or normal colour.
 */
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TabView extends TextView {
    private ITabView.TabTitle title;

    public TabView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(ITabView.TabTitle title) {
        this.title = title;
        setText(title.content);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        if (title != null) {
            setTextColor(checked ? title.colorSelected : title.colorNormal);
        }
    }
}
