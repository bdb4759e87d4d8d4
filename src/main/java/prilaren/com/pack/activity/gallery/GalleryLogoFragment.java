/*
 * Shows the symbols of one SymbolGroup in a three-column grid and hands the picked symbol back to
 * the host activity as its result. The group can arrive before or after the view exists.
 * applyGroup always stores it but only pushes symbols once setupRecyclerView has created the
 * adapter, and setupRecyclerView then loads any group stored earlier. A click on a paid symbol, by
 * a user without VIP whose image is not in StringSetHolder's second set, opens VipActivity.
 * Otherwise a downloaded symbol finishes at once and any other is downloaded behind a
 * ProgressDialog. The grid's scroll position is written to StateHolder.logoScrollState in
 * onDestroy and read back by a later instance when needUpdateRv is true.
 */
package prilaren.com.pack.activity.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.BaseFragment;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemClickListener;
import prilaren.com.pack.adapter.symbol.SymbolListAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.SymbolGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.FragmentGalleryLogoBinding;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;

public class GalleryLogoFragment extends BaseFragment implements ItemClickListener<Symbol> {

    private FragmentGalleryLogoBinding binding;
    private ProgressDialog progressDialog;
    private SymbolListAdapter adapter;
    /**
     * Last group passed to applyGroup; kept even while the adapter is null so setupRecyclerView
     * can show it later.
     */
    private SymbolGroup group;
    private int fromType;
    /**
     * When true, setupRecyclerView restores the offset that saveScrollPosition left in
     * StateHolder.logoScrollState.
     */
    private boolean needUpdateRv;

    /**
     * Both values go into the fragment arguments, which readArguments reads in onViewCreated, so
     * they are still there if the framework re-creates the fragment.
     */
    public static GalleryLogoFragment newInstance(int fromType, boolean needUpdateRv) {
        Bundle args = new Bundle();
        args.putInt("fromType", fromType);
        args.putBoolean("needUpdateRv", needUpdateRv);

        GalleryLogoFragment fragment = new GalleryLogoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGalleryLogoBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveScrollPosition();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupRecyclerView, since needUpdateRv decides there whether the scroll
        // position is restored.
        readArguments();
        setupRecyclerView();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromType = bundle.getInt("fromType");
            // With no arguments, fromType stays 0 and needUpdateRv stays false.
            needUpdateRv = bundle.getBoolean("needUpdateRv",false);
        }
    }

    private void setupRecyclerView() {
        adapter = new SymbolListAdapter();
        adapter.setClickListener(this);
        binding.rvSymbols.setAdapter(adapter);
        binding.rvSymbols.setLayoutManager(new GridLayoutManager(getContext(), 3));
        binding.rvSymbols.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
        // Loads a group that setGroup delivered before the view existed; later groups go through
        // applyGroup.
        if (group != null && adapter != null) {
            adapter.setSymbols(group.symbols);
        }

        if(needUpdateRv){
            restoreScrollPosition();
        }
    }

    private void restoreScrollPosition() {
        // post defers the scroll to a later message on the view's thread, after the grid set up
        // above has its adapter and layout manager attached.
        binding.rvSymbols.post(() -> {
            LinearLayoutManager manager = (GridLayoutManager) binding.rvSymbols.getLayoutManager();
            StateHolder.IntPair pair = StateHolder.logoScrollState;
            // pair.first is the adapter position and pair.second that item's top in pixels, as
            // saveScrollPosition stored them; for example (6, -40) puts item 6 forty pixels above
            // the top edge.
            manager.scrollToPositionWithOffset(pair.first, pair.second);
        });
    }

    public void setGroup(SymbolGroup group) {
        applyGroup(group, false);
    }

    /**
     * Passing the same group reference without force does nothing; force re-sends the stored list
     * to the adapter even when the reference is unchanged.
     */
    public void applyGroup(SymbolGroup group, boolean force) {
        if (this.group == group && !force) {
            return;
        }

        this.group = group;
        // A null group is still stored, but the adapter keeps showing its previous symbols.
        if (group == null || adapter == null) {
            return;
        }

        adapter.setSymbols(group.symbols);
    }

    public void refreshGroup(boolean force) {
        applyGroup(group, force);
    }

    /**
     * Stores the first fully visible item and its top edge; for example item 9 at 12 px is stored
     * as (9, 12). If no item is fully visible, findViewByPosition gets NO_POSITION and returns
     * null, so the pair is reset instead.
     */
    public void saveScrollPosition() {
        LinearLayoutManager manager = (GridLayoutManager) binding.rvSymbols.getLayoutManager();
        if (manager != null) {
            int position = manager.findFirstCompletelyVisibleItemPosition();
            View itemView = manager.findViewByPosition(position);
            StateHolder.IntPair pair = StateHolder.logoScrollState;
            if (itemView != null) {
                pair.set(position, itemView.getTop());
            } else {
                pair.reset();
            }
        }
    }

    @Override
    public void onItemClick(Symbol symbol) {
        // Refreshes downloadState before the check below decides between finishing and
        // downloading.
        symbol.updateDownloadState();

        EventTracker.sendCategoryEvent("模板","图形素材_" + symbol.symbolId + "_点击");
        // The paywall applies only when all three hold: the symbol is not free, the user has no
        // VIP, and the image is not in the second set.
        if(!symbol.isFree() && !BillingManager.hasAnyVip() && !StringSetHolder.getSecondSet().contains(symbol.image)){
            if(fromType == 4 || fromType == 6 || fromType == 7) {
                EventTracker.sendCategoryEvent("编辑页面", "编二_选图_进入_内购页_付费图形素材");
            }
            EventTracker.sendCategoryEvent("模板","图形素材_" + symbol.symbolId + "_进入内购页");
            // 进内购页面
            VipActivity.launchWithFlag(getActivity(), true);
            return;
        }

        // Only SUCCESS finishes; ING or FAIL both start a new download.
        if (symbol.downloadState == DownloadState.SUCCESS) {
            finishWithSymbol(symbol);
        } else {
            // download
            startDownload(symbol);
        }
    }

    /**
     * Returns the symbol through the activity result with imageType 5 and the fromType this
     * fragment was opened with, then finishes the host. Nothing happens if isActivityUnavailable
     * reports the activity gone.
     */
    private void finishWithSymbol(Symbol symbol) {
        if(isActivityUnavailable()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("symbol", symbol);
        intent.putExtra("imageType", 5);
        intent.putExtra("fromType", fromType);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void startDownload(Symbol symbol) {
        // This event is sent even when the availability check below then stops the download.
        if(fromType == 4 || fromType == 6 || fromType == 7) {
            EventTracker.sendCategoryEvent("编辑页面", "编二_选图_下载图形素材");
        }
        if(isActivityUnavailable()){
            return;
        }

        // Each download creates a new dialog in the field, so onDestroy and the callbacks below
        // dismiss the most recent one.
        progressDialog = new ProgressDialog(getContext());

        // set when the user cancels; later callbacks then only record the final state
        final boolean[] cancelDownload = new boolean[1];

        progressDialog.setCancelListener(() -> {
            if(fromType == 4 || fromType == 6 || fromType == 7) {
                EventTracker.sendCategoryEvent("编辑页面", "编二_选图_取消下载图形素材");
            }
            cancelDownload[0] = true;
            symbol.downloadState = DownloadState.FAIL;
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });

        progressDialog.show();
        DownloadHelper.getInstance().download("" + symbol.symbolId, symbol.getFileUrl(),
                symbol.getImagePath(), (taskId, current, total, state)
                        -> {
                    // Recording SUCCESS here lets a later click on this symbol finish at once
                    // instead of downloading again; no dialog or finish happens after a cancel.
                    if(cancelDownload[0]){
                        symbol.downloadState = DownloadState.FAIL;
                        if(state == DownloadState.SUCCESS){
                            symbol.downloadState = DownloadState.SUCCESS;
                       }
                        return;
                    }

                    if(state == DownloadState.SUCCESS){
                        // The dialog and the activity are only touched inside runOnMainThread.
                        ThreadUtil.runOnMainThread(() -> {
                            symbol.downloadState = DownloadState.SUCCESS;
                            if(progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            finishWithSymbol(symbol);
                        });
                    }else if(state == DownloadState.FAIL){
                        ThreadUtil.runOnMainThread(() -> {
                            symbol.downloadState = DownloadState.FAIL;
                            ToastUtil.showRes(R.string.Network_connection_failed);
                            if(progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        });
                    }else{
                        // Percent of bytes received, e.g. 512 of 2048 gives 25. If total is 0 the
                        // float division gives NaN or Infinity, which the int cast turns into 0 or
                        // Integer.MAX_VALUE.
                        int percent = (int) ((float) current / total * 100.0f);
                        ThreadUtil.runOnMainThread(() -> {
                            progressDialog.setProgress(percent);
                        });
                    }

                });
        // Set after the download is requested. Any state other than SUCCESS makes the next click
        // start the download again.
        symbol.downloadState = DownloadState.ING;
    }
}
