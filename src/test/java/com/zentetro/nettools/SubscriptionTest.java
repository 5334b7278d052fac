/*
 * Exercises subscription handling: the SubActivity purchase flow, both with billing unavailable
 * and with billing faked by PaidStoreShadow, restore from the drawer, and the status check
 * SubService runs on start or on a CHECK_USER_SUB_STATUS broadcast. State lives in the
 * "sub_user_info" MMKV store (sub_key, start_time, end_time) and in the status kept by
 * AppConfiguration. Outcomes are also read from reports the server receives on app/user/sub and
 * app/user/unsub. Tests annotated with @Config swap in PaidStoreShadow, instrument the billing
 * package so the shadow takes effect, and call PaidStoreShadow.open before reaching home.
 */
package com.zentetro.nettools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.service.SubService;
import com.zentetro.nettools.ui.activity.ChooseActivity;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.SubActivity;
import com.zentetro.nettools.ui.activity.SubInfoActivity;
import com.zentetro.nettools.utils.AppConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static com.zentetro.nettools.Flows.topIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SubscriptionTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Plan ids used as sub_key. The tests expect end times of 7, 30 and 365 days after purchase
     * for them, in that order.
     */
    private static final String WEEK = "zentetro.7.99.week.3dayfree.0grace",
            MONTH = "zentetro.11.99.month.3dayfree.0grace", YEAR = "zentetro.49.99.year.3dayfree.0grace";
    /** When the plans in these tests were bought. */
    private static final long BOUGHT = 1700000000000L;

    private static MMKV subInfo() {
        return MMKV.mmkvWithID("sub_user_info");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Adds calendar days in the default time zone, so across a daylight-saving shift the result
     * can differ from adding days × 86,400,000 ms.
     */
    private static long daysAfter(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    /** A stored subscription as an earlier start left it. */
    private static void stored(String status) {
        // Status is kept as the string "true" or "false". The record gets the month plan, bought
        // at BOUGHT and ending 30 days later.
        AppConfiguration.putSubStatus(null, status);
        subInfo().encode("sub_key", MONTH);
        subInfo().encode("start_time", BOUGHT);
        subInfo().encode("end_time", daysAfter(BOUGHT, 30));
    }

    /** The status check the splash asks SubService for when the app is opened again. */
    private static void checkStatus() {
        // Sends the CHECK_UPDATE check type. The 500 ms run lets the receiver and any resulting
        // work proceed.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(SubService.CHECK_USER_SUB_STATUS).putExtra(SubService.CHECK_TYPE, SubService.CHECK_UPDATE));
        AppHost.run(500);
    }

    private static void awaitReports(String path, int count) {
        // Waits for at least count reports, then asserts exactly count, so an extra report fails
        // the test.
        assertTrue(path, AppHost.until(() -> ApiServer.received(path).size() >= count, 10000));
        assertEquals(path, count, ApiServer.received(path).size());
    }

    /** Taps the row showing this name in the node list (a country opens, a place is picked). */
    private static boolean pick(View view, String name) {
        // Walks the view tree depth-first for a shown TextView whose text equals name. It returns
        // false when none is found, so it can be polled with AppHost.until.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View row = view;
            while (!(row.getParent() instanceof ExpandableListView)) row = (View) row.getParent();
            ExpandableListView list = (ExpandableListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            AppHost.run(500);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pick(((ViewGroup) view).getChildAt(i), name)) return true;
            }
        }
        return false;
    }

    private static void pickChicago(ChooseActivity choose) {
        View screen = choose.getWindow().getDecorView();
        // The United States row appears only once the list has loaded, so that tap is polled. Its
        // click already ran the looper 500 ms, so Chicago is tapped at once.
        assertTrue(AppHost.until(() -> pick(screen, "United States"), 10000));
        assertTrue(pick(screen, "Chicago"));
    }

    private static int topMargin(Activity activity, int id) {
        return ((ViewGroup.MarginLayoutParams) activity.findViewById(id).getLayoutParams()).topMargin;
    }

    @Test
    public void withBillingUnpaidThePlansAndSubscribeLeaveTheUserFree() {
        MainActivity home = toHome();
        click(home, R.id.rl_main_sub);
        SubActivity sub = await(SubActivity.class);
        click(sub, R.id.rl_week);
        // The chosen plan's row gets top margin 0 while the month row keeps a non-zero one.
        assertEquals(0, topMargin(sub, R.id.rl_week));
        assertNotEquals(0, topMargin(sub, R.id.rl_month));
        click(sub, R.id.btn_sub);
        AppHost.run(1000);
        // With no billing available, subscribing shows the no-billing toast and stays on
        // SubActivity.
        assertEquals(sub.getString(R.string.string_sub_error_no_gp), ShadowToast.getTextOfLatestToast());
        assertTrue(topIs(SubActivity.class));
        click(sub, R.id.iv_close);
        home = await(MainActivity.class);
        assertEquals(home.getString(R.string.string_account_free), text(home, R.id.tv_status));

        // The drawer header and a VIP node lead a free user to the same screen.
        click(home, R.id.cl_head_view);
        click(await(SubActivity.class), R.id.iv_close);
        click(await(MainActivity.class), R.id.rl_main_choice);
        pickChicago(await(ChooseActivity.class));
        click(await(SubActivity.class), R.id.iv_close);
        await(ChooseActivity.class);
        // Every path leaves the stored node at 101, subUSER false and no sub report sent.
        assertEquals("101", MMKV.mmkvWithID("connection_data").decodeString("id", "NULL"));
        assertFalse(Data2FB.subUSER);
        assertTrue(ApiServer.received("app/user/sub").isEmpty());
    }

    @Test
    @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void subscribingInAPaidStoreMakesTheUserVip() {
        PaidStoreShadow.open();
        click(toHome(), R.id.rl_main_choice);
        ChooseActivity choose = await(ChooseActivity.class);
        pickChicago(choose);
        SubActivity sub = await(SubActivity.class);
        click(sub, R.id.rl_year);
        click(sub, R.id.btn_sub);
        await(ChooseActivity.class);
        awaitReports("app/user/sub", 1);
        // The sub report must carry the plan id, price and currency. end_time must be 365 calendar
        // days after the subscribeTime it reports.
        Map<String, String> report = ApiServer.received("app/user/sub").get(0);
        assertEquals(YEAR, report.get("subscribeId"));
        assertEquals("49.99", report.get("unitPrice"));
        assertEquals("USD", report.get("currency"));
        assertEquals(daysAfter(Long.parseLong(report.get("subscribeTime")), 365), subInfo().decodeLong("end_time", 0));

        // The VIP node is now picked.
        assertTrue(pick(choose.getWindow().getDecorView(), "Chicago"));
        MainActivity home = await(MainActivity.class);
        assertEquals("103", MMKV.mmkvWithID("connection_data").decodeString("id", "NULL"));
        assertEquals(home.getString(R.string.string_account_vip), text(home, R.id.tv_status));
        for (int id : new int[]{R.id.rl_main_sub, R.id.iv_main_vip, R.id.ll_adview, R.id.ll_adview_group, R.id.ll_adview_native}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void restoreFromTheDrawerReloadsTheOwnedPurchases() {
        PaidStoreShadow.open();
        MainActivity home = toHome();
        // The purchase is added after home has loaded, so the owned list stays empty until restore
        // reloads it.
        PaidStoreShadow.holds(MONTH, BOUGHT); // bought on another device
        assertTrue(home.getBillingProcess().listOwnedSubscriptions().isEmpty());
        click(home, R.id.iv_main_menu);
        AppHost.run(1000);
        click(home, R.id.ll_restore);
        assertEquals(home.getString(R.string.string_main_restore_text), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(MONTH), home.getBillingProcess().listOwnedSubscriptions());
    }

    @Test
    public void subInfoActivityChecksTheStatusWhenStarted() {
        stored("true");
        // The service is stopped before the broadcast. The check must still finish
        // SubInfoActivity, report unsub and clear the stored record.
        SubInfoActivity check = AppHost.launch(SubInfoActivity.class);
        AppHost.run(500);
        Context app = RuntimeEnvironment.getApplication();
        app.stopService(new Intent(app, SubService.class));
        checkStatus();
        assertTrue(check.isFinishing());
        awaitReports("app/user/unsub", 1);
        assertEquals("false", AppConfiguration.getSubStatus(null));
        assertNull(subInfo().decodeString("sub_key"));
    }

    @Test
    @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void theEndTimeIsThePlansDaysAfterItsPurchase() {
        PaidStoreShadow.open();
        // Week is held at start, so end_time is 7 days after BOUGHT. Swapping the held plan and
        // rechecking rewrites sub_key and end_time each time.
        PaidStoreShadow.holds(WEEK, BOUGHT);
        toHome();
        assertEquals(WEEK, subInfo().decodeString("sub_key"));
        assertEquals(BOUGHT, subInfo().decodeLong("start_time", 0));
        assertEquals(daysAfter(BOUGHT, 7), subInfo().decodeLong("end_time", 0));
        assertTrue(Data2FB.subUSER);
        PaidStoreShadow.holds(MONTH, BOUGHT);
        checkStatus();
        assertEquals(MONTH, subInfo().decodeString("sub_key"));
        assertEquals(daysAfter(BOUGHT, 30), subInfo().decodeLong("end_time", 0));
        PaidStoreShadow.holds(YEAR, BOUGHT);
        checkStatus();
        assertEquals(YEAR, subInfo().decodeString("sub_key"));
        assertEquals(daysAfter(BOUGHT, 365), subInfo().decodeLong("end_time", 0));
    }

    @Test
    public void storedSubscribedWithNothingOwnedReportsUnsubAndClearsTheRecord() {
        stored("true");
        // Stored as subscribed with nothing owned: the start reports unsub, sets the status to
        // "false", removes sub_key and zeroes end_time.
        MainActivity home = toHome();
        awaitReports("app/user/unsub", 1);
        assertEquals("false", AppConfiguration.getSubStatus(null));
        assertNull(subInfo().decodeString("sub_key"));
        assertEquals(0, subInfo().decodeLong("end_time", 0));
        assertEquals(home.getString(R.string.string_account_free), text(home, R.id.tv_status));

        stored("true");
        // The broadcast check repeats the same path, so a second unsub report is sent.
        checkStatus();
        awaitReports("app/user/unsub", 2);
        assertEquals("false", AppConfiguration.getSubStatus(null));
        assertNull(subInfo().decodeString("sub_key"));
    }

    @Test
    @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void storedUnsubscribedWithAPlanOwnedReportsSub() {
        PaidStoreShadow.open();
        // The reverse case: a held year plan with a stored "false" makes both the start and a
        // later check report sub, and no unsub is sent.
        PaidStoreShadow.holds(YEAR, BOUGHT);
        AppConfiguration.putSubStatus(null, "false");
        toHome();
        awaitReports("app/user/sub", 1);
        assertEquals("true", AppConfiguration.getSubStatus(null));

        AppConfiguration.putSubStatus(null, "false");
        checkStatus();
        awaitReports("app/user/sub", 2);
        assertEquals("true", AppConfiguration.getSubStatus(null));
        assertTrue(ApiServer.received("app/user/unsub").isEmpty());
    }
}
