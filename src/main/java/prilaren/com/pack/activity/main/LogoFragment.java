/*
 * Design tab of the home screen, with three tabs: featured logo groups, single mockups and cutout
 * (multi-mockup) groups. It loads the three group lists with ConfigManager load types 0, 1 and 2
 * and caches each one. Only the list matching designGroupType is shown; tab clicks record
 * analytics and switch to the cached list. Clicking a group opens LogoKindsActivity with the
 * current type and the group's category. It also starts the cutout-model asset pack download and
 * shows a network error toast when a download-failure event arrives.
 */
package prilaren.com.pack.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.kinds.LogoKindsActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.DesignTabAdapter;
import prilaren.com.pack.adapter.logo.LogoFragmentAdapter;
import prilaren.com.pack.bean.logo.DesignTab;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.FragmentLogoBinding;
import prilaren.com.pack.event.AssetPackDownloadFailEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.utils.AssetPackUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoFragment extends BaseMainFragment {
    private FragmentLogoBinding binding;
    /**
     * The three caches stay null until their load callback runs; showGroups ignores a null list.
     */
    private List<LogoGroup> logoGroups;
    private List<LogoGroup> singleMockupGroups;
    private List<LogoGroup> multiMockupGroups;
    private LogoFragmentAdapter adapter;
    private DesignTabAdapter tabAdapter;
    private LinearLayoutManager layoutManager;
    private ItemActionListener<Logo> logoClickListener;

    /**
     * Index of the selected tab, which doubles as the load type and the designGroupType extra: 0,
     * 1 or 2.
     */
    private int designGroupType = 0;

    public static LogoFragment newInstance() {

        Bundle args = new Bundle();

        LogoFragment fragment = new LogoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A list that has not loaded yet (null) leaves the current rows alone. Otherwise the adapter
     * gets its own copy of the list.
     */
    private void showGroups(List<LogoGroup> groups) {
        if (groups == null) {
            return;
        }
        adapter.setGroups(new ArrayList<>(groups));
        if (binding.rvGroups.getAdapter() != null) {
            binding.rvGroups.getAdapter().notifyDataSetChanged();
        }
    }

    private void observeGroups() {
        // The three loads may finish in any order. Each callback caches its list but only displays
        // it while its tab is selected, so a late result for another tab never replaces the
        // visible rows.
        ConfigManager.getInstance().loadLogoGroupsByType(1, groups -> ThreadUtil.runOnMainThread(() -> {
            if (isActivityUnavailable()) {
                return;
            }
            singleMockupGroups = groups;
            if (designGroupType == 1) {
                showGroups(groups);
            }
        }));
        ConfigManager.getInstance().loadLogoGroupsByType(2, groups -> ThreadUtil.runOnMainThread(() -> {
            if (isActivityUnavailable()) {
                return;
            }
            multiMockupGroups = groups;
            if (designGroupType == 2) {
                showGroups(groups);
            }
        }));
        ConfigManager.getInstance().loadLogoGroupsByType(0, groups -> ThreadUtil.runOnMainThread(() -> {
            if (isActivityUnavailable()) {
                return;
            }
            logoGroups = groups;
            if (designGroupType == 0) {
                showGroups(groups);
            }
        }));
        // Started only when the pack is missing; a failed download is reported through
        // AssetPackDownloadFailEvent.
        if (!AssetPackUtil.isAssetPackReady("asset_cutout_model")) {
            AssetPackUtil.downloadAssetPack("asset_cutout_model");
        }
    }

    private void setupViews() {
        adapter = new LogoFragmentAdapter(getContext());
        // setLogoClickListener must be called before the view is created, since the listener is
        // only handed over here.
        adapter.setLogoClickListener(logoClickListener);
        // The group click passes the tab that is selected when the click happens, not the one set
        // at setup.
        adapter.setOnGroupClickListener(group -> {
            Intent intent = new Intent(getActivity(), LogoKindsActivity.class);
            intent.putExtra("designGroupType", designGroupType);
            intent.putExtra("category", group.getLcName());
            startActivity(intent);
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.rvGroups.setAdapter(adapter);
        binding.rvGroups.setLayoutManager(layoutManager);
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(getContext());
        tabLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvTabs.setLayoutManager(tabLayoutManager);
        List<DesignTab> designTabs = new ArrayList<>();
        designTabs.add(new DesignTab(R.drawable.selector_design_icon_featured, R.string.btn_feature));
        designTabs.add(new DesignTab(R.drawable.selector_design_icon_logos, R.string.btn_logo_design));
        designTabs.add(new DesignTab(R.drawable.selector_design_icon_cutout, R.string.btn_cutout_design));
        tabAdapter = new DesignTabAdapter(designTabs);
        binding.rvTabs.setAdapter(tabAdapter);
        tabAdapter.setOnTabClickListener(this::onTabClicked);
        // Tab 0 is highlighted at start, matching the initial designGroupType of 0.
        tabAdapter.setSelectedPosition(0);
    }

    public void refreshAdapter() {
        if (binding.rvGroups.getAdapter() != null) {
            binding.rvGroups.getAdapter().notifyDataSetChanged();
        }
    }

    public void reloadLogos() {
        // Puts the refreshed groups into the adapter whatever tab is selected, and leaves the
        // three caches unchanged.
        ConfigManager.getInstance().refreshLogoGroups(groups -> ThreadUtil.runOnMainThread(() -> {
            if (isActivityUnavailable()) {
                return;
            }
            adapter.setGroups(new ArrayList<>(groups));
            refreshAdapter();
        }));
    }

    public void showCutoutGroups() {
        showGroups(multiMockupGroups);
        designGroupType = 2;
        tabAdapter.setSelectedPosition(2);
    }

    /**
     * For example, index 2 calls showCutoutGroups, which already sets the type and highlight to 2;
     * these are then set again below. An unknown index shows nothing new but is still stored as
     * designGroupType.
     */
    public void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                showGroups(logoGroups);
                break;
            case 1:
                showGroups(singleMockupGroups);
                break;
            case 2:
                showCutoutGroups();
                break;
        }
        designGroupType = tabIndex;
        tabAdapter.setSelectedPosition(designGroupType);
    }

    public void setLogoClickListener(ItemActionListener<Logo> logoClickListener) {
        this.logoClickListener = logoClickListener;
    }

    /**
     * Delivered on the main thread, because registration happens in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAssetPackDownloadFailEvent(AssetPackDownloadFailEvent event) {
        ToastUtil.showText(getString(R.string.network_error));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLogoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, which can happen when the view
        // is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The adapter and tabs must exist before observeGroups, because its callbacks call
        // showGroups.
        setupViews();
        observeGroups();
    }

    /**
     * Records an analytics event for tabs 0 to 2, then switches tabs.
     */
    public void onTabClicked(int position) {
        if (position == 0) {
            EventTracker.track("新首页_Design_精选_点击");
        } else if (position == 1) {
            EventTracker.track("新首页_Design_Logo_点击");
        } else if (position == 2) {
            EventTracker.track("新首页_Design_抠图_点击");
        }
        selectTab(position);
    }
}
