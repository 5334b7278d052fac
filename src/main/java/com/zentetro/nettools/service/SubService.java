/*
 * Keeps the app's record of the user's subscription in line with what the Play billing client
 * reports, and reports changes to the app's backend. onStartCommand goes to the foreground and
 * builds the BillingProcessor. Its onBillingInitialized callback sets Data2FB.subUSER through
 * isSubedUser, which also stores the owned SKU and its start and end times in the MMKV store
 * "sub_user_info". MsgCheckReceiver, registered in onCreate, either compares the stored status
 * with billing and POSTs a subscribe or unsubscribe call through upDateSubStatus, or just reloads
 * purchases. Both receiver paths do nothing until onStartCommand has set bp.
 */
package com.zentetro.nettools.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.utils.AppAPI;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.zentetro.nettools.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubService extends Service {
    private BillingProcessor bp;
    private static final String LOG_TAG = "iabv3";
    private static final String TAG = "Billing";
    private static final String MERCHANT_ID = null;
    private boolean readyToPurchase = false;
    /**
     * Cache filled by getSubInfo; entries for each SKU are overwritten on each call and never
     * removed.
     */
    private HashMap<String, Boolean> subInfo = new HashMap<>();

    /**
     * Action for MsgCheckReceiver; its CHECK_TYPE extra selects CHECK_UPDATE, the default, or any
     * other value for a purchase reload.
     */
    public static final String CHECK_USER_SUB_STATUS = "check_user_sub_status_broadcast";
    public static final String CHECK_TYPE = "check_type";
    /**
     * Paths appended to AppAPI.API by upDateSubStatus.
     */
    public static final String SUBLINK = "app/user/sub";
    public static final String UNSUBLINK = "app/user/unsub";
    public static final int CHECK_UPDATE = 0;
    public static final int CHECK_RESTORE = 1;


    private MsgCheckReceiver msgCheckReceiver;

    /**
     * A new list is built on each call, so callers may change it without affecting
     * GlobalContent.subsSKUS.
     */
    public static ArrayList<String>getSubSKUSListUS(){
        ArrayList<String> stringArrayList = new ArrayList<>();
        Collections.addAll(stringArrayList, GlobalContent.subsSKUS);
        return stringArrayList;
    }


    private void initBuy() {
        // The availability check only logs; the processor is created whether or not billing is
        // available.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("SUB",
                    "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                //Product购买成功
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(LOG_TAG, "历史");
                for (String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);

                // Each owned subscription has its dates written by recordSub, so a restore
                // refreshes end_time for every owned SKU.
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    TransactionDetails tr = bp.getSubscriptionTransactionDetails(sku);
                    recordSub(tr, sku);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Log.d(TAG, "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Log.d(TAG, "onBillingInitialized");
                readyToPurchase = true;
                // Purchases are reloaded before isSubedUser reads them, so subUSER reflects the
                // current owned list.
                bp.loadOwnedPurchasesFromGoogle();
                Data2FB.subUSER = isSubedUser(bp);
            }
        });
    }


    private void recordSub(TransactionDetails tr, String subID) {
        Calendar c = Calendar.getInstance();
        // end_time is computed from this purchase time, while start_time below is kept from the
        // first recorded purchase.
        long start_time = tr.purchaseInfo.purchaseData.purchaseTime.getTime();
        c.setTimeInMillis(start_time);
        MMKV mmkv = MMKV.mmkvWithID("sub_user_info");
        long check_start = mmkv.decodeLong("start_time", 0);

        // A stored 0 means no start time was recorded, so only the first recorded purchase sets
        // start_time, until the store is cleared.
        if (check_start==0){
            mmkv.encode("start_time", start_time);
        }
        // The SKU id picks the term: the week id adds 7 days, month 30, year 365. For purchase
        // time T on the week id, end_time = T + 7 days. Any other id leaves end_time unchanged.
        switch (subID) {
            case "zentetro.7.99.week.3dayfree.0grace":
                c.add(Calendar.DAY_OF_YEAR, 7);
                mmkv.encode("end_time", c.getTimeInMillis());
                break;
            case "zentetro.11.99.month.3dayfree.0grace":
                c.add(Calendar.DAY_OF_YEAR, 30);
                mmkv.encode("end_time", c.getTimeInMillis());
                break;
            case "zentetro.49.99.year.3dayfree.0grace":
                c.add(Calendar.DAY_OF_YEAR, 365);
                mmkv.encode("end_time", c.getTimeInMillis());
                break;
        }
    }

    private void upDateSubStatus(String link, String subID) {
        final String device = GetAndroidUniqueMark.getUniqueId(this);
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", device);
        params.put("appId", "10001");
        // A null subID omits the subscribeId key entirely, as the unsubscribe call does.
        if (subID != null) {
            params.put("subscribeId", subID);
        }
        String subUrl = AppAPI.API + link;
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, subUrl, jsonObject,
                SubServiceResponseListener.INSTANCE, SubServiceErrorListener.INSTANCE) {
            //设置头信息
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These headers replace Volley's defaults for this request, declaring a JSON body
                // and a JSON response.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=UTF-8");
                return headers;
            }
        };
        // Requests go through one shared queue obtained with this service as context.
        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(stringRequest);
    }

    static void onSubResponse(JSONObject response) {
    }

    static void onSubError(VolleyError error) {
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public class MsgCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra is treated as CHECK_UPDATE; every other value takes the reload
            // branch.
            int checkType = intent.getIntExtra(CHECK_TYPE, CHECK_UPDATE);
            if (checkType == CHECK_UPDATE) {
                // bp is null until onStartCommand has run initBuy, so a check that arrives earlier
                // is ignored.
                if (bp != null) {
                    Data2FB.subUSER = isSubedUser(bp);
                    String subStatus = AppConfiguration.getSubStatus(App.applicationContext);
                    boolean localEqull = false;
                    HashMap<String, Boolean> subinfo = getSubInfo(bp);
                    ArrayList<String> sub_skus = getSubSKUSListUS();
                    // Only the stored strings "true" and "false" lead to action. Stored true with
                    // no owned SKU stores false, POSTs the unsubscribe call and clears the MMKV
                    // info. Stored false with an owned SKU stores true and POSTs the subscribe
                    // call. An empty map changes nothing.
                    if (!subStatus.equals("NULL")) {
                        if (subStatus.equals("true")) {
                            if (!subinfo.isEmpty()) {
                                for (String sub : sub_skus) {
                                    // getSubInfo puts a value for every SKU in this same list, so
                                    // each lookup finds an entry to unbox.
                                    if (subinfo.get(sub)) {
                                        localEqull = true;
                                        break;
                                    }
                                }
                                if (!localEqull) {
                                    AppConfiguration.putSubStatus(App.applicationContext, localEqull + "");
                                    upDateSubStatus(UNSUBLINK, null);
                                    MMKV mmkv = MMKV.mmkvWithID("sub_user_info");
                                    // Clearing also removes start_time, so the next recorded
                                    // purchase starts a new period.
                                    mmkv.clear();
                                    Log.d("SUBTAG", "退订");

                                }
                            }
                        } else if (subStatus.equals("false")) {
                            if (!subinfo.isEmpty()) {
                                for (String sub : sub_skus) {
                                    if (subinfo.get(sub)) {
                                        localEqull = true;
                                        break;
                                    }
                                }
                                if (localEqull) {
                                    AppConfiguration.putSubStatus(App.applicationContext, localEqull + "");
                                    upDateSubStatus(SUBLINK, "");
                                    Log.d("SUBTAG", "重新订阅");

                                }
                            }
                        }
                    }
                }
            } else {
                if (bp != null) {
                    // Restore only reloads purchases; this branch reads no results.
                    bp.loadOwnedPurchasesFromGoogle();


                }
            }


        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand repeats this call with the same id 10001, so each start refreshes the
        // same notification.
        startForeground(10001, Utils.getInstance().getMyActivityNotification(this, getString(R.string.string_notification_tap_to_app), ""));
        msgCheckReceiver = new MsgCheckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHECK_USER_SUB_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgCheckReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(msgCheckReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(10001, Utils.getInstance().getMyActivityNotification(this, getString(R.string.string_notification_tap_to_app), ""));
        initBuy();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * Reloads owned purchases, then maps each configured SKU to its isSubscribed result; the
     * returned map is the shared subInfo field, not a copy.
     */
    public HashMap<String, Boolean> getSubInfo(BillingProcessor billingProcessor) {
        ArrayList<String> sub_list=getSubSKUSListUS();

        billingProcessor.loadOwnedPurchasesFromGoogle();

        for (String sub : sub_list) {
            boolean is_sub = billingProcessor.isSubscribed(sub);
            subInfo.put(sub, is_sub);
            Log.d(TAG, is_sub + sub);
        }

        return subInfo;
    }


    /**
     * The first subscribed SKU in array order wins: its id is stored under sub_key and its dates
     * recorded before returning true. If none is subscribed, false is returned and nothing stored
     * is cleared.
     */
    public boolean isSubedUser(BillingProcessor billingProcessor) {
        ArrayList<String> sub_list = getSubSKUSListUS();

        billingProcessor.loadOwnedPurchasesFromGoogle();

        for (String sub : sub_list) {
            boolean is_sub = billingProcessor.isSubscribed(sub);
            Log.d(TAG, is_sub + "----" + sub);
            if (is_sub) {
                MMKV mmkv = MMKV.mmkvWithID("sub_user_info");
                mmkv.encode("sub_key", sub);
                recordSub(billingProcessor.getSubscriptionTransactionDetails(sub), sub);
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        // bp exists only if onStartCommand ran, hence the null check before release.
        if (bp != null) {
            bp.release();
        }
        try {
            if (msgCheckReceiver != null) {
                unregisterReceiver(msgCheckReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

}
