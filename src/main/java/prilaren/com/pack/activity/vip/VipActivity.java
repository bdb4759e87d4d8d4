/*
 * A subscription purchase screen offers monthly, yearly and one-time plans and starts a purchase
 * through BillingManager. It shows one of two layout variants, A or B, depending on a cached flag,
 * and variant B plays a looping promo video that is downloaded once and cached. Prices load
 * asynchronously from ConfigManager into priceInfos and areaPriceInfo, and updatePrices then
 * renders them; every lookup falls back to fixed dollar strings when no data has arrived. Static
 * launch helpers may show a rating dialog instead of opening the page. Purchase results arrive as
 * an EventBus PurchaseEvent, which logs analytics and closes the screen once BillingManager
 * reports a VIP.
 */
package prilaren.com.pack.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mockupfor.everything.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.ProfessionMsgActivity;
import prilaren.com.pack.activity.main.MainActivity;
import prilaren.com.pack.adapter.AutoPollAdapter;
import prilaren.com.pack.bean.LocalizedCategory;
import prilaren.com.pack.bean.price.AreaPriceInfo;
import prilaren.com.pack.bean.price.PriceInfo;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.ActivityVipBinding;
import prilaren.com.pack.dialog.RatingDialog;
import prilaren.com.pack.dialog.TipsInfoDialog;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.url.ApiStringHelper;
import prilaren.com.pack.utils.RandomUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.download.DownloadHelper;
import prilaren.com.pack.utils.download.DownloadState;
import prilaren.com.pack.utils.mmkv.MmkvManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The page is registered with EventBus for its whole life, from onCreate to onDestroy, so that
 * purchase completions posted elsewhere reach onPurchaseEvent on the main thread.
 */
public class VipActivity extends BaseActivity {

    /**
     * The view binding is inflated in onCreate and used by every other method, so none of them may
     * run before onCreate.
     */
    private ActivityVipBinding binding;

    /**
     * Holds the regular (non-regional) prices, which are shown struck through when they differ
     * from the regional price. The field is null until the price load finishes, or for good if the
     * response is null.
     */
    private List<PriceInfo> priceInfos;
    /**
     * Holds the regional prices that the page actually charges and labels. The field is null until
     * loaded, and every lookup treats null as "use the fallback".
     */
    private AreaPriceInfo areaPriceInfo;

    // 1 monthly, 2 yearly, 3 one-time purchase
    private int currentTab;
    /**
     * This flag is set only by launchForFinishJump. When it is true, both back navigation and a
     * successful purchase open MainActivity before finishing.
     */
    private boolean jumpToMainOnFinish;
    // 6 means the page was opened from the splash screen
    private int activityType;
    /**
     * The flag picks the "美区" or "其他" prefix for the region-split analytics events. It is computed
     * once in onCreate from the stored country ISO code.
     */
    private boolean inUsRegion;
    //进入内购页时导向的vip
    private int vipFromType = 0;

    /**
     * The download callback fires for every state change, but only SUCCESS is acted on. Playback
     * is posted to the main thread because VideoView must be touched there, while the callback may
     * run on a worker thread. Failed or partial downloads are ignored silently, and the cover
     * image stays visible.
     */
    private void downloadVideo(String name, String url, String path) {
        DownloadHelper.getInstance().download(name, url, path, (name1, soFar, total, state) -> {
            if (state == DownloadState.SUCCESS) {
                ThreadUtil.runOnMainThread(() -> {
                    playVideo(path);
                });
            }
        });
    }

    /**
     * The loop returns the first entry whose type matches exactly, such as "month", "year" or
     * "oneTime". It returns null when prices have not loaded or no entry matches, and callers must
     * handle that null.
     */
    private PriceInfo findNormalPrice(String type) {
        if (priceInfos != null) {
            for (PriceInfo priceInfo : priceInfos) {
                if (type.equals(priceInfo.getType())) {
                    return priceInfo;
                }
            }
        }
        return null;
    }

    /**
     * This is the regional counterpart of findNormalPrice. It also returns null when the area
     * group or its list is missing, so callers fall back to hard-coded prices.
     */
    private PriceInfo findAreaPrice(String type) {
        if (areaPriceInfo != null && areaPriceInfo.getInfos() != null) {
            for (PriceInfo priceInfo : areaPriceInfo.getInfos()) {
                if (type.equals(priceInfo.getType())) {
                    return priceInfo;
                }
            }
        }
        return null;
    }

    /**
     * Features load asynchronously, and the adapter and layout manager are built only in the
     * main-thread callback. Until that callback runs, the carousel has no adapter, so startPolling
     * in onResume may run against an empty list.
     */
    private void loadAutoPollList() {
        ConfigManager.getInstance().loadVipFeatures(vipFeatures -> {
            ThreadUtil.runOnMainThread(() -> {
                AutoPollAdapter adapter = new AutoPollAdapter(this);
                adapter.addItems(vipFeatures);
                binding.autoPollRecyclerView.setAdapter(adapter);
                binding.autoPollRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                binding.autoPollRecyclerView.setHasFixedSize(true);
            });
        });
    }

    /**
     * A localized template is fetched asynchronously and filled with the monthly and yearly
     * regional prices. The two format arguments are always in that order, with "$4.99" and
     * "$14.99" as defaults when no area price exists. The method is called from both updatePrices
     * and onResume, so the text refreshes after prices load and whenever the page returns to the
     * foreground.
     */
    private void updatePriceSummary() {
        ProfessionMsgActivity.loadLocalizedName(s -> {
            runOnUiThread(() -> {
                PriceInfo monthPriceInfo = findAreaPrice("month");
                PriceInfo yearPriceInfo = findAreaPrice("year");
                binding.tvProfessionMsg.setText(String.format(
                        s,
                        monthPriceInfo == null ? "$4.99" : monthPriceInfo.getPrice(),
                        yearPriceInfo == null ? "$14.99" : yearPriceInfo.getPrice()
                ));
            });
        });
    }

    /**
     * The same pattern runs three times, for month, year and oneTime. It resolves the SKU, takes
     * the display price from BillingManager with the regional price or a fixed fallback as the
     * default, and then shows either a plain label or a label with the regular price struck
     * through. It must run on the main thread because it writes to views.
     */
    private void updatePrices() {
        //月订阅
        PriceInfo priceInfo = findAreaPrice("month");
        PriceInfo normalPriceInfo = findNormalPrice("month");
        // Before prices load, the SKU is a fixed monthly product id. Once areaPriceInfo is
        // present, BillingManager.resolveSku picks the regional product for "month".
        String sku = areaPriceInfo != null ? BillingManager.resolveSku(areaPriceInfo, "month") : "com.mockupfor.everything.monthlysubscription";

        String price;
        LocalizedCategory originPrice;
        if (priceInfo != null) {
            // The second argument is only the fallback passed to BillingManager. The text shown is
            // whatever BillingManager returns for this SKU, and a null return skips the monthly
            // label entirely.
            price = BillingManager.getPreferenceString(sku, priceInfo.getPrice());
            originPrice = priceInfo.getPriceTips();
            if (originPrice != null) {
                binding.tvMonthlyPriceTips.setText(priceInfo.getLcPriceTips());
            }
        } else {
            price = BillingManager.getPreferenceString(sku, "$4.99");
        }
        if (price != null) {
            // The strikethrough form is used only when both a regional and a regular price exist
            // and their strings differ. Equal strings, or either price missing, produce the plain
            // label.
            if (normalPriceInfo != null && priceInfo != null && !normalPriceInfo.getPrice().equals(priceInfo.getPrice())) {
                String normalPrice = normalPriceInfo.getPrice();
                String text = getString(R.string.monthly_price, price + " " + normalPrice);
                // Both prices are joined into one format argument, and the span covers the first
                // occurrence of the regular price. For example, price "$2.99" and regular "$4.99"
                // give the argument "$2.99 $4.99", and the span over "$4.99" is struck through and
                // drawn at 75% size.
                int st = text.indexOf(normalPrice);
                SpannableString span = new SpannableString(text);
                span.setSpan(new StrikethroughSpan(), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.75F), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.tvMonthlyPrice.setText(span);
            } else {
                binding.tvMonthlyPrice.setText(getString(R.string.monthly_price, price));
            }
        }
        //年订阅
        priceInfo = findAreaPrice("year");
        normalPriceInfo = findNormalPrice("year");
        sku = areaPriceInfo != null ? BillingManager.resolveSku(areaPriceInfo, "year") : "com.mockupfor.everything.yearlysubscription20210127";
        // This is the per-month figure for the yearly plan, used when no regional yearly price
        // exists. Otherwise it is replaced by getsPrice on that entry.
        String sprice = "$1.25";
        if (priceInfo != null) {
            price = BillingManager.getPreferenceString(sku, priceInfo.getPrice());
            originPrice = priceInfo.getPriceTips();
            sprice = priceInfo.getsPrice();
            if (originPrice != null) {
                binding.tvYearlyPriceTips.setText(priceInfo.getLcPriceTips());
            } else {
                // Unlike the monthly and one-time tags, the yearly tag always gets text: a price
                // tip when the regional entry has one, otherwise the most_popular string.
                binding.tvYearlyPriceTips.setText(R.string.most_popular);
            }
        } else {
            price = BillingManager.getPreferenceString(sku, "$14.99");
        }
        if (price != null) {
            if (normalPriceInfo != null && priceInfo != null && !normalPriceInfo.getPrice().equals(priceInfo.getPrice())) {
                String normalPrice = normalPriceInfo.getPrice();
                String text = getString(R.string.yearly_price, price + " " + normalPrice);
                int st = text.indexOf(normalPrice);
                SpannableString span = new SpannableString(text);
                span.setSpan(new StrikethroughSpan(), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.75F), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.tvYearlyPrice.setText(span);
            } else {
                binding.tvYearlyPrice.setText(getString(R.string.yearly_price, price));
            }
            // The "and then" line and the per-month line are written only when a yearly display
            // price exists. They reuse the same price and sprice values computed above.
            binding.tvYearlyThenPrice.setText(getString(R.string.and_then_price_year, price));
            binding.tvYearlyMonthPrice.setText(getString(R.string.yearly_month_price, sprice));
        }
        //一次性购买
        priceInfo = findAreaPrice("oneTime");
        normalPriceInfo = findNormalPrice("oneTime");
        sku = areaPriceInfo != null ? BillingManager.resolveSku(areaPriceInfo, "oneTime") : "com.mockupfor.everything.onetimepurchase";
        // In the one-time block, as in the monthly block, the tips label is left untouched when
        // the regional entry has no price tip, so it keeps its layout text.
        if (priceInfo != null) {
            price = BillingManager.getPreferenceString(sku, priceInfo.getPrice());
            originPrice = priceInfo.getPriceTips();
            if (originPrice != null) {
                binding.tvOnetimePriceTips.setText(priceInfo.getLcPriceTips());
            }
        } else {
            price = BillingManager.getPreferenceString(sku, "$24.99");
        }
        if (price != null) {
            if (normalPriceInfo != null && priceInfo != null && !normalPriceInfo.getPrice().equals(priceInfo.getPrice())) {
                String normalPrice = normalPriceInfo.getPrice();
                String text = getString(R.string.onetime_price, price + " " + normalPrice);
                int st = text.indexOf(normalPrice);
                SpannableString span = new SpannableString(text);
                span.setSpan(new StrikethroughSpan(), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new RelativeSizeSpan(0.75F), st, st + normalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                binding.tvOnetimePrice.setText(span);
            } else {
                binding.tvOnetimePrice.setText(getString(R.string.onetime_price, price));
            }
        }
        // The summary is refreshed last, so it sees the same areaPriceInfo that the labels above
        // used.
        updatePriceSummary();
    }

    /**
     * The video is set up only for layout variant B. A cached file under the works directory plays
     * at once; otherwise the file is downloaded to that same path, and playVideo runs after the
     * download succeeds.
     */
    private void setupVipVideo() {
        String name = "vip_video_b_version.mp4";
        String relativePath = "videos/" + name;
        String localPath = StorageDirs.getInstance().getWorksDir() + relativePath;
        if (new File(localPath).exists()) {
            playVideo(localPath);
        } else {
            String url = ApiStringHelper.decryptParam(relativePath);
            downloadVideo(name, url, localPath);
        }
        // On Android O and later, AUDIOFOCUS_NONE stops the muted promo video from taking audio
        // focus away from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        // Playback loops by restarting when it completes.
        binding.videoView.setOnCompletionListener(mp -> binding.videoView.start());
        // Returning true marks errors as handled, so VideoView does not show its default error
        // dialog, and the cover image stays in place.
        binding.videoView.setOnErrorListener((mp, what, extra) -> true);

        // video area height follows the screen width at a 14:15 ratio
        float height = ScreenUtils.getScreenWidth() / 1.0714285F;
        // This applies the ratio noted above. For example, a screen width of 1080 px divided by
        // 1.0714285 gives a height of about 1008 px.
        ViewGroup.LayoutParams lp = binding.layoutVersionB.getLayoutParams();
        lp.height = (int) height;
        binding.layoutVersionB.setLayoutParams(lp);
        // The info listener is attached only after the player is prepared. The cover image is
        // hidden on the first rendered video frame, so no black frame shows between load and
        // playback.
        binding.videoView.setOnPreparedListener(mp -> {
            binding.videoView.setOnInfoListener((mp1, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    binding.ivVideoCover.setVisibility(View.INVISIBLE);
                    return true;
                }
                return false;
            });
        });
    }

    /**
     * Yearly is preselected here. Because currentTab starts at 0, this first selectTab(2) does not
     * trigger a purchase.
     */
    private void initPurchaseViews() {
        loadAutoPollList();
        selectTab(2);
        binding.btnPurchase.setOnClickListener(v -> purchase());
        // The "showPurchaseA" cache flag, true by default, chooses the variant. Variant A never
        // calls setupVipVideo, so the video view has no path in that case.
        if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
            binding.layoutVersionA.setVisibility(View.VISIBLE);
            binding.layoutVersionB.setVisibility(View.GONE);
            if (activityType != 6) {
                EventTracker.track("内购页A版_其他_进入");
            } else {
                EventTracker.track("内购页测试_A版_闪屏_进入");
            }
        } else {
            binding.layoutVersionA.setVisibility(View.GONE);
            binding.layoutVersionB.setVisibility(View.VISIBLE);
            setupVipVideo();
            if (activityType != 6) {
                EventTracker.track("内购页B版_其他_进入");
            } else {
                EventTracker.track("内购页测试_B版_闪屏_进入");
            }
        }
    }

    /**
     * This must run on the main thread. It is called directly for a cached file, and through
     * ThreadUtil after a download.
     */
    private void playVideo(String path) {
        binding.videoView.setVideoPath(path);
        binding.videoView.start();
    }

    /**
     * The helpers chain down to launchChecked with defaults: not from the editor, vipFromType 0
     * and no callback. That means the rating-dialog branch can never trigger through launch or
     * launchWithType when isPurchaseInEdit is false.
     */
    public static void launch(Context context) {
        VipActivity.launchWithFlag(context, false);
    }

    public static void launchWithFlag(Context context, boolean isPurchaseInEdit) {
        launchWithType(context, isPurchaseInEdit, 0);
    }

    public static void launchWithType(Context context, boolean isPurchaseInEdit, int vipFromType) {
        launchChecked(context, isPurchaseInEdit, vipFromType, null);
    }

    /**
     * Each editor-originated launch, when the configured rating value is non-zero, increments a
     * stored counter. When the counter reaches the stored threshold, the rating flow may replace
     * the page. The callback receives false if a rating dialog was shown instead, and true if
     * VipActivity was started.
     */
    public static void launchChecked(Context context, boolean isPurchaseInEdit, int vipFromType, ResultCallback<Boolean> callback) {
        int ratingNum = ConfigManager.getInstance().getConfig().getRating();
        if (isPurchaseInEdit && ratingNum != 0) {
            int num = StatusManager.getInstance().getToVipRatingNum() + 1;
            int canShowTime = StatusManager.getInstance().getCanShowVipRatingTime();
            StatusManager.getInstance().setToVipRatingNum(num);
            // This is an exact match, not at-least. For example, with a threshold of 3, only the
            // third editor launch checks for the dialog, and later launches pass straight through
            // unless the threshold moves.
            if (num == canShowTime) {
                boolean isShowRatingDialog = StatusManager.getInstance().isShowRatingDialog();
                StatusManager.getInstance().setShowRatingDialog(false);
                StatusManager.getInstance().setShowVipRating(false);
                // If a rating dialog was already flagged as pending, this turn is skipped and the
                // threshold moves one launch ahead. For example, a threshold of 3 becomes 4, so
                // the next launch is checked again.
                if (isShowRatingDialog) {
                    StatusManager.getInstance().setCanShowVipRatingTime(canShowTime + 1);
                } else {
                    // The dialog is shown only while it has been cancelled fewer than two times, a
                    // random chance governed by the configured rating value passes, and the user
                    // has not already rated. Otherwise the code falls through and opens the
                    // purchase page.
                    if (StatusManager.getInstance().getRatingDialogCancelNum() < 2 && RandomUtil.chance(ratingNum) && !StatusManager.getInstance().isHaveToRate()) {
                        new RatingDialog(context).show();
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return;
                    }
                }
            }
        }
        // vipFromType is passed on for analytics. A value of 2 marks entries from the editor
        // watermark in onCreate and onPurchaseSuccess.
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("vipFromType", vipFromType);
        context.startActivity(intent);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    public static void launchWithCallback(Context context, boolean isPurchaseInEdit, ResultCallback<Boolean> callback) {
        launchChecked(context, isPurchaseInEdit, 0, callback);
    }

    /**
     * This path skips the rating check and marks the page to open MainActivity on exit. A type of
     * 6 tags the entry as coming from the splash screen.
     */
    public static void launchForFinishJump(Context context, int type) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("finishJumpToMain", true);
        intent.putExtra("activityType", type);
        context.startActivity(intent);
    }

    /**
     * Tapping the tab that is already selected starts a purchase for that plan instead of
     * re-rendering. For example, with yearly selected, selectTab(2) calls purchase() and returns.
     */
    public void selectTab(int index) {
        if (currentTab == index) {
            purchase();
            return;
        }
        // All three tabs, backgrounds and tag views are reset first, and then only the chosen
        // plan's views are turned on. This keeps exactly one tab highlighted. An index outside 1
        // to 3 leaves everything deselected.
        currentTab = index;

        binding.tabMonthly.setSelected(false);
        binding.tabYearly.setSelected(false);
        binding.tabOnetime.setSelected(false);

        binding.yearlyBg.setBackgroundResource(R.drawable.purchase_btn_small);
        binding.monthlyBg.setBackgroundResource(R.drawable.purchase_btn_small);
        binding.onetimeBg.setBackgroundResource(R.drawable.purchase_btn_small);

        binding.yearlySelectedTag.setVisibility(View.INVISIBLE);
        binding.monthlyPriceTipsTag.setVisibility(View.INVISIBLE);
        binding.onetimePriceTipsTag.setVisibility(View.INVISIBLE);
        binding.yearlyTipsTag.setVisibility(View.INVISIBLE);
        binding.tvTips.setVisibility(View.INVISIBLE);

        PriceInfo priceInfo;
        switch (index) {
            case 1:
                binding.tabMonthly.setSelected(true);
                binding.monthlyBg.setBackgroundResource(R.drawable.purchase_btn_big);
                binding.tvTips.setVisibility(View.VISIBLE);
                priceInfo = findAreaPrice("month");
                binding.tvTips.setText(priceInfo != null ? priceInfo.getLcTips() : getString(R.string.Subscribe));
                if (priceInfo != null && priceInfo.getPriceTips() != null) {
                    binding.monthlyPriceTipsTag.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                binding.tabYearly.setSelected(true);
                binding.yearlyBg.setBackgroundResource(R.drawable.purchase_btn_big);
                binding.yearlySelectedTag.setVisibility(View.VISIBLE);

                priceInfo = findAreaPrice("year");
                if (priceInfo != null) {
                    // Yearly tips go to the tag above the yearly tab when the entry has sTips, and
                    // otherwise to the shared tvTips line. With no regional yearly price, the tag
                    // is shown with its layout text.
                    if (priceInfo.getsTips() != null) {
                        binding.yearlyTipsTag.setVisibility(View.VISIBLE);
                        binding.tvYearlyTips.setText(priceInfo.getLcTips());
                    } else {
                        binding.tvTips.setVisibility(View.VISIBLE);
                        binding.tvTips.setText(priceInfo.getLcTips());
                    }
                } else {
                    binding.yearlyTipsTag.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                binding.tabOnetime.setSelected(true);
                binding.onetimeBg.setBackgroundResource(R.drawable.purchase_btn_big);
                binding.tvTips.setVisibility(View.VISIBLE);

                priceInfo = findAreaPrice("oneTime");
                binding.tvTips.setText(priceInfo != null ? priceInfo.getLcTips() : getString(R.string.One_time_purchase));
                if (priceInfo != null && priceInfo.getPriceTips() != null) {
                    binding.onetimePriceTipsTag.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One overall event, an optional splash-entry pair and a region-prefixed event are logged, and
     * then the matching BillingManager purchase flow starts. With currentTab 0 or an unknown
     * value, nothing happens.
     */
    public void purchase() {
        switch (currentTab) {
            case 1:
                EventTracker.track("内购页_月订阅");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_月订阅");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_月订阅", inUsRegion ? "美区" : "其他"));
                }
                EventTracker.track(String.format("%s_内购页_月订阅", inUsRegion ? "美区" : "其他"));
                BillingManager.buyMonthlySub(this);
                break;
            case 2:
                EventTracker.track("内购页_年订阅");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_年订阅");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_年订阅", inUsRegion ? "美区" : "其他"));
                }
                EventTracker.track(String.format("%s_内购页_年订阅", inUsRegion ? "美区" : "其他"));
                BillingManager.buyYearlySub(this);
                break;
            case 3:
                EventTracker.track("内购页_一次性");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_一次性");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_一次性", inUsRegion ? "美区" : "其他"));
                }
                EventTracker.track(String.format("%s_内购页_一次性", inUsRegion ? "美区" : "其他"));
                BillingManager.buyOneTimePurchase(this);
                break;
            default:
                break;
        }
    }

    /**
     * Both close buttons go through onBackPressed, so they honour jumpToMainOnFinish. The tab
     * buttons route through selectTab, which means a second tap on the active tab purchases.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose:
            case R.id.btnLeftClose:
                onBackPressed();
                break;
            case R.id.tabMonthly:
                selectTab(1);
                break;
            case R.id.tabYearly:
                selectTab(2);
                break;
            case R.id.tabOnetime:
                selectTab(3);
                break;
            case R.id.btnRestore:
                EventTracker.track("内购页_恢复购买教程");
                new RestoreTipsDialog(this).show();
                break;
            case R.id.ivCommercial:
                EventTracker.track("内购页_打开商用说明");
                TipsInfoDialog dialog = new TipsInfoDialog(this);
                dialog.setMessage(getString(R.string.commercial_use));
                dialog.setButtonText(getString(R.string.use_problem_tips1));
                dialog.setButtonListener((v) -> EventTracker.track("内购页_关闭商用说明"));
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Registration comes before any purchase can start, so a PurchaseEvent posted for this
        // page's purchase finds a subscriber.
        EventBus.getDefault().register(this);

        jumpToMainOnFinish = getIntent().getBooleanExtra("finishJumpToMain", false);
        activityType = getIntent().getIntExtra("activityType", -1);
        vipFromType = getIntent().getIntExtra("vipFromType", 0);
        // The code assumes getCountryIso returns a non-null string. Upper-casing with Locale.US
        // keeps the comparison independent of the device locale.
        inUsRegion = "US".equals(StatusManager.getInstance().getCountryIso().toUpperCase(Locale.US));
        EventTracker.track("内购页_进入总次数");
        if (activityType == 6) {
            EventTracker.track(String.format("%s_内购页_进入_闪屏", inUsRegion ? "美区" : "其他"));
        }
        EventTracker.track(String.format("%s_内购页_进入总次数", inUsRegion ? "美区" : "其他"));
        if (vipFromType == 2) {
            EventTracker.track("编辑页水印_进入内购页");
        }

        // Views are built with fallback prices first, and the real prices replace them when the
        // asynchronous load below completes.
        initPurchaseViews();

        ConfigManager.getInstance().loadAreaPriceInfoGroup(response -> {
            // The regular price list is copied into a new ArrayList. A null response clears both
            // fields, so updatePrices shows the hard-coded fallbacks.
            priceInfos = response == null ? null : new ArrayList<>(response.getNormalPriceInfo());
            areaPriceInfo = response == null ? null : response.getAreaPriceInfoByArea();
            // The fields are written on the callback's thread, but rendering is posted to the main
            // thread because updatePrices writes to views.
            ThreadUtil.runOnMainThread(() -> {
                updatePrices();
            });
            if (StatusManager.getInstance().isInAreaTwo()) {
                if (activityType == 6) {
                    EventTracker.track("提价用户_进闪屏内购页");
                } else {
                    EventTracker.track("提价用户_进常规内购页");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to a
        // destroyed activity that still holds its binding.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * When the page was opened through launchForFinishJump, MainActivity is started before
     * finishing, so leaving the page lands on the main screen rather than closing the task.
     */
    @Override
    public void onBackPressed() {
        if (jumpToMainOnFinish) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so onPurchaseSuccess can start
     * activities and finish directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        onPurchaseSuccess();
    }

    /**
     * The event alone is not trusted as success. Analytics are recorded and the page closes only
     * if BillingManager reports an active VIP, and otherwise the page stays open. The plan logged
     * is taken from currentTab at the time the event arrives.
     */
    protected void onPurchaseSuccess() {
        if (BillingManager.hasAnyVip()) {
            if (currentTab == 1) {
                EventTracker.track("内购页_月订阅_成功");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_月订阅_成功");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_月订阅_成功", inUsRegion ? "美区" : "其他"));
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_闪屏_成功购买月订阅");
                    } else {
                        EventTracker.track("内购页B版_闪屏_成功购买月订阅");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进闪屏内购页_月成功");
                    }
                } else {
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_其他_成功购买月订阅");
                    } else {
                        EventTracker.track("内购页B版_其他_成功购买月订阅");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进常规内购页_月成功");
                    }
                }
                if (vipFromType == 2) {
                    EventTracker.track("编辑页水印_进入内购页_月成功");
                }
                EventTracker.track(String.format("%s_内购页_月订阅_成功", inUsRegion ? "美区" : "其他"));
            } else if (currentTab == 2) {
                EventTracker.track("内购页_年订阅_成功");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_年订阅_成功");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_年订阅_成功", inUsRegion ? "美区" : "其他"));
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_闪屏_成功购买年订阅");
                    } else {
                        EventTracker.track("内购页B版_闪屏_成功购买年订阅");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进闪屏内购页_年成功");
                    }
                } else {
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_其他_成功购买年订阅");
                    } else {
                        EventTracker.track("内购页B版_其他_成功购买年订阅");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进常规内购页_年成功");
                    }
                }
                if (vipFromType == 2) {
                    EventTracker.track("编辑页水印_进入内购页_年成功");
                }
                EventTracker.track(String.format("%s_内购页_年订阅_成功", inUsRegion ? "美区" : "其他"));
            } else if (currentTab == 3) {
                EventTracker.track("内购页_一次性_成功");
                if (activityType == 6) {
                    EventTracker.track("内购页_进入_闪屏_一次性_成功");
                    EventTracker.track(String.format("%s_内购页_进入_闪屏_一次性_成功", inUsRegion ? "美区" : "其他"));
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_闪屏_成功购买一次性");
                    } else {
                        EventTracker.track("内购页B版_闪屏_成功购买一次性");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进闪屏内购页_一次性成功");
                    }
                } else {
                    if (MmkvManager.getInstance().getDefaultCache().getBoolean("showPurchaseA", true)) {
                        EventTracker.track("内购页A版_其他_成功购买一次性");
                    } else {
                        EventTracker.track("内购页B版_其他_成功购买一次性");
                    }
                    if (StatusManager.getInstance().isInAreaTwo()) {
                        EventTracker.track("提价用户_进常规内购页_一次性成功");
                    }
                }
                if (vipFromType == 2) {
                    EventTracker.track("编辑页水印_进入内购页_一次性成功");
                }
                EventTracker.track(String.format("%s_内购页_一次性_成功", inUsRegion ? "美区" : "其他"));
            }
            // This mirrors onBackPressed, so a successful purchase from a splash-opened page also
            // continues to MainActivity.
            if (jumpToMainOnFinish) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Resuming restarts the carousel and the video. It also rebuilds the price summary, which may
     * have been loaded before the localized template was available.
     */
    @Override
    protected void onResume() {
        super.onResume();

        binding.autoPollRecyclerView.startPolling();
        binding.videoView.start();
        updatePriceSummary();
    }

    /**
     * The carousel and video are paused before super.onPause, so nothing keeps animating or
     * playing while the page is covered.
     */
    @Override
    protected void onPause() {
        binding.autoPollRecyclerView.stopPolling();
        binding.videoView.pause();

        super.onPause();
    }

    @Override
    protected void onStop() {
        // When the video is playing or can be paused, playback is stopped fully rather than just
        // paused, which releases the player. onResume then calls start again on that view.
        if (binding.videoView.isPlaying() || binding.videoView.canPause()) {
            binding.videoView.stopPlayback();
        }
        super.onStop();
    }

}
