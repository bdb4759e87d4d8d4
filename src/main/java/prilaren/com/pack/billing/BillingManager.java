package prilaren.com.pack.billing;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.RangeLongBean;
import prilaren.com.pack.bean.price.AreaPriceInfo;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.event.CreditsCountUpdateEvent;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.event.RemoveWatermarkEvent;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.utils.mmkv.MmkvPrefs;

/**
 * What the user may use, and how it is bought. Owned products, cached store prices and the
 * rating trial are kept in the "VipData" MMKV store; BillingHelper talks to the store, and only a
 * purchase whose signature verifies reaches this class. A purchase or a change found on restore
 * is announced with a PurchaseEvent (the watermark purchase also with a RemoveWatermarkEvent), a
 * change of the credits balance with a CreditsCountUpdateEvent.
 */
public class BillingManager {

    public static final String SKU_MONTHLY = "com.mockupfor.everything.monthlysubscription";
    public static final String SKU_YEARLY = "com.mockupfor.everything.yearlysubscription20210127";
    public static final String SKU_ONE_TIME = "com.mockupfor.everything.onetimepurchase";
    public static final String SKU_REMOVE_WATERMARK = "com.mockupfor.everything.removewatermark";
    public static final String SKU_10_CREDITS = "com.mockupfor.everything.10credits";
    public static final String SKU_25_CREDITS = "com.mockupfor.everything.25credits";
    public static final String SKU_50_CREDITS = "com.mockupfor.everything.50credits";

    /**
     * Ids of the area price groups that have products of their own in the store (the row of
     * SKU_GROUPS with the same index). Other areas fall back to group 0.
     */
    public static final int[] skuGroupIndexes = {0};

    // Product ids of each group, in the order month, year, one-time.
    private static final String[][] SKU_GROUPS = {
            {SKU_MONTHLY, SKU_YEARLY, SKU_ONE_TIME}
    };

    private static final List<String> CREDIT_SKUS = Arrays.asList(SKU_10_CREDITS, SKU_25_CREDITS, SKU_50_CREDITS);

    /**
     * The store's licence key for this app is not in the tree. With no key, no purchase verifies
     * (Security counts a malformed key as invalid).
     */
    private static final String PUBLIC_KEY = "";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final BillingHelper.BillingListener listener = new BillingHelper.BillingListener() {
        @Override
        public void onConnected() {
            queryPrices();
            // Credit packs paid for but not yet consumed are consumed and credited now.
            BillingHelper.getInstance().checkPurchasedSkus(CREDIT_SKUS, BillingManager::addPackCredits, null);
            BillingHelper.getInstance().queryPurchases();
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onPurchaseResult(String sku, String payload, boolean purchased) {
            // Already owned: the store's own record is read again and restored.
            if (purchased) {
                BillingHelper.getInstance().queryPurchases();
            }
        }

        @Override
        public void launchBillingFlow(boolean create, Activity activity, String sku, String payload) {
        }

        @Override
        public void onPurchaseSuccess(PurchaseWrapper purchase, String payload) {
            String sku = purchase.getProductId();
            if (isCreditSku(sku)) {
                addPackCredits(sku);
            } else {
                prefs().putBoolean("owned_" + sku, true);
            }
            EventBus.getDefault().post(new PurchaseEvent(sku));
            if (SKU_REMOVE_WATERMARK.equals(sku)) {
                EventBus.getDefault().post(new RemoveWatermarkEvent(true));
            }
        }

        @Override
        public void onPurchaseCancelled() {
        }

        /**
         * The store's list is the truth: a product missing from it (expired, refunded) is no
         * longer owned.
         */
        @Override
        public void onPurchasesRestored(Map<String, PurchaseWrapper> purchaseMap) {
            boolean changed = false;
            for (String sku : ownableSkus()) {
                boolean owned = purchaseMap.containsKey(sku);
                if (owned != owns(sku)) {
                    prefs().putBoolean("owned_" + sku, owned);
                    changed = true;
                }
            }
            if (changed) {
                EventBus.getDefault().post(new PurchaseEvent(null));
            }
        }
    };

    /**
     * Called once by App at start: connects to the store, then refreshes prices and what the user
     * owns.
     */
    public static void init(Context context) {
        BillingHelper.getInstance().setListener(listener);
        BillingHelper.getInstance().init(context, PUBLIC_KEY);
    }

    private static MmkvPrefs prefs() {
        return MmkvManager.getInstance().getCache("VipData");
    }

    private static boolean owns(String sku) {
        return prefs().getBoolean("owned_" + sku, false);
    }

    private static List<String> ownableSkus() {
        List<String> skus = new ArrayList<>();
        for (String[] group : SKU_GROUPS) {
            skus.addAll(Arrays.asList(group));
        }
        skus.add(SKU_REMOVE_WATERMARK);
        return skus;
    }

    private static void addPackCredits(String sku) {
        UserManager.getInstance().getCreditsManager().addCredits(creditsForSku(sku));
        EventBus.getDefault().post(new CreditsCountUpdateEvent());
    }

    /**
     * Stores each product's price as the store formats it, for getPreferenceString.
     */
    private static void queryPrices() {
        SkuDetailsCallback callback = (billingResult, list) -> {
            for (ProductRecord record : list) {
                prefs().putString("price_" + record.getProductId(), record.getPrice());
            }
        };
        List<String> subs = new ArrayList<>();
        List<String> inApp = new ArrayList<>();
        for (String[] group : SKU_GROUPS) {
            subs.add(group[0]);
            subs.add(group[1]);
            inApp.add(group[2]);
        }
        inApp.add(SKU_REMOVE_WATERMARK);
        inApp.addAll(CREDIT_SKUS);
        BillingHelper.getInstance().querySkuDetails("subs", subs, callback);
        BillingHelper.getInstance().querySkuDetails("inapp", inApp, callback);
    }

    // ----------------------------- entitlement -----------------------------

    /**
     * Paid VIP: a subscription or the one-time purchase is owned.
     */
    public static boolean isVip() {
        for (String[] group : SKU_GROUPS) {
            for (String sku : group) {
                if (owns(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether paid VIP is in force; the VIP buttons ask this.
     */
    public static boolean isVipAvailable() {
        return isVip();
    }

    /**
     * Paid VIP or the rating trial.
     */
    public static boolean hasAnyVip() {
        return isVip() || isFreeTrialActive();
    }

    /**
     * Any VIP, or the watermark removal bought alone.
     */
    public static boolean hasAnyAccess() {
        return hasAnyVip() || owns(SKU_REMOVE_WATERMARK);
    }

    // ----------------------------- trial -----------------------------------

    /**
     * Started only by RatingDialog after the user went to rate the app.
     */
    public static void startFreeTrial(int days) {
        prefs().putLong("freeTrialStart", System.currentTimeMillis());
        prefs().putInt("freeTrialDays", days);
    }

    private static RangeLongBean getFreeTrialRange() {
        long start = prefs().getLong("freeTrialStart", 0);
        return new RangeLongBean(start, start + getFreeTrialDays() * DAY_MS);
    }

    /**
     * True from the start of the trial until its last day is over; a clock set before the start
     * does not count.
     */
    public static boolean isFreeTrialActive() {
        return getFreeTrialRange().inRange(System.currentTimeMillis());
    }

    public static int getFreeTrialDays() {
        return prefs().getInt("freeTrialDays", 0);
    }

    /**
     * Whole days left, counting a started day: 3 right after the start of a 3-day trial, 0 when
     * it is not active.
     */
    public static int getFreeTrialDaysLeft() {
        if (!isFreeTrialActive()) {
            return 0;
        }
        long left = getFreeTrialRange().end - System.currentTimeMillis();
        return (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    public static void endFreeTrial() {
        prefs().putInt("freeTrialDays", 0);
    }

    // ----------------------------- buying ----------------------------------

    public static void buyMonthlySub(Activity activity) {
        buyVip(activity, "month", 0, "subs");
    }

    public static void buyYearlySub(Activity activity) {
        buyVip(activity, "year", 1, "subs");
    }

    public static void buyOneTimePurchase(Activity activity) {
        buyVip(activity, "oneTime", 2, "inapp");
    }

    /**
     * Buys the plan of the user's price area, the same product whose price VipActivity shows.
     */
    private static void buyVip(Activity activity, String type, int index, String productType) {
        ConfigManager.getInstance().loadAreaPriceInfo(info -> {
            String sku = info != null ? resolveSku(info, type) : SKU_GROUPS[0][index];
            BillingHelper.getInstance().launchPurchaseFlow(activity, sku, productType, false);
        });
    }

    /**
     * A one-time in-app product that stays owned, e.g. the watermark removal.
     */
    public static void buyInApp(Activity activity, String sku) {
        BillingHelper.getInstance().launchPurchaseFlow(activity, sku, "inapp", false);
    }

    public static void buy10Credits(Activity activity) {
        buyCredits(activity, SKU_10_CREDITS);
    }

    public static void buy25Credits(Activity activity) {
        buyCredits(activity, SKU_25_CREDITS);
    }

    public static void buy50Credits(Activity activity) {
        buyCredits(activity, SKU_50_CREDITS);
    }

    /**
     * Credit packs are consumed right after payment, so they can be bought again.
     */
    private static void buyCredits(Activity activity, String sku) {
        BillingHelper.getInstance().launchPurchaseFlow(activity, sku, "inapp", true);
    }

    // ----------------------------- products --------------------------------

    public static boolean isCreditSku(String sku) {
        return CREDIT_SKUS.contains(sku);
    }

    /**
     * Credits in a pack: 10, 25 or 50; 0 for any other product.
     */
    public static int creditsForSku(String sku) {
        switch (sku) {
            case SKU_10_CREDITS:
                return 10;
            case SKU_25_CREDITS:
                return 25;
            case SKU_50_CREDITS:
                return 50;
            default:
                return 0;
        }
    }

    /**
     * The product id of a plan ("month", "year" or "oneTime") in the given price area.
     */
    public static String resolveSku(AreaPriceInfo areaPriceInfo, String type) {
        int group = 0;
        for (int id : skuGroupIndexes) {
            if (id == areaPriceInfo.getId()) {
                group = id;
            }
        }
        switch (type) {
            case "month":
                return SKU_GROUPS[group][0];
            case "year":
                return SKU_GROUPS[group][1];
            default:
                return SKU_GROUPS[group][2];
        }
    }

    /**
     * The price the store last gave for the product, or defaultPrice before it answered.
     */
    public static String getPreferenceString(String sku, String defaultPrice) {
        return prefs().getString("price_" + sku, defaultPrice);
    }
}
