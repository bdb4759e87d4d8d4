package prilaren.com.pack.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mockupfor.everything.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.CanvasSizeActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.databinding.ActivityMainBinding;
import prilaren.com.pack.dialog.GuideDialog;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.event.BaseEvent;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.StatusManager;

/**
 * The home screen: the Template tab (mockups and designs) and the Project tab (saved work) in a
 * pager that only the tab bar moves, and the "+" menu that starts a custom mockup, a new canvas or
 * a background removal.
 */
public class MainActivity extends BaseActivity {

    /**
     * fromType values of GalleryPhotoActivity: 8 opens the custom mockup editor with the photo,
     * 9 removes the photo's background and opens it in the eraser.
     */
    private static final int FROM_CUSTOM_MOCKUP = 8;
    private static final int FROM_REMOVE_BG = 9;

    private ActivityMainBinding binding;
    private TemplateFragment templateFragment;
    private ProjectFragment projectFragment;
    private int currentTab;

    /**
     * Switches the pager to the Template (0) or Project (1) tab.
     */
    public void switchTab(int tab) {
        currentTab = tab;
        binding.viewPager.setCurrentItem(tab, false);
        boolean template = tab == 0;
        binding.ivTemplate.setSelected(template);
        binding.tvTemplate.setSelected(template);
        binding.ivProject.setSelected(!template);
        binding.tvProject.setSelected(!template);
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pagerId>:<position>"; after recreation
     * the restored page is reused, so calls reach the fragment actually shown.
     */
    @Nullable
    private Fragment findPageFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + binding.viewPager.getId() + ":" + position);
    }

    private void initPages() {
        Fragment template = findPageFragment(0);
        templateFragment = template instanceof TemplateFragment ? (TemplateFragment) template : TemplateFragment.newInstance();
        Fragment project = findPageFragment(1);
        projectFragment = project instanceof ProjectFragment ? (ProjectFragment) project : ProjectFragment.newInstance();

        templateFragment.setMockupListener(new MockupFragment.MockupActionListener() {
            @Override
            public void onCustomClick() {
                openCustomMockup();
            }

            @Override
            public void onHelpClick() {
                new GuideDialog(MainActivity.this).show();
            }
        });

        binding.viewPager.setScrollable(false);
        binding.viewPager.setOffscreenPageLimit(1);
        // Only the shown tab is resumed, so ProjectFragment reloads its lists each time it is
        // switched to.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? templateFragment : projectFragment;
            }
        });
    }

    private void initViews() {
        binding.tabTemplate.setOnClickListener(v -> switchTab(0));
        binding.tabProject.setOnClickListener(v -> switchTab(1));

        binding.ivAdd.setOnClickListener(v -> setAddMenuVisible(true));
        binding.ivAddMenuClose.setOnClickListener(v -> setAddMenuVisible(false));
        binding.shadeArea.setOnClickListener(v -> setAddMenuVisible(false));
        binding.rlCustomMockup.setOnClickListener(v -> {
            setAddMenuVisible(false);
            openCustomMockup();
        });
        binding.rlNewCanvas.setOnClickListener(v -> {
            setAddMenuVisible(false);
            startActivity(new Intent(this, CanvasSizeActivity.class));
        });
        binding.rlRemoveBg.setOnClickListener(v -> {
            setAddMenuVisible(false);
            openGalleryPhoto(FROM_REMOVE_BG);
        });

        // The tip points new users to the custom mockup in the "+" menu until they first use it.
        binding.ivCustomMockupTips.setOnClickListener(v -> setAddMenuVisible(true));
        refreshCustomMockupTips();

        // Marks a debug build on the home screen.
        binding.tvTest.setVisibility(App.isDevBuild ? View.VISIBLE : View.GONE);
        setAddMenuVisible(false);
    }

    private void setAddMenuVisible(boolean visible) {
        binding.rlAddMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void refreshCustomMockupTips() {
        binding.ivCustomMockupTips.setVisibility(StatusManager.getInstance().isFirstUseCustom() ? View.VISIBLE : View.GONE);
    }

    private void openCustomMockup() {
        StatusManager.getInstance().setFirstUseCustom(false);
        refreshCustomMockupTips();
        openGalleryPhoto(FROM_CUSTOM_MOCKUP);
    }

    private void openGalleryPhoto(int fromType) {
        Intent intent = new Intent(this, GalleryPhotoActivity.class);
        intent.putExtra("fromType", fromType);
        startActivity(intent);
    }

    /**
     * A share token copied to the clipboard is imported into the projects; the Project tab then
     * shows it.
     */
    private void checkShareImport() {
        ShareManager.getInstance().importShared(this, getWindow().getDecorView(), new ShareManager.ShareCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onInfo(ShareInfo info) {
            }

            @Override
            public void onReady(ShareTemplate template) {
                template.getProject();
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    new ShareMessageDialog(MainActivity.this)
                            .setMessage(getString(R.string.import_share_project_success_hint))
                            .show();
                    switchTab(1);
                    if (projectFragment.getView() != null) {
                        projectFragment.loadProjects(true);
                    }
                });
            }

            @Override
            public void onProgress(int level, float progress) {
            }

            @Override
            public void onCancel() {
            }
        }, null);
    }

    /**
     * 1003: a finished design asks to be seen among the saved designs. 1004: a custom template was
     * saved, so the mockup lists are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        if (event.getEventType() == 1003) {
            projectFragment.setCurrentTab(1);
            switchTab(1);
        } else if (event.getEventType() == 1004) {
            if (templateFragment.getView() != null) {
                templateFragment.reloadPageData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockEvent(UnlockEvent event) {
        if (templateFragment.getView() != null) {
            templateFragment.onUnlockEvent(event);
        }
    }

    /**
     * Any purchase refreshes the VIP buttons and the lock marks. A credit pack bought while this
     * screen is on top also confirms the purchase and moves an open unlock dialog on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        if (templateFragment.getView() != null) {
            templateFragment.updateVipButtonVisibility();
            templateFragment.refreshPages();
        }
        if (projectFragment.getView() != null) {
            projectFragment.refreshVipButton();
        }
        if (BillingManager.isCreditSku(event.getSku()) && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), success -> {
                if (templateFragment.getView() != null) {
                    templateFragment.onUnlockDialogChanged();
                }
                if (projectFragment.getView() != null) {
                    projectFragment.refreshAll();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (binding.rlAddMenu.getVisibility() == View.VISIBLE) {
            setAddMenuVisible(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initPages();
        initViews();
        switchTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("currentTab", 0));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkShareImport();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
