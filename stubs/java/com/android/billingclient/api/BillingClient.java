/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which no
 * registry here serves. It is a small local store:
 * - connecting always succeeds, and both subscriptions and product details are supported;
 * - the catalogue is a fixed table of the app's product ids with plain US prices;
 * - every purchase flow ends unpaid (USER_CANCELED), unless a test called
 *   grantPurchaseForTest(productId) first; then that one flow is paid and the purchase is owned
 *   until it is consumed;
 * - owned purchases are only those made so, or added by a test with addOwnedPurchaseForTest;
 * - purchases are signed (SHA1withRSA over their JSON) with a key pair made in memory when first
 *   needed. The app accepts them only if a test gives it getSigningKeyForTest() as its key.
 * Listeners are called on the calling thread, before the method returns.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "productDetails";
    }

    // productId -> {type, formatted price}
    private static final Map<String, String[]> CATALOGUE = new HashMap<>();

    static {
        CATALOGUE.put("com.mockupfor.everything.monthlysubscription", new String[]{SkuType.SUBS, "$4.99"});
        CATALOGUE.put("com.mockupfor.everything.yearlysubscription20210127", new String[]{SkuType.SUBS, "$14.99"});
        CATALOGUE.put("com.mockupfor.everything.onetimepurchase", new String[]{SkuType.INAPP, "$24.99"});
        CATALOGUE.put("com.mockupfor.everything.removewatermark", new String[]{SkuType.INAPP, "$1.99"});
        CATALOGUE.put("com.mockupfor.everything.10credits", new String[]{SkuType.INAPP, "$3.99"});
        CATALOGUE.put("com.mockupfor.everything.25credits", new String[]{SkuType.INAPP, "$6.99"});
        CATALOGUE.put("com.mockupfor.everything.50credits", new String[]{SkuType.INAPP, "$9.99"});
    }

    // The store's state is shared by every client, like one signed-in account.
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> grants = new ArrayList<>();
    private static KeyPair signingKeys;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // ----------------------------- test hooks ------------------------------

    /**
     * Test only: the next purchase flow for productId is paid. Each call pays for one flow.
     */
    public static synchronized void grantPurchaseForTest(String productId) {
        typeOf(productId);
        grants.add(productId);
    }

    /**
     * Test only: the account already owns productId, bought and acknowledged earlier.
     */
    public static void addOwnedPurchaseForTest(String productId) {
        Purchase purchase = newPurchase(productId);
        purchase.setAcknowledged();
        synchronized (BillingClient.class) {
            owned.add(purchase);
        }
    }

    /**
     * Test only: the base64 X.509 public key that verifies this stand-in's purchases. A test passes
     * it to the app in place of the store's licence key.
     */
    public static String getSigningKeyForTest() {
        return Base64.getEncoder().encodeToString(signingKeys().getPublic().getEncoded());
    }

    /**
     * Test only: forgets every grant and owned purchase.
     */
    public static synchronized void resetForTest() {
        grants.clear();
        owned.clear();
    }

    // ----------------------------- store -----------------------------------

    private static String typeOf(String productId) {
        String[] entry = CATALOGUE.get(productId);
        if (entry == null) {
            throw new IllegalArgumentException("not in the stand-in catalogue: " + productId);
        }
        return entry[0];
    }

    private static synchronized KeyPair signingKeys() {
        if (signingKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKeys;
    }

    private static Purchase newPurchase(String productId) {
        String type = typeOf(productId);
        String token = UUID.randomUUID().toString();
        String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKeys().getPrivate());
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.getEncoder().encodeToString(signer.sign());
            return new Purchase(productId, type, token, json, signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized Purchase findOwned(String productId, String token) {
        for (Purchase purchase : owned) {
            if (productId != null ? productId.equals(purchase.getProducts().get(0))
                    : token.equals(purchase.getPurchaseToken())) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    // ----------------------------- client ----------------------------------

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    /**
     * Lists the asked products that the catalogue has with the asked type; others are left out.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String[] entry = CATALOGUE.get(product.getProductId());
            if (entry != null && entry[0].equals(product.getProductType())) {
                found.add(new ProductDetails(product.getProductId(), entry[0], entry[1]));
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] entry = CATALOGUE.get(sku);
            if (entry != null && entry[0].equals(params.getType())) {
                found.add(new SkuDetails(sku, entry[1]));
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.getProductType(), responseListener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getProductType().equals(productType)) {
                    found.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found);
    }

    /**
     * Shows no payment sheet: the flow is answered at once through the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        String productId = params.getProductId();
        if (findOwned(productId, null) != null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, productId), null);
            return result(BillingResponseCode.OK, "");
        }
        boolean granted;
        synchronized (BillingClient.class) {
            granted = grants.remove(productId);
        }
        if (!granted) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "billing stand-in: not paid"), null);
            return result(BillingResponseCode.OK, "");
        }
        Purchase purchase = newPurchase(productId);
        synchronized (BillingClient.class) {
            owned.add(purchase);
        }
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findOwned(null, params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "unknown token"));
            return;
        }
        purchase.setAcknowledged();
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    /**
     * A consumed purchase is no longer owned, so the product can be bought again.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findOwned(null, params.getPurchaseToken());
        if (purchase == null) {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "unknown token"), params.getPurchaseToken());
            return;
        }
        synchronized (BillingClient.class) {
            owned.remove(purchase);
        }
        responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
