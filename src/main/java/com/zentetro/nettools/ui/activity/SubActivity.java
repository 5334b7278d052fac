/*
 * Shows a three-plan subscription screen and drives the purchase through BillingProcessor. Tapping
 * a plan row highlights that row and sets index. The subscribe button maps index to a SKU and
 * calls subscribe, but only after onBillingInitialSuccess has stored the billing processor. When
 * the purchase succeeds, the purchase is reported to a backend through a Volley JSON POST and
 * recorded locally in MMKV, and then the screen closes. Click handling is done by separate
 * listener classes that call back into the package-private handlers.
 */
package com.zentetro.nettools.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.utils.DensityUtil;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.LogUtils;
import com.zentetro.nettools.utils.SingleVolleyRequestQueue;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SubActivity extends SubBase {

    /**
     * Relative path appended to the base URL for the purchase report POST in upDateSubStatus.
     */
    public static final String SUBLINK = "app/user/sub";
    public static final String UNSUBLINK = "app/user/unsub";

    private LinearLayout rlWeek,rlMonth,rlYear;
    private Button btnSub;
    private ImageView ivClose;
    /**
     * Defaults to 1 (MONTH), so tapping subscribe without first tapping a row subscribes to the
     * monthly SKU.
     */
    private int index=1;
    private static final int WEEK=0;
    private static final int MONTH=1;
    private static final int YEAR=2;
    /**
     * Holds the SKU passed to the last subscribe call made from this screen.
     */
    private String subSku = "";
    /**
     * Stays null until onBillingInitialSuccess runs, and the subscribe handler checks for that
     * null.
     */
    private BillingProcessor billingProcess;
    @Override
    public void initView() {
        setContentView(R.layout.activity_sub_new);
        rlWeek = findViewById(R.id.rl_week);
        rlMonth = findViewById(R.id.rl_month);
        rlYear = findViewById(R.id.rl_year);
        btnSub = findViewById(R.id.btn_sub);
        ivClose = findViewById(R.id.iv_close);
        // Must run after the findViewById calls, because it attaches listeners to those views and
        // would otherwise hit null.
        initClick();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onBillingInitialSuccess() {
        super.onBillingInitialSuccess();
        // Caches the billing processor the base class created, so the click and report methods can
        // use it.
        billingProcess = getBillingProcess();
    }

    @Override
    protected void onBillingIsError(int errorCode, Throwable error) {
        super.onBillingIsError(errorCode, error);
    }



    @Override
    protected void onSubSuccess(String productId, TransactionDetails details) {
        super.onSubSuccess(productId, details);
        // The flag is set before the purchase report and the local record are written, so other
        // code sees the user as subscribed even if the report fails.
        Data2FB.subUSER = true;
        upDateSubStatus(details, productId);
        recordSub(details,productId);
        // Closes the screen only after both the report has been queued and the local record has
        // been written.
        finish();
    }

    /**
     * Writes a local subscription record. start_time is the current time, taken before the
     * calendar is moved, and it is written only when the stored value is 0 (the default), so a
     * later purchase keeps the first start. end_time is the purchase time plus the plan length.
     * For example, a weekly purchase made at time T gives T plus 7 days, and a yearly one gives T
     * plus 365 days.
     */
    private void recordSub(TransactionDetails details, String productId) {
        Calendar calendar = Calendar.getInstance();
        long startTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(details.purchaseInfo.purchaseData.purchaseTime.getTime());
        MMKV mmkvSubInfo = MMKV.mmkvWithID("sub_user_info");
        long oldStartTime = mmkvSubInfo.decodeLong("start_time", 0);
        // Stored as the string "true" rather than a boolean, and written before the switch, so a
        // productId that matches no case still marks the record active but writes no end_time.
        mmkvSubInfo.encode("active","true");
        if (oldStartTime == 0){
            mmkvSubInfo.encode("start_time", startTime);
        }
        switch (productId){
            case "zentetro.7.99.week.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR,7);
                mmkvSubInfo.encode("end_time", calendar.getTimeInMillis());
                break;
            case "zentetro.11.99.month.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR,30);
                mmkvSubInfo.encode("end_time", calendar.getTimeInMillis());
                break;
                case "zentetro.49.99.year.3dayfree.0grace":
                calendar.add(Calendar.DAY_OF_YEAR,365);
                mmkvSubInfo.encode("end_time", calendar.getTimeInMillis());
                break;
        }

    }

    private void initClick(){
        ivClose.setOnClickListener(new SubActivityClick2Listener(this));
        rlWeek.setOnClickListener(new SubActivityClick3Listener(this));
        rlMonth.setOnClickListener(new SubActivityClick4Listener(this));
        rlYear.setOnClickListener(new SubActivityClick5Listener(this));
        btnSub.setOnClickListener(new SubActivityClick6Listener(this));
    }

    /**
     * The selected row gets a zero top margin and the other two get a 3dp top margin, which shifts
     * the unselected rows down. Each of the three row handlers sets index to the matching WEEK,
     * MONTH or YEAR constant.
     */
    void onWeekClick(View view) {
        rlWeek.setBackgroundResource(R.drawable.bg_sub_selected);
        rlMonth.setBackgroundResource(R.drawable.bg_sub_unselected);
        rlYear.setBackgroundResource(R.drawable.bg_sub_unselected);
        setMargins(rlWeek,0,0,0,0);
        setMargins(rlMonth,0,DensityUtil.dip2px(this,3),0,0);
        setMargins(rlYear,0,DensityUtil.dip2px(this,3),0,0);
        index=0;
    }

    void onMonthClick(View view) {
        rlWeek.setBackgroundResource(R.drawable.bg_sub_unselected);
        rlMonth.setBackgroundResource(R.drawable.bg_sub_selected);
        rlYear.setBackgroundResource(R.drawable.bg_sub_unselected);
        setMargins(rlMonth,0,0,0,0);
        setMargins(rlWeek,0,DensityUtil.dip2px(this,3),0,0);
        setMargins(rlYear,0,DensityUtil.dip2px(this,3),0,0);
        index=1;
    }

    void onYearClick(View view) {
        rlWeek.setBackgroundResource(R.drawable.bg_sub_unselected);
        rlMonth.setBackgroundResource(R.drawable.bg_sub_unselected);
        rlYear.setBackgroundResource(R.drawable.bg_sub_selected);
        setMargins(rlYear,0,0,0,0);
        setMargins(rlWeek,0,DensityUtil.dip2px(this,3),0,0);
        setMargins(rlMonth,0,DensityUtil.dip2px(this,3),0,0);
        index=2;
    }

    /**
     * The availability check only shows a toast and does not return. A purchase starts only when
     * billingProcess is non-null and initialized, and a tap made before billing initializes does
     * nothing.
     */
    void onSubscribeClick(View view) {
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            LogUtils.Companion.d("SUB","In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            Toast.makeText(App.applicationContext, getString(R.string.string_sub_error_no_gp), Toast.LENGTH_LONG).show();
        }
        if (billingProcess!=null
                &&billingProcess.isInitialized()){
            // An index outside 0 to 2 matches no case, so no purchase flow starts.
            switch (index){
                case WEEK:
                    billingProcess.subscribe(this,"zentetro.7.99.week.3dayfree.0grace");
                    subSku = "zentetro.7.99.week.3dayfree.0grace";
                    break;
                case MONTH:
                    billingProcess.subscribe(this,"zentetro.11.99.month.3dayfree.0grace");
                    subSku = "zentetro.11.99.month.3dayfree.0grace";
                    break;
                case YEAR:
                    billingProcess.subscribe(this,"zentetro.49.99.year.3dayfree.0grace");
                    subSku = "zentetro.49.99.year.3dayfree.0grace";
                    break;
            }

        }
    }

    /**
     * Changes the view only when its layout params are MarginLayoutParams. The params are edited
     * in place, and that does not trigger a relayout by itself, which is why requestLayout is
     * called. Any other params type leaves the view as it was.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
            return;
        }

    }

    /**
     * Builds the purchase report. If the processor, details or productId is null, the report falls
     * back to a price of 0.0, an empty currency, autoSubStatus set to true and subscribeTime set
     * to 0. The variable endTime holds the autoRenewing flag, and endTimeLong holds the purchase
     * time in milliseconds.
     */
    private void upDateSubStatus(TransactionDetails details, String productId) {
        boolean endTime = true;
        long endTimeLong = 0;
        Double priceValue = 0.0;
        String currency = "";
        if (billingProcess!=null
                &&details!=null
                &&productId!=null){
            SkuDetails skuDetails = billingProcess.getSubscriptionListingDetails(productId);
            priceValue = skuDetails.priceValue;
            currency = skuDetails.currency;
            endTime = details.purchaseInfo.purchaseData.autoRenewing;
            endTimeLong = details.purchaseInfo.purchaseData.purchaseTime.getTime();
        }
        String id = GetAndroidUniqueMark.getUniqueId(this);
        Map<String,Object> map=new HashMap<>();
        map.put("deviceId", id);
        map.put("appId", "10001");
        map.put("subscribeId", productId);
        map.put("unitPrice", priceValue);
        map.put("currency", currency);
        map.put("autoSubStatus", endTime);
        map.put("subscribeTime", endTimeLong);
        // The map is turned into a JSON body. Double and Long become JSON numbers, Boolean becomes
        // a JSON boolean, and String becomes a JSON string.
        JSONObject jsonUser = new JSONObject(map);
        // The response and error callbacks are shared singleton listeners, so the request holds no
        // reference back to this activity.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.subscription.example/" + SUBLINK, jsonUser,
                SubActivityUpdateSuccessListener.INSTANCE, SubActivityUpdateErrorListener.INSTANCE) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=UTF-8");
                return super.getHeaders();
            }
        };

        SingleVolleyRequestQueue.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    static void onSubResponse(JSONObject jsonObject) {
    }

    static void onSubError(VolleyError error) {
    }
}
