/*
 * Screen for buying credit packs. onCreate registers for EventBus and loads the credits config
 * asynchronously, then on the main thread fills in prices, colours the balance, binds the click
 * handlers and starts loading the scrolling feature list, so the tabs do nothing until that config
 * callback has run. A tab tap is checked by checkPurchaseBlocked and then handed to
 * BillingManager. Purchase results come back as PurchaseEvent: credit SKUs are logged and, if this
 * screen is on top, a success dialog is shown and the screen finishes whichever button is pressed.
 */
package prilaren.com.pack.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mockupfor.everything.R;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.bean.CreditsConfig;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.ActivityPurchaseCreditsBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.TipsInfoDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreditsPurchaseActivity extends BaseActivity {
    private ActivityPurchaseCreditsBinding binding;
    /**
     * Set in the config load callback before updatePriceLabels is posted, so it is in place when
     * that method runs. It stays null if the callback passes null.
     */
    private CreditsConfig config;

    /**
     * 需要拦截购买时弹出提示并返回 true
     */
    private boolean checkPurchaseBlocked() {
        if (BillingManager.hasAnyVip()) {
            String tips;
            // tip2 is used only when some VIP state exists but isVip is false and the balance is
            // non-zero. Any other VIP case gets the general tip.
            if (!BillingManager.isVip() && UserManager.getInstance().getCreditsManager().getCredits() != 0) {
                tips = getString(R.string.credit_purchase_check_tip2);
            } else {
                tips = getString(R.string.credit_purchase_check_tip);
            }

            EventTracker.sendEvent("代币购买页_购买拦截");
            AskDialog dialog = new AskDialog(this);
            dialog.setTips(tips);
            dialog.setListener(new AskDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    EventTracker.sendEvent("代币购买页_购买拦截_关闭");
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.setSureText(getString(R.string.Get_it));
            dialog.show();
            // True tells the caller to abort the purchase. The dialog only informs, and both
            // buttons just dismiss it.
            return true;
        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CreditsPurchaseActivity.class);
        context.startActivity(intent);
    }

    private void initPackList() {
        // The loader's callback is moved to the main thread because it creates the adapter and
        // touches views.
        ConfigManager.getInstance().loadCreditsVipFeatures(tips -> ThreadUtil.runOnMainThread(() -> {
            AutoPollAdapter adapter = new AutoPollAdapter(this);
            adapter.addItems(tips);
            binding.rvAutoPoll.setAdapter(adapter);
            binding.rvAutoPoll.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            binding.rvAutoPoll.setHasFixedSize(true);
        }));
    }

    private void showCreditsBalance() {
        String creditsCount = UserManager.getInstance().getCreditsManager().formatCredits(false);
        String tips = getString(R.string.you_have_d_credits, creditsCount);
        SpannableString creditsCountSpan = new SpannableString(tips);
        // The span covers the first occurrence of the formatted count, so the resource text must
        // contain it. For example, if the text were "You have 12 credits", startPos would be 9 and
        // endPos 11.
        int startPos = tips.indexOf(creditsCount);
        int endPos = startPos + creditsCount.length();
        int color = Color.parseColor("#EC5D24");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        creditsCountSpan.setSpan(colorSpan, startPos, endPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        binding.tvCreditsCount.setText(creditsCountSpan);
    }

    private void bindClickListeners() {
        binding.tabLow.setOnClickListener(this::onPurchaseOptionClicked);
        binding.tabMid.setOnClickListener(this::onPurchaseOptionClicked);
        binding.tabHigh.setOnClickListener(this::onPurchaseOptionClicked);
        binding.ivCommercial.setOnClickListener(v -> {
            EventTracker.sendEvent("代币购买页_打开商用说明");
            TipsInfoDialog tipsInfoDialog = new TipsInfoDialog(this)
                    .setMessage(getString(R.string.commercial_use))
                    .setButtonText(getString(R.string.use_problem_tips1))
                    .setButtonListener(v1 -> {
                        EventTracker.sendEvent("代币购买页_关闭商用说明");
                    });
            tipsInfoDialog.show();
        });
        binding.tvAccess.setOnClickListener(v -> {
            EventTracker.sendEvent("代币购买页_go_pro");
            VipActivity.launch(this);
            finish();
        });
    }

    private void updatePriceLabels() {
        // With no config the price labels and the explanation keep their layout text, but the
        // steps below still run.
        if (config != null) {
            binding.tvLowPrice.setText("$ " + config.lowPrice);
            binding.tvMidPrice.setText("$ " + config.midPrice);
            binding.tvHighPrice.setText("$ " + config.highPrice);

            // The three per-feature prices from the config fill the placeholders of the
            // explanation string in the order logo, single mockup, multi mockup.
            binding.tvContent.setText(getString(
                    R.string.what_are_credits_and_how_it_works_content,
                    config.getDataByType("logo").price,
                    config.getDataByType("singleMockup").price,
                    config.getDataByType("multiMockup").price));
        }
        if (BillingManager.isVip()) {
            // INVISIBLE rather than GONE keeps the space of the upgrade link in the layout.
            binding.tvAccess.setVisibility(View.INVISIBLE);
        }
        showCreditsBalance();
        // Listeners are bound only here, so taps before the config arrives have no effect.
        bindClickListeners();
        initPackList();
    }

    private void onPurchaseOptionClicked(View v) {
        // 购买拦截
        if (checkPurchaseBlocked()) {
            return;
        }

        // The clicked view is compared by identity with the three tabs, and each tab starts its
        // own credit pack purchase. Any other view is ignored.
        if (v == binding.tabLow) {
            EventTracker.sendEvent("代币购买页_选择3_99");
            BillingManager.buy10Credits(this);
        } else if (v == binding.tabMid) {
            EventTracker.sendEvent("代币购买页_选择6_99");
            BillingManager.buy25Credits(this);
        } else if (v == binding.tabHigh) {
            EventTracker.sendEvent("代币购买页_选择9_99");
            BillingManager.buy50Credits(this);
        }
    }

    /**
     * Static and tied to the top activity, so the dialog can be shown whatever screen is in front.
     * If there is no top activity it returns without calling the callback.
     */
    public static void showPurchaseSuccessDialog(String purchaseSku, ResultCallback<Boolean> callback) {
        if (ActivityTracker.getInstance().getTopActivity() == null) {
            return;
        }

        Activity activity = ActivityTracker.getInstance().getTopActivity();
        AskDialog dialog = new AskDialog(activity);
        // The message shows the credits granted for this SKU and the current balance as read at
        // this moment.
        dialog.setTips(activity.getString(
                R.string.purchase_credits_success_tips,
                BillingManager.creditsForSku(purchaseSku),
                UserManager.getInstance().getCreditsManager().getCredits()));
        dialog.setSureText(activity.getString(R.string.Get_it));
        dialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                // callback may be null. Confirm reports true and cancel reports false, and the
                // dialog is dismissed in both cases.
                if (callback != null) {
                    callback.onResult(true);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void onClick(View v) {
        // Only the close button is handled. The exit event is sent after the back navigation
        // starts.
        if (v.getId() == R.id.btnClose) {
            onBackPressed();
            EventTracker.sendEvent("代币购买页_退出");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPurchaseCreditsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Registration lets onPurchaseEvent receive billing results, and onDestroy undoes it so
        // the bus no longer holds this activity.
        EventBus.getDefault().register(this);

        EventTracker.sendEvent("代币购买页_进入");

        ConfigManager.getInstance().loadCreditsConfig(downloadConfig -> {
            config = downloadConfig;
            ThreadUtil.runOnMainThread(this::updatePriceLabels);
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Auto-scrolling stops while the screen is not visible and restarts in onResume.
        binding.rvAutoPoll.stopPolling();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        // Null events, events without a SKU and non-credit SKUs are dropped before any logging.
        if (event == null || event.getSku() == null || !BillingManager.isCreditSku(event.getSku())) {
            return;
        }

        // Each credit SKU logs its own success event. A credit SKU outside these three is logged
        // by none of them but still gets the dialog.
        switch (event.getSku()) {
            case "com.mockupfor.everything.10credits":
                EventTracker.sendEvent("代币购买页_成功购买3_99");
                break;
            case "com.mockupfor.everything.25credits":
                EventTracker.sendEvent("代币购买页_成功购买6_99");
                break;
            case "com.mockupfor.everything.50credits":
                EventTracker.sendEvent("代币购买页_成功购买9_99");
                break;
        }

        // Only the foreground instance shows the dialog, and it finishes on either button because
        // the result is ignored.
        if (ActivityTracker.getInstance().getTopActivity() == this) {
            showPurchaseSuccessDialog(event.getSku(), result -> finish());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.rvAutoPoll.startPolling();
    }
}
