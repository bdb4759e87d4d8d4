/*
 * Shows a swipeable pager of usage tips with dot indicators, where the last page is always a
 * commercial-use tip built locally. onCreate asks ConfigManager for the tips; on the main thread
 * the result is copied, the commercial tip is appended, and setupPager builds one
 * MockupGuideHolder page per tip. Each page selection updates the dots and sends an analytics
 * event, and dismiss sends a close event and clears every holder's context. When keyword is
 * non-empty, it is worked into the commercial tip and made a clickable link on that page.
 */
package prilaren.com.pack.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mockupfor.everything.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.adapter.CustomViewPagerAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.TipInfo;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.DialogTutorialBinding;
import prilaren.com.pack.databinding.ItemMockupGuideBinding;
import prilaren.com.pack.utils.FileUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.MockupGuideHolder;

/**
 * 弹出提示框，显示使用说明
 */

public class TutorialDialog extends BaseDialog {

    private String keyword;
    /**
     * Event-name suffixes for pages 0 to 4. onPageChanged only indexes this array for positions
     * below its length that are not the last page.
     */
    private String[] labels = {"换颜色", "传图片", "调位置", "多图模板", "换背景"};
    private List<TipInfo> tips;
    private List<View> pageViews;
    private List<MockupGuideHolder> itemViews;
    /**
     * Held weakly; setupPager reads it and skips building when the activity is gone, finishing or
     * destroyed.
     */
    private WeakReference<Activity> activityRef;
    private DialogTutorialBinding binding;

    public TutorialDialog(@NonNull Activity context, String keyword) {
        super(context, R.style.Dialog);
        activityRef = new WeakReference<>(context);
        binding = DialogTutorialBinding.inflate(getLayoutInflater());
        this.keyword = keyword;
    }

    private void loadTips() {
        ConfigManager.getInstance().loadMockupGuides(list -> ThreadUtil.runOnMainThread(() -> {
            // Copies the loaded list so that appending the commercial tip leaves the loader's list
            // untouched.
            tips = new ArrayList<>(list);
            tips.add(buildCommercialTip());
            setupPager();
        }));
    }

    private void addPageIndicators() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(20), ScreenUtils.dpToPx(7));
        for (int i = 0; i < tips.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setScaleType(ImageView.ScaleType.FIT_CENTER);
            point.setImageResource(R.drawable.selector_guide_point);
            if (i == 0)
                point.setSelected(true);
            binding.pointContainer.addView(point, lp);
        }
    }

    private void highlightKeyword(MockupGuideHolder holder, TipInfo tip) {
        ItemMockupGuideBinding  itemMockupGuideBinding = holder.getBinding();
        // The span covers the first occurrence of keyword in the tip's lc content. For example,
        // keyword at index 30 with length 12 gives [30, 42).
        int begin = tip.getLcContent().indexOf(keyword);
        int end = begin + keyword.length();
        SpannableString spannableString = new SpannableString(tip.getLcContent());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                EventTracker.track("编辑页提示_商用说明_点击");
                FileUtils.openUri(getContext(), keyword);
            }
        }, begin, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
        itemMockupGuideBinding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        itemMockupGuideBinding.tvContent.setText(spannableString);
    }

    private void setupPager() {
        // The load is asynchronous, so the dialog may be closed or its activity torn down by the
        // time results arrive; in that case nothing is built.
        if (!this.isShowing()
                || activityRef.get() == null
                || activityRef.get().isFinishing()
                || activityRef.get().isDestroyed())
            return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) binding.viewPager.getLayoutParams();
        // Content width is the screen minus 60dp. For example, 1080px at density 3 gives 900px,
        // and 900 / 1.2307693 ≈ 731.25 plus 100dp (300px) gives a 1031px pager height.
        int width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(30 * 2);
        lp.height = (int) (width / 1.2307693f + ScreenUtils.dpToPx(100));
        binding.viewPager.requestLayout();

        itemViews = new ArrayList<>();
        pageViews = new ArrayList<>();
        for (int i = 0; i < tips.size(); i++) { //其中最后一张是商用版权说明
            MockupGuideHolder holder = new MockupGuideHolder(getContext(), binding.getRoot());
            pageViews.add(holder.getRoot());
            itemViews.add(holder);
            holder.bind(tips.get(i));
            // Only the last page, the commercial tip, gets the keyword link, and only when keyword
            // is non-empty.
            if(!TextUtils.isEmpty(keyword) && i == (tips.size() - 1)){
                highlightKeyword(holder, tips.get(i));
            }
        }
        addPageIndicators();
        binding.viewPager.setAdapter(new CustomViewPagerAdapter<>(pageViews));
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        binding.viewPager.setCurrentItem(0);
        // The first page's event is sent here directly; later pages report through onPageSelected.
        onPageChanged(0);

        binding.btnClose.setOnClickListener(view -> dismiss());
    }

    private void onPageChanged(int position) {
        // Example with five pages: positions 0 to 3 track labels[0] to labels[3], while position 4
        // is the last page and fires the commercial event only when keyword is non-empty.
        if (position == tips.size() - 1 || !(position < labels.length && position >= 0)) {
            // The commercial event fires only on the last page, which is the commercial tip.
            if(!TextUtils.isEmpty(keyword) && position == tips.size() - 1){
                EventTracker.track("编辑页提示_商用说明");
            }
        } else {
            EventTracker.track("编辑页提示_" + labels[position]);
        }
    }

    private void updateIndicators(int current) {
        for (int i = 0; i < binding.pointContainer.getChildCount(); i++) {
            View view = binding.pointContainer.getChildAt(i);
            view.setSelected(current == i);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The close event is sent on every dismissal, not only from the close button.
        EventTracker.track("编辑页提示_关闭");
        if (itemViews != null) {
            for (MockupGuideHolder holder : itemViews) {
                holder.clearContext();
            }
        }
    }

    public TipInfo buildCommercialTip() {
        TipInfo tipInfo = new TipInfo();
        Context context = getContext();
        tipInfo.title = context.getString(R.string.commercial_use);
        tipInfo.content = context.getString(R.string.use_problem_tips1);
        // A null keyword adds nothing. Any other keyword, even an empty one, adds a blank line and
        // the second text formatted with it, whereas highlightKeyword needs a non-empty keyword.
        tipInfo.content += (keyword == null ? "" : "\n\n" + String.format(context.getString(R.string.use_problem_tips2), keyword));
        return tipInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        loadTips();
    }

    @Override
    public void show() {
        super.show();
    }
}
