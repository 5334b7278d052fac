/*
 * Runs an in-app billing processor for an activity and passes its callbacks on to hook methods
 * that subclasses can override. onCreate calls initView and then initBuy. Once billing
 * initializes, isSubedUser walks the configured subscription SKUs in order. For the first active
 * one it writes the key and its start and end times into the "sub_user_info" MMKV store, and it
 * puts the result in Data2FB.subUSER. onActivityResult gives purchase-flow results to the
 * processor first, and onDestroy releases the processor.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.utils.GlobalContent;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SubBase extends BaseActivity {
    public static final String TAG = "Billing";
    private static final String LOG_TAG = "iabv3";
    private static final String MERCHANT_ID = null;
    /**
     * Set to true only in onBillingInitialized.
     */
    private boolean readyToPurchase = false;
    private BillingProcessor bp;

    /**
     * Dereferences bp, so it may only be called after onCreate has run initBuy.
     */
    protected void restore() {
        bp.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Returns a new mutable list on every call. Its order is the order isSubedUser uses, so it
     * decides which SKU is matched first when several are active.
     */
    public static ArrayList<String> getSubSKUSListUS() {
        ArrayList<String> subSKUSListUS = new ArrayList<>();
        Collections.addAll(subSKUSListUS, GlobalContent.subsSKUS);
        return subSKUSListUS;
    }

    protected void initView() {
    }

    /**
     * The availability check only logs a message, and the processor is built either way. The last
     * line asks for owned purchases right after construction, without waiting for initialization.
     */
    private void initBuy() {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("SUB", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                onSubSuccess(productId, details);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                onPurchaseHistoryRestoreds();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d("SUB", "onBillingError: " + Integer.toString(errorCode));

                onBillingIsError(errorCode, error);
            }

            @Override
            public void onBillingInitialized() {
                // The subclass hook runs before the subscription check below, so while the hook
                // runs Data2FB.subUSER still holds its earlier value.
                onBillingInitialSuccess();
                readyToPurchase = true;

                Data2FB.subUSER = isSubedUser(bp);
            }
        });
        bp.loadOwnedPurchasesFromGoogle();
    }

    protected void onSubSuccess(String productId, TransactionDetails details) {

    }

    protected void onPurchaseHistoryRestoreds() {

    }

    protected void onBillingIsError(int errorCode, Throwable error) {

    }

    protected void onBillingInitialSuccess() {

    }


    /**
     * If the current processor is not initialized, initBuy assigns a brand-new processor to bp and
     * that one is returned. The returned processor may therefore still be starting up.
     */
    public BillingProcessor getBillingProcess() {
        if (bp.isInitialized()) {
            return bp;
        } else {
            initBuy();
            return bp;
        }
    }


    /**
     * Reloads owned purchases, then stops at the first SKU that reports subscribed. As a side
     * effect it stores sub_key and the times. When nothing is active it returns false and leaves
     * the store untouched.
     */
    public boolean isSubedUser(BillingProcessor bp) {
        ArrayList<String> subsSkuList = getSubSKUSListUS();
        bp.loadOwnedPurchasesFromGoogle();
        for (String key : subsSkuList) {
            boolean subscribed = bp.isSubscribed(key);
            Log.d("Billing", subscribed + "----" + key);
            if (subscribed) {
                //已订阅用户，需要将其存入
                MMKV sub_user_info = MMKV.mmkvWithID("sub_user_info");
                sub_user_info.encode("sub_key", key);
                TransactionDetails sub_details = bp.getSubscriptionTransactionDetails(key);
                recordSub(sub_details, key);

                return true;
            }
        }
        return false;
    }


    /**
     * end_time is the purchase time plus 7, 30 or 365 calendar days, depending on the key. For
     * example, a monthly key bought at time T gives T plus 30 days in the local calendar.
     * start_time is written only while the stored value is 0, so the first recorded purchase time
     * stays. An unknown key leaves end_time as it was.
     */
    private void recordSub(TransactionDetails sub_details, String key) {
        Calendar calendar = Calendar.getInstance();
        long purchaseTime = sub_details.purchaseInfo.purchaseData.purchaseTime.getTime();
        calendar.setTimeInMillis(purchaseTime);
        MMKV sub_user_info = MMKV.mmkvWithID("sub_user_info");
        long start_time = sub_user_info.decodeLong("start_time", 0);
        if (start_time == 0) {
            sub_user_info.encode("start_time", purchaseTime);
        }
        switch (key) {
            case "zentetro.7.99.week.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 7);
                sub_user_info.encode("end_time", calendar.getTimeInMillis());
                break;

            case "zentetro.11.99.month.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 30);
                sub_user_info.encode("end_time", calendar.getTimeInMillis());
                break;
            case "zentetro.49.99.year.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR, 365);
                sub_user_info.encode("end_time", calendar.getTimeInMillis());
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belonged to a billing flow. Only other
        // results reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initBuy();
    }


    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }
}
