/*
 * Lists logo templates grouped by category in a vertical list, with a row of category tabs that
 * follows the list. loadCategoryData reads the intent extras and fetches groups asynchronously. On
 * the main thread it builds the adapter, then one tab per group in the same order, so a tab's
 * index equals its group's adapter position. Tab clicks scroll the list, and list scrolls select a
 * tab; the skipNextScroll flag stops a programmatic scroll from re-selecting a tab. Tapping a paid
 * logo starts a credits or VIP flow, while a free logo is downloaded if needed and then opened in
 * the editor or returned to the caller.
 */
package prilaren.com.pack.activity.kinds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.utils.FileUtils;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.ItemActionListener;
import prilaren.com.pack.adapter.logo.LogoGroupAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.logo.LogoDownloadHelper;
import prilaren.com.pack.bean.logo.LogoGroup;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivityTemplateKindsBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.ProgressDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.ValueRunnable;
import prilaren.com.pack.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoKindsActivity extends BaseActivity implements ItemActionListener<Logo> {
    /**
     * Created lazily by the first addCategoryTab call; index i holds the tab for adapter position
     * i.
     */
    private List<TextView> tabViews;

    private TextView selectedTab;
    // true means skip the next onScroll event, which was caused by a tab click or by loading the data
    private boolean skipNextScroll;

    private LinearLayoutManager layoutManager;

    /**
     * Read from the "toEdit" extra, default true; chooses between opening the editor and returning
     * the logo id as the result.
     */
    public boolean toEdit;

    private String category;
    private RepeatToastDialog repeatToastDialog;
    private int designGroupType;
    /**
     * Set when a tab matches the requested category and run once all tabs exist; if several group
     * names match, the last one wins.
     */
    private ValueRunnable<View> pendingScroll;
    private ProgressDialog progressDialog;

    private ActivityTemplateKindsBinding binding;

    LogoGroupAdapter groupAdapter;
    PurchaseCreditsDialog unlockDialog;
    /**
     * Set by the VipActivity callback, consumed and cleared in onResume.
     */
    private boolean pendingCreditsUnlock;

    /**
     * The last logo tapped, read by showUnlockDialog.
     */
    private Logo selectedLogo;

    /**
     * Adds one tab of 30dp height for the group and records it in tabViews, so tabs must be added
     * in adapter order.
     */
    private void addCategoryTab(final LogoGroup group) {
        if (tabViews == null) {
            tabViews = new ArrayList<>();
        }
        String categoryName = group.getLcName();
        View itemTab = LayoutInflater.from(LogoKindsActivity.this)
                .inflate(R.layout.listitem_tab_category, binding.tabContainer, false);
        final TextView tabText = itemTab.findViewById(R.id.tvText);
        tabText.setText(categoryName);
        tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent("模板", "LOGO全部展示页_点击" + group.name);
                selectTabAndScroll(tabText);
            }
        });
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(30.0F));
        binding.tabLayout.addView(itemTab, lp);
        tabViews.add(tabText);

        // select the requested category once all tabs are added
        if (categoryName.equals(category)) {
            // onValue ignores its argument and uses the captured tabText; posting defers the
            // scroll until the tab row has been laid out.
            pendingScroll = new ValueRunnable<View>(tabText) {
                @Override
                public void onValue(View data) {
                    binding.tabLayout.post(()-> selectTabAndScroll(tabText));
                }
            };
        }
    }

    /**
     * pos is an adapter position, valid only while it is below tabViews.size().
     */
    private void selectTabAt(int pos) {
        selectTab(tabViews.get(pos));
    }

    private void selectTab(TextView tab) {
        // Re-selecting the current tab does nothing, so repeated scroll callbacks do no extra
        // work.
        if (selectedTab == tab) {
            return;
        }
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        if (tab != null) {
            selectedTab = tab;
            selectedTab.setSelected(true);
            // Keeps the newly selected tab visible within the tab row.
            binding.tabLayout.scrollToChild(tab);
        }
    }

    private void selectTabAndScroll(TextView tab) {
        // Set before scrolling so the onScrolled event caused by scrollToTab is ignored rather
        // than moving the selection again.
        skipNextScroll = true;
        selectTab(tab);
        scrollToTab(tab);
    }

    private void downloadThenProceed(Logo logo) {
        progressDialog = new ProgressDialog(this);
        // A one-element array lets the cancel listener and the download callback, both lambdas,
        // share a flag they can change.
        boolean[] cancel = new boolean[]{false};
        progressDialog.setCancelListener(()->{
            // Cancelling deletes the partial files and marks the logo failed so it will be
            // downloaded again next time.
            FileUtils.deleteFile(logo.getFileDirPath());
            logo.downloadState = DownloadState.FAIL;
            cancel[0] = true;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();
        LogoDownloadHelper.downloadLogo(logo, state -> {
            // After a cancel the result is only recorded: a download that still succeeded is kept
            // as SUCCESS, but the screen does not proceed.
            if (cancel[0]) {
                logo.downloadState = DownloadState.FAIL;
                if (state == DownloadState.SUCCESS) {
                    logo.downloadState = DownloadState.SUCCESS;
                }
                return;
            }
            ThreadUtil.runOnMainThread(() -> {
                // Only SUCCESS closes the dialog and proceeds; the activity must still be alive
                // and not cancelled.
                if (state == DownloadState.SUCCESS) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isFinishing() && !isDestroyed() && !cancel[0]) {
                        finishWithLogo(logo);
                    }
                }
            });
        }, progressDialog);
        // The state is marked ING once the download request has been issued.
        logo.downloadState = DownloadState.ING;
    }

    private void finishWithLogo(Logo logo) {
        // In edit mode the editor opens and this screen stays in the back stack; otherwise the
        // logo id goes back to the caller and the screen finishes.
        if (toEdit) {
            openDesign(logo);
        } else {
            Intent intent = new Intent();
            intent.putExtra("logoId", logo.id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Missing extras fall back to toEdit true and designGroupType 0; with a null group list
     * nothing is built and the screen stays empty.
     */
    private void loadCategoryData() {
        category = getIntent().getStringExtra("category");
        toEdit = getIntent().getBooleanExtra("toEdit", true);
        designGroupType = getIntent().getIntExtra("designGroupType", 0);
        if (!TextUtils.isEmpty(category)) {
            EventTracker.trackEvent("模板", "LOGO_" + category + "_全部");
        }
        ConfigManager.getInstance().loadLogoGroupsByType(designGroupType, logoGroups -> {
            if (logoGroups == null) {
                return;
            }
            ThreadUtil.runOnMainThread(()->{
                // Setting the adapter can trigger an onScrolled event, which this flag swallows so
                // the first tab is not auto-selected over the requested one.
                skipNextScroll = true;
                setupRecyclerView(logoGroups);
                for (LogoGroup logoGroup : logoGroups) {
                    addCategoryTab(logoGroup);
                }
                // run pending task
                if (pendingScroll != null) {
                    // Runs only after every tab exists, so the requested tab's index in tabViews
                    // matches its adapter position.
                    pendingScroll.run();
                    pendingScroll = null;
                }
            });
        });
    }

    private void setupRecyclerView(List<LogoGroup> logoGroups) {
        groupAdapter = new LogoGroupAdapter(this);
        groupAdapter.setLogoListener(this);
        groupAdapter.setGroups(logoGroups);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        binding.recyclerView.setAdapter(groupAdapter);
        binding.recyclerView.setLayoutManager(layoutManager);

        binding.tvAccess.setText(R.string.access_to_all_logos);
        // The access banner is shown only to users without any VIP; onPurchaseEvent hides it
        // again.
        if (!BillingManager.hasAnyVip()) {
            binding.tvAccess.setVisibility(View.VISIBLE);
        }
        // A blank 100dp footer lets the last group scroll up to the top of the list.
        View footer = new View(this);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(100.0F)));
        groupAdapter.setFooterView(footer);

        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // One skip absorbs exactly one scroll event, after which tracking resumes.
                if (skipNextScroll) {
                    // consume the skip
                    skipNextScroll = false;
                    return;
                }
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // The footer after the last group has no tab, so the last group stands for it.
                int lastVisible = Math.min(layoutManager.findLastVisibleItemPosition(), tabViews.size() - 1);
                if (firstVisible == lastVisible) {
                    selectTabAt(firstVisible);
                    return;
                } else {
                    // compare the last visible group with the one before it
                    if (firstVisible != lastVisible - 1) {
                        // Only the last two visible groups are compared; for example, with
                        // firstVisible 2 and lastVisible 4, firstVisible becomes 3.
                        firstVisible = lastVisible - 1;
                    }
                    View lastView = layoutManager.findViewByPosition(lastVisible);
                    if (lastView != null) {
                        int top = lastView.getTop();
                        int half = binding.recyclerView.getHeight() / 2;
                        // If the last group's top is above the middle of the list, it is selected;
                        // otherwise the one before it is. With a 1000px list, a top of 400 selects
                        // lastVisible.
                        if (top < half) {
                            selectTabAt(lastVisible);
                        } else {
                            selectTabAt(firstVisible);
                        }
                    } else {
                        // A null view means the position has no laid-out child, so the earlier
                        // group is chosen.
                        selectTabAt(firstVisible);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });
    }

    private void scrollToPosition(int pos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // An offset of 0 puts the group's header at the top of the list instead of just bringing
        // it into view.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    private void scrollToTab(TextView tab) {
        // Relies on tab index equalling adapter position, which holds because tabs and groups are
        // created in the same order.
        int index = tabViews.indexOf(tab);
        scrollToPosition(index);
    }

    private void showUnlockDialog() {
        // Captured so the dialog still unlocks this logo even if the user taps another one before
        // the callback arrives.
        final Logo tmp = selectedLogo;
        if (tmp == null) {
            return;
        }
        UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, unlocked -> ThreadUtil.runOnMainThread(() -> {
            int mode = -1;
            // The credits result is mapped to a dialog mode: 0 becomes 2, 2 becomes 3 and 3
            // becomes 1; any other value shows no dialog.
            switch (unlocked) {
                case 0:
                    mode = 2;
                    break;
                case 2:
                    mode = 3;
                    break;
                case 3:
                    mode = 1;
                    break;
                default:
                    return;
            }
            unlockDialog = new PurchaseCreditsDialog(LogoKindsActivity.this, mode, "logo");
            unlockDialog.setListener(new LogoUnlockListener(LogoKindsActivity.this, "logo", tmp));
            unlockDialog.addImage(tmp.getPreviewPath());
            unlockDialog.show();
        }));
    }

    final void showUnlockSuccessDialog() {
        AskDialog successDialog = new AskDialog(LogoKindsActivity.this);
        successDialog.setTips(getString(R.string.credits_unlocked_logo_success));
        successDialog.setSureText(getString(R.string.Get_it));
        successDialog.show();
    }

    /**
     * Builds a temporary design from the logo and passes its info file path to the editor instead
     * of the design object.
     */
    private void openDesign(Logo logo) {
        Design design = TempDesign.createByLogo(logo);
        Intent intent = new Intent(this, DesignActivity.class);
        intent.putExtra("designFromType", 0);
        intent.putExtra("designJsonPath", design.getInfoPath());
        intent.putExtra("activityType", 3);
        startActivity(intent);
    }

    /**
     * Handles the back button and the "access all logos" banner, which opens the VIP screen.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvAccess) {
            EventTracker.track("内购页_进入_解锁全部LOGO模板");
            VipActivity.launch(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTemplateKindsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered here and unregistered in onDestroy, so purchase events only arrive while the
        // activity exists.
        EventBus.getDefault().register(this);

        loadCategoryData();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away, so they do not outlive the
        // activity.
        if (repeatToastDialog != null && repeatToastDialog.isShowing()) {
            repeatToastDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Gaining any VIP redraws the logos and hides the banner, whatever the SKU bought.
        if (BillingManager.hasAnyVip()) {
            groupAdapter.notifyDataSetChanged();
            binding.tvAccess.setVisibility(View.GONE);
        }

        // show purchase succeed dialog
        if (BillingManager.isCreditSku(event.getSku()) && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), success -> {
                if (unlockDialog != null && unlockDialog.isShowing()) {
                    // Switches an open unlock dialog to mode 2 so the user can continue unlocking
                    // with the credits just bought.
                    unlockDialog.setMode(2);
                    unlockDialog.reportPurchaseSuccess();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // Offers the unlock only after the VIP screen reported a result, and only when the user is
        // still not VIP and has credits; the flag is cleared either way.
        if (pendingCreditsUnlock && !BillingManager.hasAnyVip() && credits != 0) {
            showUnlockDialog();
        }
        pendingCreditsUnlock = false;
    }

    @Override
    public void onItemClick(Logo logo) {
        selectedLogo = logo;
        final int credits = UserManager.getInstance().getCreditsManager().getCredits();
        // Paid logos never reach the download path here; they go through credits or the VIP screen
        // instead.
        if (!logo.isFree()) {
            // With zero credits the VIP screen opens directly, and its result decides whether
            // onResume later shows the unlock dialog.
            if (credits == 0) {
                VipActivity.launchWithCallback(this, true, result -> pendingCreditsUnlock = result);
            } else {
                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, unlocked -> ThreadUtil.runOnMainThread(() -> {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    // Results 2 and 3 send the user to the VIP screen; any other result leads to
                    // showUnlockDialog, which asks the credits manager again.
                    if (unlocked.intValue() == 2 || unlocked.intValue() == 3) {
                        VipActivity.launchWithCallback(this, true, result -> pendingCreditsUnlock = result);
                    } else {
                        showUnlockDialog();
                    }
                }));
            }
            return;
        }

        // Refreshes the state from storage so a logo that is already on disk is used without
        // downloading it again.
        logo.updateDownloadState();
        if (logo.downloadState != DownloadState.SUCCESS) {
            downloadThenProceed(logo);
        } else {
            finishWithLogo(logo);
        }
    }

    @Override
    public void onItemAction(Logo logo) {

    }
}
