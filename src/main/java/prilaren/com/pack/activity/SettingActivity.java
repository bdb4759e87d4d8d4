/*
 * Settings screen that sends each settings row to its destination and keeps the free-trial banner,
 * credits count and credits tab in step with billing state. onCreate inflates the view binding,
 * binds the annotated fields against the same content view, and fills the static text. onResume
 * re-reads trial and credit state on every return, so changes made in screens opened from here,
 * such as the credits purchase, show up. Row taps arrive through onViewClicked and
 * onClickTabCredits, and each logs an analytics event before acting, except the back button.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.debug.DebugMenu;

import common.share.intent.ShareHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.feedback.FeedbackManager;
import com.mockupfor.everything.R;

import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.databinding.ActivitySettingBinding;
import prilaren.com.pack.dialog.RateDialog;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ShareUtils;

public class SettingActivity extends BaseActivity {
    /**
     * Created on first use and then reused, so repeated taps on the rate row show the same dialog
     * instance.
     */
    private RateDialog rateDialog;

    /**
     * View binding for the whole layout; the credits text and credits tab are reached only through
     * it, as they have no annotated fields.
     */
    private ActivitySettingBinding binding;

    @BindView(R.id.tvSetting)
    TextView tvSetting;
    @BindView(R.id.appVersion)
    TextView appVersion;

    @BindView(R.id.tvFreeLeft)
    TextView tvFreeLeft;
    @BindView(R.id.tvFreeTrial)
    TextView tvFreeTrial;
    @BindView(R.id.freeLayout)
    View freeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Must follow setContentView, because the annotated fields are looked up in the content
        // view set just above.
        ButterKnife.bind(this);
        DebugMenu.attachTrigger(tvSetting);

        initViews();

        tvSetting.setFocusable(true);
        tvSetting.requestFocus();
    }
    @Override
    protected void onResume() {
        super.onResume();

        refreshFreeTrial();
        refreshCredits();
    }

    private void initViews() {
        tvSetting.setTypeface(FontCache.getInstance().getDefaultFont());
        tvFreeLeft.setTypeface(FontCache.getInstance().getDefaultFont());
        tvFreeTrial.setTypeface(FontCache.getInstance().getDefaultFont());
        // Produces two lines: the app name, then the Version label, two spaces and the package's
        // versionName.
        appVersion.setText(getString(R.string.app_name) + "\n" + getString(R.string.Version) + "  " + getVersionName());

        refreshCredits();
    }

    /**
     * One handler for nine rows, chosen by view id; an id not listed falls to default and does
     * nothing.
     */
    @OnClick({R.id.ivBack, R.id.tabShare, R.id.tabRate, R.id.tabPrivacy, R.id.tabTerms, R.id.tabFAQ, R.id.tabFeedback, R.id.tabProfession, R.id.tabFollowIns})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tabShare:
                share();
                break;
            case R.id.tabRate:
                showRateDialog();
                break;
            case R.id.tabPrivacy:
                openPrivacy();
                break;
            case R.id.tabTerms:
                openTerms();
                break;
            case R.id.tabFAQ:
                openFaq();
                break;
            case R.id.tabFeedback:
                openFeedback();
                break;
            case R.id.tabProfession:
                EventTracker.logEvent("首页_设置_vip信息");
                startActivity(new Intent(this, ProfessionMsgActivity.class));
                break;
            case R.id.tabFollowIns:
                EventTracker.logEvent("首页_设置_关注ins");
                ShareUtils.openInstagramProfile(this);
                break;
            default:
                break;
        }
    }

    private void openFaq() {
        EventTracker.logEvent("设置_FAQ");
        startActivity(new Intent(this, FAQActivity.class));
    }

    private void openPrivacy() {
        EventTracker.logEvent("首页_设置_隐私政策");
        WebDetailActivity.openPrivacyPolicy(this);
    }

    private void openTerms() {
        EventTracker.logEvent("首页_设置_使用条款");
        Intent intent = new Intent(this, SettingAgreementItemActivity.class);
        // Type 0 makes SettingAgreementItemActivity show the terms document, while type 1 selects
        // the privacy policy there.
        intent.putExtra("agreementType", 0);
        startActivity(intent);
    }

    private void refreshCredits() {
        // Skips the update if it is called before onCreate has set binding.
        if (binding != null) {
            binding.tvCredits.setText(UserManager.getInstance().getCreditsManager().getCreditsText());
        }
    }

    @OnClick(R.id.tab_credits)
    void onClickTabCredits() {
        EventTracker.logEvent("设置页_代币");
        CreditsPurchaseActivity.start(this);
    }

    public String getVersionName() {
        try {
            PackageManager packageManager = getPackageManager();
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws, so the version label then shows "1.0".
        return "1.0";
    }

    public void openFeedback() {
        EventTracker.logEvent("首页_设置_反馈");
        FeedbackManager.getInstance().startFeedback(this);
    }

    public void showRateDialog() {
        EventTracker.logEvent("首页_设置_评价");
        if (rateDialog == null) {
            // The callbacks read the rateDialog field when a button is pressed, by which time the
            // assignment below has completed.
            rateDialog = new RateDialog(this, () -> {
                // Recorded before the store listing opens, and the dialog is closed afterwards.
                StatusManager.getInstance().setHaveToRate();
                EventTracker.logEvent("首页_设置_评价_去评星");
                ShareUtils.openInGooglePlay(this, getPackageName());
                rateDialog.dismiss();
            }, () -> {
                EventTracker.logEvent("首页_设置_评价_反馈");
                // The dialog is closed before the feedback flow starts.
                rateDialog.dismiss();
                openFeedback();
            });
        }
        rateDialog.show();
    }

    public void share() {
        EventTracker.logEvent("首页_设置_分享");
        ShareHelper shareFileHelper = new ShareHelper(this);
        shareFileHelper.shareApp();
    }

    public void refreshFreeTrial() {
        if (BillingManager.isFreeTrialActive()) {
            int reamingTime = BillingManager.getFreeTrialDaysLeft();
            // A non-positive count ends the trial and hides the banner, and the return skips the
            // text updates and credits-tab check below.
            if (reamingTime <= 0) {
                freeLayout.setVisibility(View.GONE);
                BillingManager.endFreeTrial();
                return;
            } else {
                freeLayout.setVisibility(View.VISIBLE);
            }

            // Both strings take a String argument, built with "" + int; for example, a 7-day trial
            // with 3 days left formats "7" and "3".
            tvFreeTrial.setText(this.getString(R.string.day_free_trial, "" + BillingManager.getFreeTrialDays()));
            tvFreeLeft.setText(this.getString(R.string.days_left, "" + reamingTime));
        } else {
            freeLayout.setVisibility(View.GONE);
        }
        // VIP users only see the credits tab when it is explicitly enabled
        if (BillingManager.isVip() && !StatusManager.getInstance().isCreditsTabEnabled()) {
            binding.tabCredits.setVisibility(View.GONE);
        } else {
            binding.tabCredits.setVisibility(View.VISIBLE);
        }
    }
}
