package com.zentetro.nettools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: a store that takes payment, for tests that ask for it with
 * {@code @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")}
 * and {@link #open()}. The store app's billing service is installed, so the real BillingProcessor
 * binds and calls the app's handler as it does with Google Play; this shadow answers the queries
 * the service would. Like the real processor, each one sees the account's plans only as of its
 * last reload (loadOwnedPurchasesFromGoogle).
 */
@Implements(BillingProcessor.class)
public class PaidStoreShadow {
    /** The account's plans: SKU to purchase time. */
    private static final Map<String, Long> account = new ConcurrentHashMap<>();
    private final List<String> loaded = new CopyOnWriteArrayList<>();

    @RealObject
    private BillingProcessor processor;

    /** Installs the store's billing service; the account holds no plan yet. */
    static void open() {
        account.clear();
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    /** The account now holds just this plan, bought at this time (null: no plan). */
    static void holds(String sku, long purchaseTime) {
        account.clear();
        if (sku != null) account.put(sku, purchaseTime);
    }

    @Implementation
    protected boolean isInitialized() {
        return true;
    }

    @Implementation
    protected boolean loadOwnedPurchasesFromGoogle() {
        loaded.retainAll(account.keySet());
        for (String sku : account.keySet()) if (!loaded.contains(sku)) loaded.add(sku);
        return true;
    }

    @Implementation
    protected boolean isSubscribed(String sku) {
        return loaded.contains(sku);
    }

    @Implementation
    protected List<String> listOwnedSubscriptions() {
        return new ArrayList<>(loaded);
    }

    @Implementation
    protected TransactionDetails getSubscriptionTransactionDetails(String sku) {
        if (!loaded.contains(sku)) return null;
        try {
            JSONObject purchase = new JSONObject().put("orderId", "GPA.0001-" + sku)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", sku).put("purchaseTime", account.get(sku)).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + sku).put("autoRenewing", true);
            return new TransactionDetails(new PurchaseInfo(purchase.toString(), "signature"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listing: the price is the one the SKU id names (zentetro.49.99.year... costs 49.99). */
    @Implementation
    protected SkuDetails getSubscriptionListingDetails(String sku) {
        String[] parts = sku.split("\\.");
        try {
            return new SkuDetails(new JSONObject().put("productId", sku).put("type", "subs")
                    .put("price_currency_code", "USD")
                    .put("price_amount_micros", Math.round(Double.parseDouble(parts[1] + "." + parts[2]) * 1e6)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user pays in the store's screen; the store then tells the app, as after its result. */
    @Implementation
    protected boolean subscribe(Activity activity, String sku) {
        account.put(sku, System.currentTimeMillis());
        loadOwnedPurchasesFromGoogle();
        BillingProcessor.IBillingHandler handler = ReflectionHelpers.getField(processor, "eventHandler");
        TransactionDetails details = getSubscriptionTransactionDetails(sku);
        new Handler(Looper.getMainLooper()).post(() -> handler.onProductPurchased(sku, details));
        return true;
    }
}
