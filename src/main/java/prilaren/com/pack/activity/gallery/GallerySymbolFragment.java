/*
 * Presents symbol groups as pages of a ViewPager2, one GalleryLogoFragment per group, with a
 * vertical tab layout kept in step with the pages. Tapping a symbol either opens the VIP screen
 * for paid content, returns an already downloaded symbol, or downloads it under a cancelable
 * progress dialog first. A returned symbol goes to the host activity as imageType 5 with the
 * caller's fromType. The selected tab is saved in StateHolder.symbolTabState on destroy and
 * restored when the groups load.
 */
package prilaren.com.pack.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.BaseFragment;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemClickListener;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.SymbolGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.FragmentGallerySymbolBinding;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.adapter.TabAdapter;
import q.rorbin.verticaltablayout.widget.ITabView.TabBadge;
import q.rorbin.verticaltablayout.widget.ITabView.TabIcon;
import q.rorbin.verticaltablayout.widget.ITabView.TabTitle;
import q.rorbin.verticaltablayout.widget.TabView;

//模板 - 图形素材
public class GallerySymbolFragment extends BaseFragment implements ItemClickListener<Symbol> {

    private int fromType;
    private ProgressDialog downloadDialog;
    /**
     * Rebuilt by setupGroups with one page fragment per group, in group order; the ViewPager2
     * adapter and getFragmentAt both index into this list.
     */
    private final List<GalleryLogoFragment> logoFragments = new ArrayList<>();
    private FragmentGallerySymbolBinding binding;

    public static GallerySymbolFragment newInstance(int fromType) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", fromType);

        GallerySymbolFragment fragment = new GallerySymbolFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadSymbols() {
        // The groups are applied on the main thread and ignored when null or when the activity is
        // gone. The tabs stay invisible while the saved tab is selected and the pages are built,
        // and become visible on the next layout pass. The pager then jumps to the saved page
        // without animation.
        ConfigManager.getInstance().loadSymbolGroups(symbolGroups -> {
            ThreadUtil.runOnMainThread(() -> {

                if (isActivityUnavailable() || symbolGroups == null) {
                    return;
                }

                binding.tabLayout.setVisibility(View.INVISIBLE);
                binding.tabLayout.setTabSelected(StateHolder.symbolTabState.first);
                setupGroups(symbolGroups);

                binding.tabLayout.post(() -> binding.tabLayout.setVisibility(View.VISIBLE));
                binding.viewPager.setCurrentItem(StateHolder.symbolTabState.first, false);
            });
        });
    }

    /**
     * Only the page at the saved tab index is created with the second newInstance argument set to
     * true.
     */
    private void setupGroups(List<SymbolGroup> groups) {
        logoFragments.clear();
        for (int i = 0; i < groups.size(); i++) {
            SymbolGroup group = groups.get(i);
            GalleryLogoFragment fragment = GalleryLogoFragment.newInstance(fromType, i == StateHolder.symbolTabState.first);
            fragment.setGroup(group);
            logoFragments.add(fragment);
        }

        // The adapter hands back the prebuilt instances instead of creating new fragments.
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return logoFragments.get(position);
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        });
        // Swiping a page selects the matching tab and sends an analytics event for its group.
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                scrollToGroup(groups, position);
            }
        });
        binding.tabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabView tab, int position) {
                // Selecting a tab moves the pager only when an adapter is attached.
                if (binding.viewPager.getAdapter() != null && binding.viewPager.getAdapter().getItemCount() >= position) {
                    binding.viewPager.setCurrentItem(position);
                }
            }

            @Override
            public void onTabReselected(TabView tab, int position) {
            }
        });
        // Each tab has a white background and a 14-size text title using the group's getLcName; no
        // icons or badges are shown.
        binding.tabLayout.setTabAdapter(new TabAdapter() {
            @Override
            public int getBackground(int position) {
                return Color.WHITE;
            }

            @Override
            public int getCount() {
                return groups.size();
            }

            @Override
            public TabTitle getTitle(int position) {
                TabTitle.Builder builder = new TabTitle.Builder();
                builder.setContent(groups.get(position).getLcName());
                builder.setTextColor(0xFF535353, 0xFF9C9C9C);
                builder.setTextSize(14);
                return builder.build();
            }

            @Override
            public TabIcon getIcon(int position) {
                return null;
            }

            @Override
            public TabBadge getBadge(int position) {
                return null;
            }
        });
    }

    /**
     * Called on every page change. The event name is built from the group's name, and the event is
     * skipped when the list holds null at that position.
     */
    private void scrollToGroup(List<SymbolGroup> groups, int groupPosition) {
        binding.tabLayout.setTabSelected(groupPosition, true, false);

        SymbolGroup symbolGroup = groups.get(groupPosition);
        if (symbolGroup != null) {
            EventTracker.sendEvent("编二_symbol_" + symbolGroup.name);
        }
    }

    @Nullable
    private Fragment getFragmentAt(int position) {
        // Returns null for positions past the end of the list.
        if (position >= logoFragments.size()) {
            return null;
        } else {
            return logoFragments.get(position);
        }
    }

    /**
     * The symbol goes back with imageType 5, and the host activity finishes.
     */
    private void returnSymbol(Symbol symbol) {
        if (isActivityUnavailable()) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("symbol", symbol);
        data.putExtra("imageType", 5);
        data.putExtra("fromType", fromType);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromType = arguments.getInt("fromType");
        }
    }

    public void refreshCurrentPage() {
        // Only the page currently shown is refreshed.
        int currentItem = binding.viewPager.getCurrentItem();
        GalleryLogoFragment fragment = (GalleryLogoFragment) getFragmentAt(currentItem);
        if (fragment != null) {
            fragment.refreshGroup(true);
        }
    }

    @Override
    public void onItemClick(Symbol symbol) {
        symbol.updateDownloadState();

        EventTracker.sendEvent("模板", "图形素材_" + symbol.symbolId + "_点击");

        if (!symbol.isFree() && !BillingManager.hasAnyVip() && !StringSetHolder.getSecondSet().contains(symbol.image)) {
            if (fromType == 4 ||fromType == 6 ||fromType == 7) {
                EventTracker.sendEvent("编辑页面", "编二_选图_进入_内购页_付费图形素材");
            }
            EventTracker.sendEvent("模板", "图形素材_" + symbol.symbolId + "_进入内购页");

            VipActivity.launchWithFlag(getActivity(), true);
        } else {
            if (symbol.downloadState == DownloadState.SUCCESS) {
                returnSymbol(symbol);
            } else {
                downloadSymbol(symbol);
            }
        }
    }

    /**
     * Stores the selected tab index and the tab layout's vertical scroll; loadSymbols later reads
     * only the tab index.
     */
    public void saveScrollPosition() {
        StateHolder.IntPair pair = StateHolder.symbolTabState;
        pair.set(binding.tabLayout.getSelectedTabPosition(), binding.tabLayout.getScrollY());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGallerySymbolBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveScrollPosition();

        // Dismisses a download dialog that is still showing, so a download in flight does not
        // leave it behind.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();
        loadSymbols();
    }

    public void downloadSymbol(Symbol symbol) {
        if (fromType == 4 ||fromType == 6 ||fromType == 7) {
            EventTracker.sendEvent("编辑页面", "编二_选图_下载图形素材");
        }

        if (isActivityUnavailable()) {
            return;
        }

        downloadDialog = new ProgressDialog(getContext());
        // A one-element array, so the cancel lambda and the download callback can both write the
        // flag.
        boolean[] isCanceled = new boolean[1];
        downloadDialog.setCancelListener(() -> {
            if (fromType == 4 ||fromType == 6 ||fromType == 7) {
                EventTracker.sendEvent("编辑页面", "编二_选图_取消下载图形素材");
            }
            // Cancelling marks the symbol as failed and closes the dialog, but the download itself
            // keeps running.
            isCanceled[0] = true;
            symbol.downloadState = DownloadState.FAIL;
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
        DownloadHelper.getInstance().download(symbol.symbolId + "", symbol.getFileUrl(), symbol.getImagePath(), (key, pNow, pTotal, downloadState) -> {
            // After a cancel the callback only records the state: a download that still succeeds
            // marks the symbol SUCCESS, so the next tap returns it without downloading, but
            // nothing is returned now.
            if (isCanceled[0]) { //取消下载
                symbol.downloadState = DownloadState.FAIL;
                if (downloadState == DownloadState.SUCCESS) {
                    symbol.downloadState = DownloadState.SUCCESS;
                }
                return;
            }

            if (downloadState == DownloadState.SUCCESS) {
                ThreadUtil.runOnMainThread(() -> {
                    symbol.downloadState = DownloadState.SUCCESS;
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    if (!isActivityUnavailable()) {
                        returnSymbol(symbol);
                    }
                });
            } else if (downloadState == DownloadState.FAIL) {
                ThreadUtil.runOnMainThread(() -> {
                    symbol.downloadState = DownloadState.FAIL;
                    ToastUtil.showRes(R.string.Network_connection_failed);
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                });
            } else {
                // Progress is a whole percentage. For example, 250 of 1000 bytes gives 0.25 * 100,
                // which shows as 25.
                ThreadUtil.runOnMainThread(() -> downloadDialog.setProgress((int) (pNow / (float) pTotal * 100)));
            }
        });
        // Set after the download call, so this value stays until a later callback changes it.
        symbol.downloadState = DownloadState.ING;
    }
}
