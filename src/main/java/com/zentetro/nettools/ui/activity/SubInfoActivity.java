/*
 * Acts as an activity with a 1x1-pixel window that keeps its own billing processor and waits for a
 * broadcast with action CHECK_USER_SUB_STATUS. On CHECK_UPDATE it re-reads the active
 * subscriptions and compares them with the status string kept by AppConfiguration. If the user has
 * moved between subscribed and unsubscribed, it saves the new status and posts to the server's sub
 * or unsub endpoint. On an unsubscribe it also clears the "sub_user_info" MMKV store. Any other
 * check type only reloads owned purchases. After handling one broadcast the activity finishes
 * itself.
 */
package com.zentetro.nettools.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.utils.AppAPI;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubInfoActivity extends Activity {
    /**
     * Relative paths that upDateSubStatus appends to AppAPI.API.
     */
    public static final String SUBLINK = "app/user/sub";
    public static final String UNSUBLINK = "app/user/unsub";
    public static final String CHECK_USER_SUB_STATUS = "check_user_sub_status_broadcast";
    /**
     * Intent extra key. A broadcast without it is read as 0, which means CHECK_UPDATE.
     */
    public static final String CHECK_TYPE = "check_type";
    public static final int CHECK_UPDATE = 0;
    public static final int CHECK_RESTORE = 1;
    private static final String TAG = "Billing";
    private static final String LOG_TAG = "iabv3";
    private static final String MERCHANT_ID = null;
    private BillingProcessor bp;
    /**
     * A single map reused across calls. getSubInfo overwrites each SKU's entry but never removes
     * keys.
     */
    private HashMap<String, Boolean> subInfo = new HashMap<>();
    private boolean readyToPurchase = false;

    public static ArrayList<String> getSubSKUSListUS() {
        ArrayList<String> subSKUSListUS = new ArrayList<>();
        Collections.addAll(subSKUSListUS, GlobalContent.subsSKUS);
        return subSKUSListUS;
    }

    /**
     * Unlike SubBase, it does not load owned purchases straight after construction. Loading
     * happens in onBillingInitialized and in the broadcast handler.
     */
    private void initBuy() {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.d("SUB", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.d(LOG_TAG, "历史");
                for (String sku : bp.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                // Calls recordSub for every owned subscription. end_time is overwritten each time,
                // so the last known SKU in list order wins, while start_time is set only once.
                for (String sku : bp.listOwnedSubscriptions()) {
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    TransactionDetails sub_details = bp.getSubscriptionTransactionDetails(sku);
                    recordSub(sub_details, sku);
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
                bp.loadOwnedPurchasesFromGoogle();
                // isSubedUser reloads purchases again before checking, and it also writes the
                // store.
                Data2FB.subUSER = isSubedUser(bp);
            }
        });
    }

    /**
     * Same logic as SubBase.recordSub. Fixed day counts per SKU give end_time, and start_time is
     * kept once set.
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


    /**
     * Builds a JSON body with deviceId, appId "10001" and subscribeId. subscribeId is added only
     * when it is non-null, so the unsubscribe call (null) leaves it out and the resubscribe call
     * ("") sends an empty string. The response and any error go to the shared listener instances.
     */
    private void upDateSubStatus(String link, String subscribeId) {
        String deviceId = GetAndroidUniqueMark.getUniqueId(this);
        int appId = 10001;
        Map<String, String> params = new HashMap<>();

        params.put("deviceId", deviceId);
        params.put("appId", appId + "");
        if (subscribeId != null) {
            params.put("subscribeId", subscribeId);
        }
        JSONObject obj = new JSONObject(params);
        //请求
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                AppAPI.API + link, obj,
                SubInfoActivityUpdateSuccessListener.INSTANCE, SubInfoActivityUpdateErrorListener.INSTANCE
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=UTF-8");

                return super.getHeaders();
            }
        };
        //加入
        SingleVolleyRequestQueue.getInstance(SubInfoActivity.this).addToRequestQueue(request);
    }

    static void onSubResponse(JSONObject response) {
    }

    static void onSubError(VolleyError error) {
    }

    /**
     * On API 24 and above the base context is wrapped by LanguageUtils.wrapContext before it is
     * attached. Older versions use it unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= 24) {
            super.attachBaseContext(LanguageUtils.wrapContext((newBase)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Records a true or false entry in subInfo for each configured SKU after reloading purchases,
     * and returns that same shared map.
     */
    public HashMap<String, Boolean> getSubInfo(BillingProcessor bp) {
        ArrayList<String> subSKUSListUS = getSubSKUSListUS();

        bp.loadOwnedPurchasesFromGoogle();
        for (String key : subSKUSListUS) {
            boolean subscribed = bp.isSubscribed(key);
            subInfo.put(key, subscribed);
            Log.d("Billing", subscribed + key);
        }
        return subInfo;
    }


    /**
     * Returns at the first active SKU, after saving sub_key and its times in the MMKV store.
     * Returns false without writing anything when none is active.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins a 1x1 window to the top-left corner, so the activity shows almost nothing while it
        // waits for the broadcast.
        Window window = this.getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();

        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        //注册广播
        msgCheckReceiver = new MsgCheckReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHECK_USER_SUB_STATUS);
        registerReceiver(msgCheckReceiver, intentFilter);
        initBuy();
    }

    private MsgCheckReceiver msgCheckReceiver;

    public class MsgCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing or 0 means CHECK_UPDATE. Every other value, CHECK_RESTORE included, takes
            // the reload branch.
            int intExtra = intent.getIntExtra(CHECK_TYPE, 0);
            if (intExtra == CHECK_UPDATE) {
                //更新
                if (bp != null) {
                    // Runs before the comparison, so an active subscription's times are stored
                    // even if the status does not change.
                    Data2FB.subUSER = isSubedUser(bp);

                    String status = AppConfiguration.getSubStatus(App.applicationContext);

                    HashMap<String, Boolean> subInfo = getSubInfo(bp);
                    ArrayList<String> subSKUSListUS = getSubSKUSListUS();
                    boolean isSubed = false;
                    // Three stored states: "NULL" means no status recorded yet and nothing
                    // happens, while "true" and "false" are the last known result.
                    if (status.equals("NULL")) {
                        //未记录订阅状态，不处理
                    } else if (status.equals("true")) {
                        //该用户已订阅，需查询其是否退订
                        if (!subInfo.isEmpty()) {
                            for (String key : subSKUSListUS) {
                                if (subInfo.get(key)) {
                                    //已订阅
                                    isSubed = true;
                                    break;
                                }
                            }
                            // Example: the stored status is "true" and every SKU now reports
                            // false, so isSubed stays false. The status becomes "false", unsub is
                            // posted without subscribeId, and sub_key, start_time and end_time are
                            // all cleared.
                            if (!isSubed) {
                                //更新状态
                                AppConfiguration.putSubStatus(App.applicationContext, isSubed + "");
                                //需要对服务器上的数据进行更新，更新用户的订阅状态
                                upDateSubStatus(UNSUBLINK, null);
                                MMKV sub_user_info = MMKV.mmkvWithID("sub_user_info");
                                sub_user_info.clear();
                                //退订
                                Log.d("SUBTAG", "退订");
                            }
                        }
                    } else if (status.equals("false")) {
                        //用户未订阅或已退订，需要查询其是否已重新订阅
                        if (!subInfo.isEmpty()) {
                            for (String key : subSKUSListUS) {
                                if (subInfo.get(key)) {
                                    //已订阅
                                    isSubed = true;
                                    break;
                                }
                            }
                            // Moving from "false" to true stores "true" and posts to SUBLINK. The
                            // MMKV store is not cleared, because isSubedUser has just filled it.
                            if (isSubed) {
                                //更新状态
                                AppConfiguration.putSubStatus(App.applicationContext, isSubed + "");
                                //需要对服务器上的数据进行更新，更新用户的订阅状态
                                upDateSubStatus(SUBLINK, "");
                                //重新订阅
                                Log.d("SUBTAG", "重新订阅");
                            }
                        }
                    }


                }

            } else {
                // Reloading can fire onPurchaseHistoryRestored, which records the times of each
                // owned subscription.
                if (bp != null) {
                    bp.loadOwnedPurchasesFromGoogle();
                }
            }

            //更新完要关闭
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        // Unregistering is wrapped in try so that a failure is only printed and super.onDestroy
        // still runs.
        try {
            if (msgCheckReceiver != null) {
                SubInfoActivity.this.unregisterReceiver(msgCheckReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
