/*
 * Hosts a tabbed picker of up to three pages (designs, symbols, photos) in a ViewPager, with the
 * set of pages chosen by the integer "fromType" intent extra. onCreate reads the extras and then
 * builds the pages, reusing any fragments the FragmentManager restored. It also restores the last
 * viewed page from StateHolder, which onDestroy writes back. Tab clicks and swipes both go through
 * setTabSelected, so the three tab views mirror the pager. Purchase events from the default
 * EventBus clear the banner ad and refresh the pages, and each resume registers a share-import
 * callback.
 */
package prilaren.com.pack.activity.gallery;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.ad.admob.banner.BannerAdFragmentActivity;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.databinding.ActivityGalleryBinding;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.helper.StateHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends BannerAdFragmentActivity {

    private ActivityGalleryBinding binding;

    /**
     * Source code passed by the caller, -1 when absent; 4, 6 and 7 select the two-page layout,
     * while 0 and 1 choose which analytics events are sent.
     */
    private int fromType;
    /**
     * Photo aspect ratio forwarded to GalleryPhotoFragment; defaults to 1.0 when the extra is
     * missing.
     */
    private float ratio;
    /**
     * Pages in pager order, built once in setupViewPager and read by the adapter and by
     * onPurchaseEvent, which tells pages apart by their class.
     */
    private List<Fragment> fragments;

    /**
     * Marks exactly one of the three tab views as selected; an index outside 0 to 2 leaves all
     * tabs unchanged.
     */
    private void setTabSelected(int index) {
        if (index == 0) {
            binding.tvTab1.setSelected(true);
            binding.tvTab2.setSelected(false);
            binding.tvTab3.setSelected(false);
        } else if (index == 1) {
            binding.tvTab1.setSelected(false);
            binding.tvTab2.setSelected(true);
            binding.tvTab3.setSelected(false);
        } else if (index == 2) {
            binding.tvTab1.setSelected(false);
            binding.tvTab2.setSelected(false);
            binding.tvTab3.setSelected(true);
        }
    }

    @Nullable
    private Fragment findPageFragment(int position) {
        // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager id>:<item
        // id>, and getItemId here returns the position, so this finds a page the FragmentManager
        // restored after recreation. Reusing it keeps the list in step with the fragment the
        // adapter actually shows, instead of a fresh instance that would never be attached.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + binding.viewPager.getId() + ":" + position);
    }
    private void readIntentExtras() {
        this.fromType = getIntent().getIntExtra("fromType", -1);
        this.ratio = getIntent().getFloatExtra("ratio", 1.0f);
    }

    private void setupViewPager() {
        if (fromType == 4) {
            EventTracker.sendEvent("编辑页面", "编二_添加图片");
        }

        fragments = new ArrayList<>();
        // Position of the photo page: 1 when only the symbol and photo pages exist, 2 when the
        // design page comes first.
        int index = 1;

        if (isSpecialSource()) {
            Fragment f0 = findPageFragment(0);
            GallerySymbolFragment symbolFragment = f0 instanceof GallerySymbolFragment? (GallerySymbolFragment) f0 : GallerySymbolFragment.newInstance(fromType);
            fragments.add(symbolFragment);
            binding.tvTab1.setText(R.string.Symbol);
        } else {
            Fragment f0 = findPageFragment(0);
            GalleryDesignFragment designFragment = f0 instanceof GalleryDesignFragment? (GalleryDesignFragment) f0 : GalleryDesignFragment.newInstance(fromType);
            fragments.add(designFragment);
            // The third tab only appears in the three-page layout; the two-page layout labels tab
            // 1 as Symbol, so photos land on tab 2.
            binding.tvTab3.setVisibility(View.VISIBLE);
            index = 2;

            Fragment f1 = findPageFragment(1);
            GallerySymbolFragment symbolFragment = f1 instanceof GallerySymbolFragment? (GallerySymbolFragment) f1 : GallerySymbolFragment.newInstance(fromType);
            fragments.add(symbolFragment);
            binding.tvTab2.setText(R.string.Symbol);
        }

        Fragment fp = findPageFragment(index);
        GalleryPhotoFragment photoFragment = fp instanceof GalleryPhotoFragment ? (GalleryPhotoFragment) fp : GalleryPhotoFragment.newInstance(fromType, ratio);
        fragments.add(photoFragment);


        // Keeps every page alive offscreen so swiping never destroys a page's view, while
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }
        });
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                binding.viewPager.setCurrentItem(position);
                setTabSelected(position);
                // log the selected tab depending on where the gallery was opened from
                if (position == 0) {
                    if (fromType == 0) {
                        EventTracker.sendEvent("编辑页面", "图片_Logotab");
                    } else if (fromType == 1) {
                        EventTracker.sendEvent("编辑页面", "添加_图片_Logotab");
                    } else if (isSpecialSource()) {
                        EventTracker.sendEvent("编辑页面", "编二_选图_图形素材tab");
                    }

                } else if (position == 1) {
                    if (isSpecialSource()) {
                        EventTracker.sendEvent("编辑页面", "编二_选图tab");
                    } else if (fromType == 0) {
                        EventTracker.sendEvent("编辑页面", "图片_Symboltab");
                    } else if (fromType == 1) {
                        EventTracker.sendEvent("编辑页面", "添加_图片_Symboltab");
                    }

                } else if (position == 2) {
                    // The two-page layout has no position 2, so this branch sends nothing for it.
                    if (isSpecialSource()) {
                        return;
                    }

                    if (fromType == 0) {
                        EventTracker.sendEvent("编辑页面", "图片_图片tab");
                    } else if (fromType == 1){
                        EventTracker.sendEvent("编辑页面", "添加_图片_添加_图片tab");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restores the page from the previous gallery; ViewPager clamps an out-of-range index to
        // the last page (a saved 2 becomes 1 in the two-page layout), so the tabs are set from
        // getCurrentItem rather than the stored value.
        binding.viewPager.setCurrentItem(StateHolder.galleryPage, false);
        setTabSelected(binding.viewPager.getCurrentItem());
    }

    // sources that show only the symbol and photo tabs
    private boolean isSpecialSource() {
        return fromType == 4 || fromType == 6 || fromType == 7;
    }


    private void removeAdBanner() {
        // Only VIP users lose the banner; the container is emptied rather than removed, and a
        // missing view is ignored.
        if (BillingManager.hasAnyVip()) {
            View adBanner = findViewById(R.id.adBanner);
            if (adBanner != null) {
                FrameLayout adBannerLayout = (FrameLayout) adBanner;
                adBannerLayout.removeAllViews();
            }
        }
    }

    /**
     * Called on every resume; runOnUiThread shows the success dialog on the main thread whichever
     * thread calls onReady.
     */
    protected void registerShareListener() {
        ShareManager shareManager = ShareManager.getInstance();
        shareManager.importShared(this, getWindow().getDecorView(), new ShareManager.ShareCallback() {
            @Override
            public void onFailure() { }

            @Override
            public void onInfo(ShareInfo shareInfo) { }

            @Override
            public void onReady(ShareTemplate shareTemplate) {
                // import project
                shareTemplate.getProject();
                runOnUiThread(() -> new ShareMessageDialog(GalleryActivity.this)
                        .setMessage(getString(R.string.import_share_project_success_hint))
                        .show());
            }

            @Override
            public void onProgress(int level, float progress) {}

            @Override
            public void onCancel() {
            }
        }, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is printed, and the event is reported as
        // not consumed by returning false.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the gallery.
        finish();
    }

    public void onClick(View v) {
        // Tab clicks move the pager and update the tabs directly; when the page actually changes,
        // the page listener repeats setTabSelected and logs the event.
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvTab1:
                binding.viewPager.setCurrentItem(0);
                setTabSelected(0);
                break;
            case R.id.tvTab2:
                binding.viewPager.setCurrentItem(1);
                setTabSelected(1);
                break;
            case R.id.tvTab3:
                binding.viewPager.setCurrentItem(2);
                setTabSelected(2);
                break;
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGalleryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Paired with the unregister in onDestroy; onPurchaseEvent is delivered on the main
        // thread.
        EventBus.getDefault().register(this);

        // Must run before setupViewPager, which uses fromType and ratio to choose and create the
        // pages.
        readIntentExtras();

        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read back by the next setupViewPager, so the next gallery opens on the same tab.
        StateHolder.galleryPage = binding.viewPager.getCurrentItem();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        removeAdBanner();
        // Page 0 is a design page in the three-page layout and a symbol page otherwise, so the
        // refresh call is chosen by class; page 1 is refreshed only when it is the symbol page.
        if (BillingManager.hasAnyVip()) {
            if (fragments != null && fragments.size() > 0) {
                if (fragments.get(0) instanceof GalleryDesignFragment) {
                    ((GalleryDesignFragment) fragments.get(0)).refreshAdapter();
                } else if (fragments.get(0) instanceof GallerySymbolFragment) {
                    ((GallerySymbolFragment) fragments.get(0)).refreshCurrentPage();
                }
            }
            if (fragments != null && fragments.size() > 1 && fragments.get(1) instanceof GallerySymbolFragment) {
                ((GallerySymbolFragment) fragments.get(1)).refreshCurrentPage();
            }
        }

        // The success dialog is shown only for credit SKUs and only while this activity is on top;
        // its callback dismisses the VIP dialog on the design page when one exists.
        if (BillingManager.isCreditSku(event.getSku()) && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), result -> {
                if (fragments != null && fragments.size() > 0 && fragments.get(0) instanceof GalleryDesignFragment) {
                    ((GalleryDesignFragment) fragments.get(0)).dismissVipDialog();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so a purchase made elsewhere removes the banner when the user
        // returns here.
        removeAdBanner();
        registerShareListener();
    }
}
