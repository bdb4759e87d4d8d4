/*
 * Plays a paged, video-based guide. onCreate inflates the binding and calls loadGuides. loadGuides
 * asks ConfigManager for the guide list, then builds one SplashGuideHolder page and one indicator
 * dot per entry on the main thread, sets up the ViewPager and SplashGuidePageListener, and starts
 * the first video. currentPage and pages are shared with that listener, which changes pages and
 * dots. onPause and onResume pause and restart the current page's video. onNextClicked either
 * advances a page or, on the last page, leaves for VipActivity or MainActivity. onDestroy releases
 * every holder.
 */
package prilaren.com.pack.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.CustomViewPagerAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.SplashGuide;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivitySplashGuideBinding;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.MutedVideoView;
import prilaren.com.pack.view.SplashGuideHolder;

public class SplashGuideActivity extends Activity {
    private ActivitySplashGuideBinding binding;

    private List<SplashGuide> guides;
    /**
     * Package-visible so SplashGuidePageListener can reach each page's video. Stays null until the
     * posted build below has run.
     */
    List<SplashGuideHolder> pages;
    /**
     * Despite its name, this holds each holder's page view and is the page list given to the
     * adapter; the indicator dots are added to dotContainer separately.
     */
    private List<View> dotViews;

    /**
     * Index of the page on screen. It starts at 0 and is written only by SplashGuidePageListener
     * after it has used the old value.
     */
    int currentPage;

    private void loadGuides() {
        EventTracker.sendEvent("启动页闪屏_触发");
        // The callback thread is not fixed, so the result is moved to the main thread and dropped
        // if the activity is already closing.
        ConfigManager.getInstance().loadSplashGuides(list -> ThreadUtil.runOnMainThread(() -> {
            if (isDestroyed() || isFinishing())
                return;
            // Cleared as soon as any result arrives, null included, so SplashActivity stops
            // routing to this guide.
            StatusManager.getInstance().setShowSplashGuide(false);

            guides = list;
            if (guides == null) {
                return;
            }

            // Posted on the root view so the pages are built in a later main-thread pass, after
            // the content view set in onCreate has been attached.
            binding.getRoot().post(() -> {
                dotViews = new ArrayList<>(guides.size());
                pages = new ArrayList<>(guides.size());
                // Each dot is 7 dp square with 4 dp on each side. For example, three dots take 3 ×
                // (7 + 4 + 4) = 45 dp across.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ScreenUtils.dpToPx(7.0F),
                        ScreenUtils.dpToPx(7.0F));
                lp.leftMargin = ScreenUtils.dpToPx(4.0F);
                lp.rightMargin = ScreenUtils.dpToPx(4.0F);

                boolean first = false;
                for (int i = 0; i < guides.size(); i++) {
                    SplashGuideHolder gh = new SplashGuideHolder(
                            SplashGuideActivity.this,
                            binding.getRoot(),
                            SplashGuideActivity.this::onNextClicked);
                    gh.bind(guides, i);

                    pages.add(gh);
                    dotViews.add(gh.getView());

                    // 指示点的位置跟随第一页的顶部
                    if (!first) {
                        gh.reportTop((top) -> {
                            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) binding.dotContainer.getLayoutParams();
                            rp.topMargin = top - ScreenUtils.dpToPx(10.0F);
                            binding.dotContainer.requestLayout();
                        });
                        first = true;
                    }

                    ImageView dot = new ImageView(SplashGuideActivity.this);
                    dot.setImageResource(R.drawable.selector_splash_page_dot);
                    // Copied into a final local so each dot's listener jumps to its own page. The
                    // jump then fires SplashGuidePageListener like a swipe would.
                    int index = i;
                    dot.setOnClickListener((v) -> binding.viewPager.setCurrentItem(index));
                    binding.dotContainer.addView(dot, lp);
                }

                binding.viewPager.setAdapter(new CustomViewPagerAdapter<>(dotViews));
                binding.viewPager.addOnPageChangeListener(new SplashGuidePageListener(SplashGuideActivity.this));

                // ViewPager does not report selection of the initial page, so the first video is
                // started here directly.
                if (pages.size() > 0) {
                    pages.get(0)
                            .getVideoView()
                            .start();
                }
                // Marks the dot for currentPage, which is still 0 at this point.
                updateDots(currentPage);
            });
        }));
    }

    /**
     * Selects exactly the child at pos and deselects all others. A pos outside the range leaves no
     * dot selected.
     */
    final void updateDots(int pos) {
        int n = binding.dotContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            binding.dotContainer.getChildAt(i).setSelected(i == pos);
        }
    }

    private void pauseVideo() {
        // Nothing is paused before the pages are built or when the list is empty.
        if (pages == null || pages.size() <= 0) {
            return;
        }
        try {
            MutedVideoView videoView = pages
                    .get(currentPage)
                    .getVideoView();
            if (videoView != null && videoView.canPause()) {
                videoView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeVideo() {
        if (pages == null || pages.size() <= 0) {
            return;
        }
        try {
            MutedVideoView videoView = pages
                    .get(currentPage)
                    .getVideoView();
            // Starting is gated on canPause, the same check used when pausing.
            if (videoView != null && videoView.canPause()) {
                videoView.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onNextClicked(int index) {
        // The decision is based on currentPage rather than the index argument, and it reads
        // guides, which is set before any page exists.
        if (currentPage == guides.size() - 1) {
            // 启动页闪屏按钮点击
            EventTracker.sendEvent("启动页闪屏_打开应用");
            // 如果没有内购则打开内购页
            if (!BillingManager.hasAnyVip()) {
                // 统计触达
                EventTracker.sendEvent("内购页_进入_闪屏");
                // Users without any VIP go to VipActivity before the main screen; users with VIP
                // go straight to MainActivity. The guide finishes either way.
                VipActivity.launchForFinishJump(this, 6);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else {
            // Changing the item fires onPageSelected, which switches videos and updates
            // currentPage.
            binding.viewPager.setCurrentItem(currentPage + 1);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashGuideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        loadGuides();
    }

    @Override
    protected void onDestroy() {
        // pages is null when the guide list never arrived or never built, so there is nothing to
        // release.
        if (pages != null) {
            for (SplashGuideHolder gh : pages) {
                gh.release();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The video is paused before super.onPause; on resume it restarts only after
        // super.onResume.
        pauseVideo();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }
}
