/*
 * Serves a fixed list of View objects as the pages of a ViewPager. Each page object is the View
 * itself. instantiateItem adds the view at a position to the container, and destroyItem removes it
 * again. isViewFromObject can then compare by identity.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CustomViewPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> views;

    public CustomViewPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the stored view rather than the passed object; both are the same instance,
        // because instantiateItem returns the view.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T view = views.get(position);
        try {
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
