/*
 * Shows a paged tutorial on restoring purchases, built from the tip list that ConfigManager loads
 * from config/restore_tips.json. onCreate inflates the binding and requests the tips; the result
 * is moved to the main thread, where showTips builds one page and one dot per tip and wires the
 * pager, the navigation buttons and the events. updateIndicator keeps the dots and the previous,
 * next and done buttons in step with the current page. currentPage remembers the last page so page
 * changes can be logged as forward or back.
 */
package prilaren.com.pack.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;

import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.RestoreTip;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogFailRestoreBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;

/**
 * <p>
 * Description:显示如何restore 购买的教程
 */
public class RestoreTipsDialog extends BaseDialog {

    /**
     * Last selected page index; onPageSelected compares the new page against it to log next or
     * previous.
     */
    private int currentPage;
    private DialogFailRestoreBinding binding;

    public RestoreTipsDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogFailRestoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);

        loadRestoreTips();
    }

    private void loadRestoreTips() {
        ConfigManager.loadEntity("config/restore_tips.json", new TypeReference<List<RestoreTip>>() {},
                new ResultCallback<List<RestoreTip>>() {
                    @Override
                    public void onResult(List<RestoreTip> data) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The load callback may arrive off the main thread, and showTips
                                // touches views.
                                showTips(data);
                            }
                        });
                    }
                });
    }

    private void showTips(List<RestoreTip> data) {
        // A null result leaves the dialog with no pages or dots.
        if(data == null) {
            return;
        }

        List<View> pageViews = new ArrayList<>();

        // Old dots are cleared so repeated calls don't stack them; each dot's index matches its
        // page index.
        binding.llDots.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            RestoreTip tip = data.get(i);

            // page views
            View view = getLayoutInflater().inflate(R.layout.page_restore_tips, binding.viewPager, false);
            // Inflated against the pager for layout params but not attached; instantiateItem
            // attaches it.
            pageViews.add(view);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            TextView tvTips = view.findViewById(R.id.tvTips);

            tvTitle.setText(tip.getLcTitle());
            tvTips.setText(tip.getLcContent());

            // bottom dots
            ImageView imageView = new ImageView(getHostContext());
            imageView.setImageResource(R.drawable.selector_purchase_page_dot);
            final int index = i;
            imageView.setOnClickListener(v -> {
                binding.viewPager.setCurrentItem(index);
            });

            // A 16dp square with 5dp padding on each side leaves 6dp for the dot drawable.
            int dp16 = ScreenUtils.dpToPx(16f);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(dp16, dp16));

            int dp5 = ScreenUtils.dpToPx(5f);
            imageView.setPadding(dp5, dp5, dp5, dp5);
            binding.llDots.addView(imageView);
        }

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getCount equals the page count, so position is already in range and the modulo
                // leaves it unchanged.
                position = position % pageViews.size();
                if (currentPage < position) {
                    EventTracker.logEvent("恢复购买教程_下一页");
                } else if (currentPage > position) {
                    EventTracker.logEvent("恢复购买教程_上一页");
                }
                currentPage = position;
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        binding.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page view is its own key object, so identity is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                position = position % pageViews.size();
                View view = pageViews.get(position);
                // A page view is attached only while its item is live; destroyItem detaches it so
                // the same view can be added again.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                position = position % pageViews.size();
                container.removeView(pageViews.get(position));
            }

        });

        binding.btnPrevious.setOnClickListener(v -> {
            int index = binding.viewPager.getCurrentItem() - 1;
            // Stops at the first page instead of wrapping.
            if (index >= 0) {
                binding.viewPager.setCurrentItem(index);
            }
        });

        binding.btnNext.setOnClickListener(v -> {
            int index = binding.viewPager.getCurrentItem() + 1;
            // Stops at the last page; there the Done button takes over.
            if (index < pageViews.size()) {
                binding.viewPager.setCurrentItem(index);
            }
        });

        binding.btnDone.setOnClickListener(v -> {
            EventTracker.logEvent("恢复购买教程_最后一页确定");
            dismiss();
        });

        binding.btnClose.setOnClickListener(v -> {
            EventTracker.logEvent("恢复购买教程_关闭");
            dismiss();
        });

        // Sets the first page's state, since onPageSelected does not fire for the initial item.
        updateIndicator(0);
    }

    private void updateIndicator(int position) {
        int childCount = binding.llDots.getChildCount();
        for (int i = 0; i < childCount; i++) {
            binding.llDots.getChildAt(i).setSelected(i == position);
        }
        // The last page swaps Next for Done; e.g. with 3 tips, position 2 shows Done and disables
        // Previous only at position 0.
        if (position == childCount - 1) {
            binding.btnNext.setVisibility(View.GONE);
            binding.btnDone.setVisibility(View.VISIBLE);
        } else {
            binding.btnNext.setVisibility(View.VISIBLE);
            binding.btnDone.setVisibility(View.GONE);
        }
        binding.btnPrevious.setEnabled(position != 0);
        binding.btnNext.setEnabled(position != childCount - 1);
    }
}
