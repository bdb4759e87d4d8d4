/*
 * Wraps one Play Billing client for the whole app. init builds and connects it, and each public
 * query or purchase call runs at once if the client is ready, or else after a fresh connection. A
 * purchase starts by storing the pending sku, payload and consume flag, then querying product
 * details through PurchaseLauncher and PurchaseLaunchCallback. A delayed task reports failure if
 * the launch has not happened by then. Results arrive in onPurchasesUpdated, which keeps only
 * signature-valid purchases, acknowledges or consumes the pending one and reports to the single
 * BillingListener; queryPurchases feeds restored purchases through the same method, and
 * queryPending tells them apart.
 */
package prilaren.com.pack.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ThreadUtil;

public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Replaced on every init call, including repeated ones, and read by verifySignature for each
     * purchase check.
     */
    private static String publicKey;

    /**
     * Package-private so PurchaseLaunchCallback can report through it; only one listener is held
     * at a time.
     */
    BillingListener listener;

    /**
     * Built once by init and never replaced; runWhenReady, startConnection and onQueryComplete
     * return early while it is null.
     */
    BillingClient billingClient;

    /**
     * These three describe the purchase in flight: onPurchasesUpdated looks up pendingSku among
     * valid purchases and chooses consume or acknowledge by pendingConsume. Each launch overwrites
     * them, so only the latest launch is matched.
     */
    private String pendingSku;
    private String pendingPayload;
    private boolean pendingConsume;

    /**
     * Set when queryPurchases starts and cleared by the next OK onPurchasesUpdated, which then
     * also reports onPurchasesRestored.
     */
    private boolean queryPending;

    /**
     * Volatile because the delayed fallback task and the details callback both test and clear it;
     * whichever clears it first decides whether the flow opens or the listener gets
     * launchBillingFlow(false, ...).
     */
    volatile boolean launchPending;

    private BillingHelper() {}

    /**
     * Holder class defers creating the single instance until getInstance first runs, relying on
     * Java class initialization to create it once.
     */
    private static class SingletonHolder {
        private static final BillingHelper instance = new BillingHelper();
    }
    public static BillingHelper getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Can be called again: the key is replaced and a new connection is started, but the client is
     * built only on the first call. Connection success and failure reach the listener only if one
     * is already set.
     */
    public void init(Context context, String key) {
        publicKey = key;
        if (billingClient == null) {
            final BillingClient.Builder builder = BillingClient.newBuilder(context);
            // Play Billing requires pending-purchase support to be enabled on the builder before
            // build.
            builder.enablePendingPurchases();
            // Registers this helper so every purchase result comes back through
            // onPurchasesUpdated.
            builder.setListener(this);
            billingClient = builder.build();
            Log.w("BillingHelper", "<<<<<<< Billing Client has build. >>>>>>>>");
        }
        startConnection(() -> {
            // run (连接成功回调)
            if (listener != null) {
                listener.onConnected();
            }
            Log.w("BillingHelper", "<<<<<<< Google Play Service has connected. >>>>>>>");
        }, () -> {
            // onFailed （连接失败）
            if (listener != null) {
                listener.onDisconnected();
            }
        });
    }

    public void purchase(Activity activity, String sku, String payload) {
        launchPurchaseFlow(activity, sku, payload, false);
    }

    /**
     * An empty sku returns before any state changes. Otherwise the pending fields are set, a
     * delayed fallback is scheduled and the launch runs once the client is ready; with no client
     * only the fallback ever fires.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String payload, boolean consume) {
        if (TextUtils.isEmpty(sku)) {
            Log.e("BillingHelper", "purchase failed! sku is null");
            return;
        }
        pendingSku = sku;
        pendingPayload = payload;
        pendingConsume = consume;
        launchPending = true;

        // Fallback given to ThreadUtil with 3000: if PurchaseLaunchCallback has not cleared
        // launchPending by then, it is cleared here and the listener gets launchBillingFlow(false,
        // ...) with the original activity, sku and payload. A later details result is then
        // ignored.
        ThreadUtil.runInBackgroundDelayed(() -> {
            if (launchPending) {
                launchPending = false;
                listener.launchBillingFlow(false, activity, sku, payload);
            }
        }, 3000);

        // payload goes into PurchaseLauncher's type slot and sku into its id slot, so payload must
        // be "inapp" or "subs" for the launcher to go on; any other value makes it stop and leaves
        // the fallback to report.
        PurchaseLauncher launcher = new PurchaseLauncher(this, payload, sku, activity);
        runWhenReady(launcher);
    }

    /**
     * Fetches in-app and subscription purchases and hands their union to onPurchasesUpdated as one
     * OK result, which ends in onPurchasesRestored.
     */
    public void queryPurchases() {
        Runnable runnable = () -> {
            // results[0] marks in-app done and results[1] subscriptions done. The merge runs only
            // when both are true, so if either query returns a non-OK code nothing is reported and
            // queryPending stays set.
            final boolean[] results = new boolean[2];
            queryPending = true;

            final List<Purchase> allPurchases = new ArrayList<>();
            // do when both purchased queried
            final Runnable doOnBothRun = () -> {
                if (results[0] && results[1]) {
                    final BillingResult responseCode = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.OK)
                            .setDebugMessage("查询所有订阅型、所有非订阅型内购项完成")
                            .build();
                    onQueryComplete(new PurchaseResult(responseCode, allPurchases));
                }
            };

            queryPurchasesAsync("inapp", (billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    allPurchases.addAll(list);
                    results[0] = true;
                    doOnBothRun.run();
                }
            });

            try {
                if (isSubscriptionsSupported()) {
                    queryPurchasesAsync("subs", (billingResult, list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            allPurchases.addAll(list);
                            results[1] = true;
                            doOnBothRun.run();
                        }
                    });
                } else {
                    // Without subscription support the subs half counts as done with no purchases,
                    // so the in-app result alone completes the merge.
                    results[1] = true;
                    doOnBothRun.run();
                }
            } catch (Exception e) {
                // An exception while checking or querying subscriptions leaves results[1] false,
                // so the merge never runs.
                Log.e("BillingHelper", "query subscription purchase error!");
            }
        };

        runWhenReady(runnable);
    }

    /**
     * Uses the ProductDetails API when the Play Store supports it and the older SkuDetails API
     * otherwise; both deliver ProductRecord lists to the same callback.
     */
    public void querySkuDetails(String productType, List<String> ids, SkuDetailsCallback listener) {
        Runnable runnable = () -> {
            if (isProductDetailsSupported()) {
                queryProductDetails(productType, ids, listener);
            } else {
                querySkuDetailsLegacy(productType, ids, listener);
            }
        };
        runWhenReady(runnable);
    }

    /**
     * Without a client the work is dropped. If the client is not ready it reconnects and runs the
     * work only on a successful setup; on failure nothing is called, so the caller's callbacks
     * never fire.
     */
    private void runWhenReady(Runnable run) {
        if (null == billingClient) return;
        if (billingClient.isReady()) {
            run.run();
        } else {
            startConnection(run, null);
        }
    }

    /**
     * Replaces any previous listener; only one is kept.
     */
    public void setListener(BillingListener l) {
        if (this.listener != null) {
            listener = null;
        }
        this.listener = l;
    }

    /**
     * run is called only for an OK setup and onFailed for any other code; either may be null. A
     * later service disconnect is only logged, and the next runWhenReady call reconnects.
     */
    public void startConnection(Runnable run, Runnable onFailed) {
        if (null == billingClient) {
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                final int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    if (run != null) {
                        run.run();
                    }
                } else {
                    if (onFailed != null) {
                        onFailed.run();
                    }
                    Log.w("BillingHelper", "<<<<<<< Google Play Service connected failed >>>>>>>, billingResponseCode: " + code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BillingHelper", "<<<<<<< Google Play Service connected failed >>>>>>>");
            }
        });
    }

    /**
     * Uses the QueryPurchasesParams overload when product details are supported and the string
     * overload otherwise; every caller here passes "inapp" or "subs".
     */
    private void queryPurchasesAsync(@NonNull String skuType, @NonNull PurchasesResponseListener listener) {
        if (isProductDetailsSupported()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(skuType).build(), listener);
        } else {
            billingClient.queryPurchasesAsync(skuType, listener);
        }
    }

    /**
     * Receives both live purchase updates from the client and the merged result from
     * onQueryComplete. On OK it maps each signature-valid purchase by its first product id, so a
     * later purchase with the same id replaces an earlier one.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        final int responseCode = result.getResponseCode();
        if(responseCode == BillingClient.BillingResponseCode.OK){
            // valid and dispatch purchases && map
            Map<String, Purchase> purchaseMap = new HashMap<>();
            if(purchases != null && !purchases.isEmpty()){
                for (Purchase purchase : purchases) {
                    addValidPurchase(purchase, purchaseMap);
                }
            }

            if(listener != null) {
                // 玩家付款成功
                final Purchase p = purchaseMap.get(pendingSku);
                if (p != null) {
                    // consume
                    if (pendingConsume) {
                        // force is true, so the purchase is consumed even if not yet acknowledged.
                        // onPurchaseSuccess fires whatever the consume result code, and then the
                        // pending state is cleared. A purchase not in the PURCHASED state is
                        // skipped by consumeAsync, and no success is reported.
                        consumeAsync(p, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String p1) {
                                Log.w("BillingHelper", "consume result: " + result.getResponseCode() + ", msg: " + result.getDebugMessage());
                                listener.onPurchaseSuccess(wrapPurchase(p), pendingPayload);
                                pendingSku = "";
                                pendingPayload = "";
                                pendingConsume = false;
                            }
                        }, true);
                    }
                    // ack
                    else {
                        // For an already acknowledged purchase, such as one returned again by
                        // queryPurchases, acknowledgePurchase never calls back, so no success is
                        // reported and the pending fields stay set.
                        acknowledgePurchase(p, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                                Log.w("BillingHelper", "ack code: " + result.getResponseCode() + ", msg: " + result.getDebugMessage());
                                listener.onPurchaseSuccess(wrapPurchase(p), pendingPayload);
                                pendingSku = "";
                                pendingPayload = "";
                            }
                        });
                    }
                }

                // Reached for any OK result while a query is pending, so a live purchase update
                // arriving before the query completes also triggers the restore report with its
                // own map.
                if (queryPending) {
                    queryPending = false;
                    listener.onPurchasesRestored(wrapPurchaseMap(purchaseMap));
                }
            }
        }else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
            // 玩家取消交易
            if(listener != null) {
                listener.onPurchaseCancelled();
            }
        }else{
            // 付款失败
            if(listener != null) {
                // Any other code reports failure for the pending sku and payload; purchased is
                // true only for ITEM_ALREADY_OWNED. The pending fields are not cleared here.
                listener.onPurchaseResult(pendingSku, pendingPayload, responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
            }
            Log.w("BillingHelper", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Does nothing, and never calls the listener, unless the purchase is PURCHASED and not yet
     * acknowledged; a purchase in the pending state is left alone.
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(ack, listener);
            }
        }
    }

    /**
     * Asks the client on each call; any non-OK code is logged and treated as unsupported, which
     * routes calls to the SkuDetails and string-based APIs.
     */
    public boolean isProductDetailsSupported() {
        final BillingResult responseCode
                = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingHelper", "areProductDetailsSupported() got an error response: " + responseCode.getResponseCode());
        }
        return responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * False makes queryPurchases skip the subs query and makes PurchaseLauncher drop subscription
     * launches.
     */
    public boolean isSubscriptionsSupported() {
        final BillingResult responseCode
                = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w("BillingHelper", "areSubscriptionsSupported() got an error response: " + responseCode.getResponseCode());
        }
        return responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Consumes only a PURCHASED purchase that is acknowledged, or any PURCHASED one when force is
     * true; otherwise it returns without calling the listener. Example: an unacknowledged purchase
     * with force false is skipped.
     */
    public void consumeAsync(@NonNull Purchase purchase, ConsumeResponseListener listener, boolean force) {

        // 已确认或强制消耗时才消耗
        boolean ex = (purchase.isAcknowledged() || force);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && ex) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            // 消耗
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Re-consumes owned in-app items whose ids are in ids. Each consumed id goes to addCallback,
     * and callback finally gets true only if every candidate was consumed. A failed query, or no
     * candidates, counts as success. The thread running the listener blocks on a latch until every
     * consume answers.
     */
    public void checkPurchasedSkus(List<String> ids, ResultCallback<String> addCallback, ResultCallback<Boolean> callback) {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // For an empty result wrapPurchases returns an immutable empty list; the removal
                // loop then never runs, so nothing is removed from it.
                List<PurchaseWrapper> purchaseList = wrapPurchases(list);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // 失败直接放行
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    return;
                }

                // 移除不在ids中的
                // Unacknowledged ones go too (consumePurchase skips them without answering, so
                // the latch below would wait for them forever), and so do bad signatures.
                final int size = purchaseList.size();
                // Walking from the end keeps the remaining indices valid while removing. Example:
                // ids = [a] with purchases a (acknowledged, valid signature) and b leaves only a.
                for (int i = size - 1; i >= 0; i--) {
                    final PurchaseWrapper p = purchaseList.get(i);
                    final String itemId = p.getProductId();
                    if (!ids.contains(itemId) || !p.getPurchase().isAcknowledged()
                            || !verifySignature(p.getPurchase().getOriginalJson(), p.getPurchase().getSignature())) {
                        purchaseList.remove(i);
                    }
                }

                if (purchaseList.isEmpty()) {
                    // 无可重复消耗项 直接回调成功
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    return;
                }

                // 重复消耗
                CountDownLatch latch = new CountDownLatch(purchaseList.size());
                // 消耗成功的skuId
                List<String> purchasedIds = new ArrayList<>();
                for (PurchaseWrapper wrapper : purchaseList) {
                    consumePurchase(wrapper.getPurchase(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String p1) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                final String itemId = wrapper.getProductId();
                                purchasedIds.add(itemId);
                                // 选择性通知
                                if (addCallback != null) {
                                    addCallback.onResult(itemId);
                                }
                            }
                            latch.countDown();
                        }
                    });
                }

                try {
                    // If interrupted, the wait ends early, and callback may see fewer consumed ids
                    // than candidates.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    // Example: two candidates, one consumed OK and one failing, gives 1 of 2 ids,
                    // so callback gets false.
                    callback.onResult(purchasedIds.size() == purchaseList.size() ? true : false);
                }
            }
        };

        queryPurchasesAsync("inapp", listener);
    }

    // ----------------------- details -----------------------------

    public void queryProductDetails(String productType, List<String> ids, SkuDetailsCallback listener) {
        // Every id gets the same productType. Results are wrapped in ProductRecord in the order
        // returned and passed on with the raw BillingResult, even when it is not OK.
        final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : ids) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType(productType).build());
        }

        QueryProductDetailsParams prod = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();
        billingClient.queryProductDetailsAsync(prod, (billingResult, details) -> {
            if (listener != null) {
                final List<ProductRecord> wrap = new ArrayList<>();
                for (ProductDetails d : details) {
                    wrap.add(new ProductRecord(d));
                }
                listener.onSkuDetailsResult(billingResult, wrap);
            }
        });
    }

    /**
     * Same flow as queryProductDetails for the older API; a null details list becomes an empty
     * list.
     */
    public void querySkuDetailsLegacy(String productType, List<String> ids, SkuDetailsCallback listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                .setSkusList(ids).setType(productType);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, details) -> {
            if (listener != null) {
                final List<ProductRecord> wrap = new ArrayList<>();
                if (details != null) {
                    for (SkuDetails d : details) {
                        wrap.add(new ProductRecord(d));
                    }
                }
                listener.onSkuDetailsResult(billingResult, wrap);
            }
        });
    }

    /**
     * isPurchaseRecord selects ProductDetails params; otherwise the legacy SkuDetails are used.
     * For subscriptions the first offer's token is set, so the first offer listed is the one
     * bought. The builder is returned for the caller to build.
     */
    BillingFlowParams.Builder buildFlowParams(ProductRecord record) {
        final BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        if (record.isPurchaseRecord()) {
            final ProductDetails detail = record.getPurchaseDetails();
            BillingFlowParams.ProductDetailsParams.Builder buil = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(detail);
            if ("subs".equals(detail.getProductType())) {
                List<ProductDetails.SubscriptionOfferDetails> offers = detail.getSubscriptionOfferDetails();
                if (offers != null && !offers.isEmpty()) {
                    buil.setOfferToken(offers.get(0).getOfferToken());
                }
            }
            params.setProductDetailsParamsList(Collections.singletonList(buil.build())).build();
        } else {
            params.setSkuDetails(record.getProductDetails()).build();
        }
        return params;
    }

    // -------------------- valid --------------------------

    private void addValidPurchase(Purchase p, Map<String, Purchase> map) {
        boolean valid = verifySignature(p.getOriginalJson(), p.getSignature());
        if (!valid) {
            return;
        }

        // Keys only by the first product id, so a purchase of several products is found under its
        // first id alone.
        map.put(p.getProducts().get(0), p);
    }

    /**
     * Sends the merged query result into onPurchasesUpdated, so restored purchases get the same
     * signature check and pending-sku handling as live ones.
     */
    private void onQueryComplete(PurchaseResult result) {
        if(null != billingClient && result.getResponseCode() == BillingClient.BillingResponseCode.OK){
            onPurchasesUpdated(result.getBillingResult(), result.getPurchases());
        }
    }

    /**
     * Any exception from Security.verifyPurchase counts as an invalid signature, so that purchase
     * is dropped.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(publicKey, signedData, signature);
        } catch (Exception e) {
            Log.e("BillingHelper", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * force false, so only acknowledged PURCHASED purchases are consumed.
     */
    private void consumePurchase(@NonNull Purchase purchase, ConsumeResponseListener listener) {
        consumeAsync(purchase, listener, false);
    }

    // --------------------------------------- wraps -----------------------------------------------

    private PurchaseWrapper wrapPurchase(@NonNull Purchase purchase) {
        return new PurchaseWrapper(purchase);
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise a new list of the same size and
     * order.
     */
    private List<PurchaseWrapper> wrapPurchases(List<Purchase> purchaseList) {
        List<PurchaseWrapper> wrapList = Collections.emptyList();

        if (purchaseList != null && !purchaseList.isEmpty()) {
            wrapList = new ArrayList<>(purchaseList.size());
            for (int i = 0; i < purchaseList.size(); i++) {
                wrapList.add(wrapPurchase(purchaseList.get(i)));
            }
        }
        return wrapList;
    }

    /**
     * Null or empty input gives an immutable empty map; otherwise the keys are kept and each value
     * is wrapped.
     */
    private Map<String, PurchaseWrapper> wrapPurchaseMap(Map<String, Purchase> purchaseMap) {
        Map<String, PurchaseWrapper> wrapMap = Collections.emptyMap();

        if (purchaseMap != null && !purchaseMap.isEmpty()) {
            wrapMap = new HashMap<>(purchaseMap.size());
            for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
                wrapMap.put(entry.getKey(), wrapPurchase(entry.getValue()));
            }
        }
        return wrapMap;
    }

    /**
     * launchBillingFlow gets create true and null arguments just before the Play flow opens. It
     * gets false with the original values when the launch times out or the details query fails.
     */
    public interface BillingListener {
        void onConnected();
        void onDisconnected();
        // purchased: 是否"已拥有"状态
        void onPurchaseResult(String sku, String payload, boolean purchased);

        void launchBillingFlow(boolean create, Activity activity, String sku, String payload);

        // 付款成功后回调，以便调用方进行后续更新或加解锁等操作
        void onPurchaseSuccess(PurchaseWrapper purchase, String payload);
        void onPurchaseCancelled();
        void onPurchasesRestored(Map<String, PurchaseWrapper> purchaseMap);
    }

}
