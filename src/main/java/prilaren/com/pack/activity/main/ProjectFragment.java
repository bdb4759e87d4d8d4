/*
 * Hosts the projects screen: two child lists, mockups at index 0 and designs at index 1, swapped
 * into containerView one at a time. loadProjects counts both data sets and picks the layout: an
 * empty view when both are empty, only the non-empty list with the tab bar hidden when one is
 * empty, and the tab bar with the current tab when both have items. onViewCreated builds the child
 * list before setupViews, because selectTab indexes it. Children call loadProjects after
 * deletions, and onResume calls it every time the screen returns.
 */
package prilaren.com.pack.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.SettingActivity;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.FragmentProjectBinding;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.RoundOutlineProvider;

public class ProjectFragment extends BaseMainFragment {

    private FragmentProjectBinding binding;
    /**
     * Index 0 holds the mockup list and index 1 the design list; selectTab, refreshMockupList and
     * refreshDesignList all rely on that order.
     */
    private List<BaseProjectFragment> fragments;
    private FragmentManager fragmentManager;

    private int currentTab; // 0 mockup 1 design
    /**
     * Tab bar visibility captured when the header is hidden and put back when it is shown again.
     */
    int savedHeaderVisibility;

    public static ProjectFragment newInstance() {
        Bundle args = new Bundle();
        ProjectFragment fragment = new ProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state has been saved, which can
     * happen when loadProjects results arrive late.
     */
    private void showFragment(Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.containerView, fragment);
        transaction.commitAllowingStateLoss();
    }

    private void refreshDesignList() {
        if (fragments != null && fragments.size() > 1 && fragments.get(1) instanceof ProjectDesignFragment) {
            ((ProjectDesignFragment) fragments.get(1)).loadDesigns();
        }
    }

    private void refreshMockupList() {
        if (fragments != null && fragments.size() > 1 && fragments.get(0) instanceof ProjectMockupFragment) {
            ((ProjectMockupFragment) fragments.get(0)).reloadProjects();
        }
    }

    /**
     * Positions other than 0 and 1 are stored but switch no fragment.
     */
    private void selectTab(int position) {
        if (position == 0) {
            binding.tvTabMockup.setSelected(true);
            binding.tvTabDesign.setSelected(false);
            showFragment(fragments.get(0));
        } else if (position == 1) {
            binding.tvTabMockup.setSelected(false);
            binding.tvTabDesign.setSelected(true);
            showFragment(fragments.get(1));
        }

        currentTab = position;
    }

    private void initFragments() {
        currentTab = 0;
        fragments = new ArrayList<>();
        fragments.add(ProjectMockupFragment.newInstance());
        fragments.add(ProjectDesignFragment.newInstance());
    }

    /**
     * Only stores the value; it takes effect on the next selectTab call, for example from
     * loadProjects when both lists have items.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    /**
     * Restoring the saved value instead of forcing VISIBLE keeps a tab bar that loadProjects had
     * hidden still hidden. The field starts at 0, which is View.VISIBLE, so showing before any
     * hide makes the bar visible.
     */
    public void setHeaderVisible(boolean visible) {
        if (visible) {
            binding.tabBar.setVisibility(savedHeaderVisibility);
        } else {
            savedHeaderVisibility = binding.tabBar.getVisibility();
            binding.tabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the unlock dialog of both child lists.
     */
    public void refreshAll() {
        for (BaseProjectFragment fragment : fragments) {
            fragment.resetUnlockDialog();
        }
    }

    // 选择合适类型的tab 全0 有1 有2 全1 如果子列表有变动则刷新子列表
    public void loadProjects(boolean refreshSubList) {
        // The counter starts at 2 and each data callback decrements it on the main thread, so the
        // layout is chosen once both sizes are in, whichever callback arrives first. Example: 3
        // mockups and 0 designs give sizes {3, 0}, which hides the tab bar and shows the mockup
        // list as tab 0.
        int[] tasks = {2};
        int[] sizes = new int[2];
        // Arrays hold the counter and sizes because the lambdas cannot reassign local variables.
        Runnable run = () -> ThreadUtil.runOnMainThread(() -> {
            tasks[0]--;
            if (tasks[0] <= 0) {
                if (sizes[0] == 0 && sizes[1] == 0) {
                    binding.tabBar.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                    binding.containerView.setVisibility(View.INVISIBLE);
                } else if (sizes[1] == 0) {
                    binding.tabBar.setVisibility(View.GONE);
                    currentTab = 0;
                    binding.emptyView.setVisibility(View.INVISIBLE);
                    binding.containerView.setVisibility(View.VISIBLE);
                    showFragment(fragments.get(0));
                    if (refreshSubList) {
                        refreshMockupList();
                    }
                } else if (sizes[0] == 0) {
                    binding.tabBar.setVisibility(View.GONE);
                    currentTab = 1;
                    binding.emptyView.setVisibility(View.INVISIBLE);
                    binding.containerView.setVisibility(View.VISIBLE);
                    showFragment(fragments.get(1));
                    if (refreshSubList) {
                        refreshDesignList();
                    }
                } else {
                    // Both lists have items, so the tab bar returns and the remembered tab is
                    // shown.
                    binding.tabBar.setVisibility(View.VISIBLE);
                    selectTab(currentTab);
                    if (refreshSubList) {
                        if (currentTab == 0) {
                            refreshMockupList();
                        } else if (currentTab == 1) {
                            refreshDesignList();
                        }
                    }

                    binding.emptyView.setVisibility(View.INVISIBLE);
                    binding.containerView.setVisibility(View.VISIBLE);
                }
            }
        });
        DataManager.getInstance().loadProjects((list) -> {
            sizes[0] = list.size();
            run.run();
        });
        DataManager.getInstance().loadDesigns((list) -> {
            sizes[1] = list.size();
            run.run();
        });
    }

    public void refreshVipButton() {
        // The button shows only while neither VIP nor a free trial is active.
        if (!BillingManager.isVipAvailable() && !BillingManager.isFreeTrialActive()) {
            binding.btnVip.setVisibility(View.VISIBLE);
        } else {
            binding.btnVip.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProjectBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts on every return so the layout reflects projects added or removed elsewhere.
        loadProjects(true);
        refreshVipButton();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede setupViews, whose selectTab call reads the fragment list.
        initFragments();
        setupViews();
    }

    /**
     * Switches MainActivity to its tab 0; does nothing under any other activity.
     */
    void goToHome() {
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        ((MainActivity) getActivity()).switchTab(0);
    }

    void openSettings() {
        EventTracker.logEvent("首页_设置");
        startActivity(new Intent(getContext(), SettingActivity.class));
    }

    void openVip() {
        if (getActivity() == null) {
            return;
        }
        EventTracker.logEvent("内购页_进入_首页按钮");
        VipActivity.launch(getActivity());
    }

    protected void setupViews() {

        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.tvHint.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.tvTabMockup.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.tvTabDesign.setTypeface(FontCache.getInstance().getDefaultFont());


        // Shows the remembered tab, 0 after initFragments, before the counts arrive.
        selectTab(currentTab);

        // Clips the tab bar to corners with a 10dp radius.
        binding.tabBar.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(10.0F)));
        binding.tabBar.setClipToOutline(true);

        loadProjects(true);

        binding.btnSettings.setOnClickListener(v -> openSettings());
        binding.btnGoHome.setOnClickListener(v -> goToHome());
        binding.btnVip.setOnClickListener(v -> openVip());
        // Each tab click reselects its tab and reloads that list.
        binding.tvTabMockup.setOnClickListener(v -> {
            selectTab(0);
            refreshMockupList();
        });
        binding.tvTabDesign.setOnClickListener(v -> {
            EventTracker.logEvent("首页_历史项目_设计");
            selectTab(1);
            refreshDesignList();
        });
    }
}
