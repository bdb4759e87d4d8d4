/*
 * Shows a two-page home screen: page 0 holds a MockupFragment and page 1 a LogoFragment. Pages
 * switch by swiping or by tapping the tabs, and the tab labels are restyled on each page change.
 * Taps on logo templates from either page go to onLogoClick. Free templates open DesignActivity,
 * downloading first when needed. Paid ones either open VipActivity or show a PurchaseCreditsDialog
 * whose confirmation UnlockConfirmListener handles using logoId. A cancelled VipActivity visit
 * sets pendingUnlockCheck, which onResume consumes. The selected logo id and preview path survive
 * recreation through the saved instance state.
 */
package prilaren.com.pack.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoDownloadHelper;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.FragmentTemplateBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.event.UnlockEvent;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.AssetPackUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadState;

public class TemplateFragment extends BaseMainFragment {
    private FragmentTemplateBinding binding;
    /**
     * Only read in initPageFragments, so it must be set before onViewCreated to reach the mockup
     * page.
     */
    private MockupFragment.MockupActionListener mockupListener;

    /**
     * Cached on first use in setupViewPager and handed to the pager adapter.
     */
    private FragmentManager childFragmentManager;
    /**
     * Index 0 is the mockup page and index 1 the logo page; it stays null until initPageFragments
     * runs, which the refresh and reload methods check.
     */
    private List<BaseMainFragment> pageFragments;
    private ProgressDialog progressDialog;

    /**
     * Holds the hasCanceled value from VipActivity's callback; onResume reads it once and clears
     * it.
     */
    private boolean pendingUnlockCheck;

    /**
     * Package-visible so UnlockConfirmListener can dismiss it on confirm.
     */
    PurchaseCreditsDialog unlockDialog;
    private String logoPreviewPath;
    /**
     * Id of the last tapped logo, read by UnlockConfirmListener; 0 means none, and the listener
     * then charges nothing.
     */
    long logoId;

    /**
     * The fragment needs no parameters, so it gets an empty argument bundle.
     */
    public static TemplateFragment newInstance() {
        Bundle args = new Bundle();
        TemplateFragment fragment = new TemplateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshLogoPage() {
        if (pageFragments == null) {
            return;
        }
        // Both size and type are checked, so a call before the pages exist or with another page
        // layout does nothing.
        if (pageFragments.size() > 1 && pageFragments.get(1) instanceof LogoFragment) {
            LogoFragment logoFragment = (LogoFragment) pageFragments.get(1);
            logoFragment.refreshAdapter();
        }
    }

    private void refreshMockupPage() {
        if (pageFragments == null) {
            return;
        }
        if (pageFragments.size() > 0 && pageFragments.get(0) instanceof MockupFragment) {
            MockupFragment mockupFragment = (MockupFragment) pageFragments.get(0);
            // Reloads the template groups instead of only redrawing the adapter.
            mockupFragment.loadTemplateGroups();
        }
    }

    private void showLogoUnlockDialog() {
        // The quiet credits check decides whether a purchase dialog is shown at all; its result
        // arrives in the callback, which switches to the main thread before building views.
        UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo",
                true,
                integer -> {
                    ThreadUtil.runOnMainThread(() -> {
                        if (isDetachedOrFinishing()) {
                            return;
                        }
                        // map the credits check result to the purchase dialog mode
                        int dialogType = 3;
                        if (integer == 0) {
                            dialogType = 2;
                        } else if (integer != 2) {
                            if (integer != 3) {
                                return;
                            }
                            dialogType = 1;
                        }
                        unlockDialog = new PurchaseCreditsDialog(getActivity(), dialogType, "logo");
                        // The confirm handler reads logoId from this fragment, so logoId must be
                        // set before this dialog is shown.
                        unlockDialog.setListener(new UnlockConfirmListener(this));
                        unlockDialog.addImage(logoPreviewPath);
                        unlockDialog.show();
                    });
                });
    }

    /**
     * Package-visible so UnlockConfirmListener can call it after credits have been charged.
     */
    final void showUnlockSuccessDialog() {
        AskDialog dialog = new AskDialog(getContext());
        dialog.setTips(getString(R.string.credits_unlocked_logo_success));
        dialog.setSureText(getString(R.string.Get_it));
        dialog.show();
    }

    private void setCurrentPage(int position) {
        // Only two pages exist, so other positions are ignored instead of reaching the pager.
        if (position < 0 || position > 1) return;
        binding.viewPager.setCurrentItem(position, true);
    }

    private void openDesign(Logo logo) {
        if (isDetachedOrFinishing())
            return;
        // The editor receives the path of a temporary design built from the logo, together with
        // fixed designFromType and activityType values.
        Design design = TempDesign.createByLogo(logo);
        Intent intent = new Intent(getActivity(), DesignActivity.class);
        intent.putExtra("designFromType",0);
        intent.putExtra("designJsonPath",design.getInfoPath());
        intent.putExtra("activityType", 3);

        getActivity().startActivity(intent);
    }

    @OnClick(R.id.ll_mockup)
    void onClickLlMockup() {
        setCurrentPage(0);
    }

    @OnClick(R.id.ll_design)
    void onClickLlDesign() {
        setCurrentPage(1);
    }

    private void updateTabStyle(int position) {
        // The selected tab gets text size 19, the darker color and a visible indicator. The other
        // tab gets size 16 and an invisible indicator that still keeps its layout space.
        binding.tvMockup.setTextSize(position == 0 ? 19 : 16);
        binding.tvMockup.setTextColor(Color.parseColor(position == 0 ? "#393939" : "#809892"));
        binding.mockupIndicator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

        binding.tvDesign.setTextSize(position == 1 ? 19 : 16);
        binding.tvDesign.setTextColor(Color.parseColor(position == 1 ? "#393939" : "#809892"));
        binding.designIndicator.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void downloadLogo(Logo logo) {
        if (isDetachedOrFinishing()) {
            return;
        }

        progressDialog = new ProgressDialog(getContext());
        // A one-element array, so the cancel listener and the download callback can share a
        // mutable flag from inside lambdas.
        final boolean[] downloadFailed = {false};
        // Cancelling deletes the partial files, marks the logo as failed and sets the flag, so a
        // later download callback will not open the editor.
        progressDialog.setCancelListener(() -> {
            FileUtils.deleteFile(logo.getFileDirPath());
            logo.downloadState = DownloadState.FAIL;
            downloadFailed[0] = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        LogoDownloadHelper.downloadLogo(logo, state -> {

            // After a cancel, the logo stays FAIL unless the download still reports SUCCESS, in
            // which case it is marked SUCCESS for the next tap; the editor is not opened from
            // here.
            if (downloadFailed[0]) {
                logo.downloadState = DownloadState.FAIL;
                if (state == DownloadState.SUCCESS) {
                    logo.downloadState = DownloadState.SUCCESS;
                }
                return;
            }

            // On success the progress dialog is closed first. The editor then opens only if the
            // fragment is still attached and the user did not cancel meanwhile.
            ThreadUtil.runOnMainThread(() -> {
                if (state == DownloadState.SUCCESS) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (isDetachedOrFinishing() || downloadFailed[0]) {
                        return;
                    }
                    openDesign(logo);
                }
            });
        }, progressDialog);
        // Marked as in progress after the download request has been issued.
        logo.downloadState = DownloadState.ING;
    }

    @Nullable
    private Fragment findPageFragment(int position) {
        // Builds the tag that FragmentPagerAdapter gives its pages, the container id plus the item
        // id, to find a page the child manager restored after recreation.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + binding.viewPager.getId() + ":" + position);
    }

    private void initPageFragments() {
        pageFragments = new ArrayList<>();

        // One listener serves both pages; only item clicks do something, and the action callback
        // is empty.
        final ItemActionListener<Logo> logoActionListener = new ItemActionListener<Logo>() {
            @Override
            public void onItemClick(Logo logo) {
                onLogoClick(logo);
            }

            @Override
            public void onItemAction(Logo logo) {

            }

        };

        MockupFragment mockupFragment;
        // Reusing a restored page matters because FragmentPagerAdapter reattaches fragments found
        // by tag and does not call getItem for them. A fresh instance would be ignored, and the
        // restored one would have no listeners set.
        Fragment existMockupFragment = findPageFragment(0);
        if (existMockupFragment instanceof MockupFragment) {
            mockupFragment = (MockupFragment) existMockupFragment;
        } else {
            mockupFragment = MockupFragment.newInstance();
        }
        // The logo and cutout shortcuts on the mockup page switch to page 1 and then select tab 1
        // or tab 2 of the logo page.
        mockupFragment.setLogoAction(() -> {
            setCurrentPage(1);
            if (pageFragments != null && pageFragments.size() > 1 && pageFragments.get(1) instanceof LogoFragment) {
                LogoFragment logoFragment = (LogoFragment) pageFragments.get(1);
                logoFragment.selectTab(1);
            }
        });
        mockupFragment.setCutoutAction(() -> {
            setCurrentPage(1);
            if (pageFragments != null && pageFragments.size() > 1 && pageFragments.get(1) instanceof LogoFragment) {
                LogoFragment logoFragment = (LogoFragment) pageFragments.get(1);
                logoFragment.selectTab(2);
            }
        });
        mockupFragment.setActionListener(mockupListener);
        mockupFragment.setLogoCallback(logoActionListener);
        pageFragments.add(mockupFragment);


        LogoFragment logoFragment;
        Fragment existLogoFragment = findPageFragment(1);
        if (existLogoFragment instanceof LogoFragment) {
            logoFragment = (LogoFragment) existLogoFragment;
        } else {
            logoFragment = LogoFragment.newInstance();
        }
        logoFragment.setLogoClickListener(logoActionListener);
        pageFragments.add(logoFragment);
    }

    protected void setupViewPager() {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }
        // The limit equals the page count, two here, so both pages stay created while the other is
        // visible.
        binding.viewPager.setOffscreenPageLimit(pageFragments.size());
        binding.viewPager.setScrollable(true);
        // With this behavior only the visible page reaches the resumed state; the other stays
        // started.
        binding.viewPager.setAdapter(new FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
                return super.instantiateItem(container, position);
            }
        });

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selecting page 1 is logged; every selection restyles the tabs.
                if (position == 1) {
                    EventTracker.logEvent("新首页_Design_点击");
                }
                updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    /**
     * Routes a template tap: paid templates go through the credits check, while free ones open in
     * the editor, downloading first when their state is FAIL.
     */
    public void onLogoClick(Logo logo) {
        if (logo.isCutoutTemplate) {
            EventTracker.logCategoryEvent("模板","CUTOUT_" + logo.id + "_点击");
            EventTracker.logEvent("抠图模板_总点击");
        } else {
            EventTracker.logCategoryEvent("模板","LOGO_" + logo.id + "_点击");
        }

        int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // Stored before any dialog opens because showLogoUnlockDialog, UnlockConfirmListener and
        // onSaveInstanceState read these fields.
        logoPreviewPath = logo.getPreviewPath();
        logoId = logo.id;
        // Cutout templates need the cutout model asset pack; its download starts here if it is not
        // ready, without waiting for it.
        if (logo.isCutoutTemplate && !AssetPackUtil.isAssetPackReady("asset_cutout_model")) {
            AssetPackUtil.downloadAssetPack("asset_cutout_model");
        }
        if (!logo.isFree()) {
            // With zero credits the purchase page opens directly; its callback stores whether the
            // user cancelled in pendingUnlockCheck, which onResume checks.
            if (credits == 0) {
                if (logo.isCutoutTemplate) {
                    EventTracker.logCategoryEvent("模板","CUTOUT_" + logo.id + "_进入内购页");
                } else {
                    EventTracker.logCategoryEvent("模板","LOGO_" + logo.id + "_进入内购页");
                }
                VipActivity.launchWithCallback(getActivity(),
                        true, hasCanceled -> pendingUnlockCheck = hasCanceled);
            } else {
                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true,  (error) -> {
                    ThreadUtil.runOnMainThread(() -> {
                        if (isDetachedOrFinishing()) {
                            return;
                        }
                        // Results 2 and 3 send the user to the purchase page. Any other result
                        // runs showLogoUnlockDialog, which repeats the same check to pick the
                        // dialog mode.
                        if (error == 2 || error == 3) {
                            VipActivity.launchWithCallback(getActivity(), true,  hasCanceled -> pendingUnlockCheck = hasCanceled);
                        } else {
                            showLogoUnlockDialog();
                        }
                    });
                });
            }
        } else {
            // The download state is refreshed before branching: a SUCCESS logo opens at once, a
            // FAIL logo is downloaded, and any other state does nothing.
            logo.updateDownloadState();
            if (logo.downloadState == DownloadState.SUCCESS) {
                openDesign(logo);
            } else if (logo.downloadState == DownloadState.FAIL) {
                downloadLogo(logo);
            }
        }
    }

    /**
     * Types 1 and 2 both redraw the mockup page, and only type 1 also redraws the logo page; for
     * example, UnlockConfirmListener's UnlockEvent(1) refreshes both.
     */
    public void onUnlockEvent(UnlockEvent event) {

        if (event.skuType == 2 || event.skuType == 1) {
            if (pageFragments != null && pageFragments.size() > 0 && pageFragments.get(0) instanceof MockupFragment) {
                MockupFragment mockupFragment = (MockupFragment) pageFragments.get(0);
                if (mockupFragment != null) {
                    mockupFragment.refreshAdapter();
                }
            }
        }

        if (event.skuType == 1) {
            if (pageFragments != null && pageFragments.size() > 1  && pageFragments.get(1) instanceof LogoFragment) {
                LogoFragment logoFragment = (LogoFragment) pageFragments.get(1);
                if (logoFragment != null) {
                    logoFragment.refreshAdapter();
                }
            }
        }
    }

    public void refreshPages() {
        refreshMockupPage();
        refreshLogoPage();
    }

    /**
     * Values other than 0 and 1 are ignored.
     */
    public void refreshPage(int currentPage) {
        if (currentPage == 0) {
            refreshMockupPage();
        } else if (currentPage == 1) {
            refreshLogoPage();
        }
    }

    /**
     * Unlike refreshPages, this asks each page to reload its data: reloadTemplates on the mockup
     * page and reloadLogos on the logo page.
     */
    public void reloadPageData() {
        if (pageFragments == null) {
            return;
        }

        if (pageFragments.size() > 0 && pageFragments.get(0) instanceof MockupFragment) {
            MockupFragment mockupFragment = (MockupFragment) pageFragments.get(0);
            if (mockupFragment != null) {
                mockupFragment.reloadTemplates();
            }
        }
        if (pageFragments.size() > 1 && pageFragments.get(1) instanceof LogoFragment) {
            LogoFragment logoFragment = (LogoFragment) pageFragments.get(1);
            if (logoFragment != null) {
                logoFragment.reloadLogos();
            }
        }
    }

    public void setMockupListener(MockupFragment.MockupActionListener listener) {
        mockupListener = listener;
    }

    /**
     * Only a dialog that is showing is switched to mode 2 and told about the purchase; otherwise
     * nothing happens.
     */
    public void onUnlockDialogChanged() {
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.setMode(2);
            unlockDialog.reportPurchaseSuccess();
        }
    }

    public void updateVipButtonVisibility() {
        // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
        // shift.
        if (BillingManager.isVipAvailable() || BillingManager.isFreeTrialActive()) {
            binding.ivVip.setVisibility(View.INVISIBLE);
        } else {
            binding.ivVip.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.iv_setting)
    void onClickIvSetting() {
        if (getActivity() == null) {
            return;
        }
        EventTracker.logEvent("首页_设置");
        Intent intent = new Intent(getContext(), SettingActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.iv_vip)
    void onClickIvVip() {
        if (getActivity() == null) {
            return;
        }
        EventTracker.logEvent("内购页_进入_首页按钮");
        VipActivity.launch(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife then binds the root so the @OnClick handlers are
        // wired through TemplateFragment_ViewBinding.
        binding = FragmentTemplateBinding.inflate(inflater);
        ButterKnife.bind(this, binding.getRoot());
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a still open purchase dialog so it does not outlive the fragment.
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // After a cancelled visit to the purchase page, the unlock dialog shows only when the user
        // has no VIP and holds credits. For example, cancelled, no VIP and 5 credits shows it,
        // while 0 credits does not.
        if (pendingUnlockCheck && !BillingManager.hasAnyVip() && credits != 0) {
            showLogoUnlockDialog();
        }
        // Cleared on every resume, so one cancelled purchase visit prompts at most once.
        pendingUnlockCheck = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment can still show the preview and unlock the same logo.
        outState.putString("logoPreviewPath", logoPreviewPath);
        outState.putLong("logoId", logoId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults of null and 0 match the fresh state; an id of 0 makes UnlockConfirmListener
            // charge nothing.
            logoPreviewPath = savedInstanceState.getString("logoPreviewPath", null);
            logoId = savedInstanceState.getLong("logoId", 0);
        }
        // Pages must exist before the adapter is set, since the adapter reads pageFragments for
        // its count and items.
        initPageFragments();
        setupViewPager();
    }
}
