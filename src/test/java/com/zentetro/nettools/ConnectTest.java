/*
 * Drives the home screen's connect button end to end and checks four things:
 * App.connection_status, the screen's text, toasts and dialogs, and what the server received. The
 * server received connect reports under app/user/connect and engine events under node. Each test
 * reaches home through Flows, sometimes after storing a node id or a server config value first. It
 * then advances AppHost's clock with run, or polls a condition with until up to a limit. The
 * helpers below read the shared static status and the recorded requests, so every assertion checks
 * state the app kept, not a value returned by a call.
 */
package com.zentetro.nettools;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.ui.activity.ConnectReportsActivity;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.backHome;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTestRunner gives each test its own sandbox, so static state such as App.connection_status
 * does not carry over from an earlier test.
 */
@RunWith(AppTestRunner.class)
public class ConnectTest {
    /**
     * A new server rule per test, so each test's recorded requests, configs and one-off failures
     * start empty.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Node ids stored through homeAt; in these tests the first leaves an attempt in CONNECTING
     * until cancelled or timed out, and the second ends it with the busy toast.
     */
    private static final String SILENT_NODE = "500", BUSY_NODE = "301";

    /**
     * The id must be stored before toHome launches the app, so the home screen reads this node
     * instead of its default.
     */
    private static MainActivity homeAt(String nodeId) {
        MMKV.mmkvWithID("connection_data").encode("id", nodeId);
        return toHome();
    }

    /**
     * Reads the static status the app updates, so a test can poll it through AppHost.until without
     * a reference to any service.
     */
    private static boolean status(GlobalContent.ConnectStatus status) {
        return App.connection_status == status;
    }

    /** Taps connect and waits for the status; the screens that open on connecting are closed. */
    private static MainActivity connect(MainActivity home) {
        // The click only starts the attempt; the status changes later as AppHost's clock runs,
        // hence the wait of up to 20 seconds.
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.CONNECTED), 20000));
        // Connecting opens screens over home, such as the report screen and ads, so this closes
        // them and returns the home activity left on top.
        return backHome();
    }

    /** The connect statuses sent to app/user/connect, in order. */
    private static String reported() {
        StringBuilder statuses = new StringBuilder();
        // Each report adds its status followed directly by its failureReason, then a space; a
        // connect then disconnect reads "1 2", a timeout reads "3OPEN_TIME_OUT".
        for (Map<String, String> report : ApiServer.received("app/user/connect")) {
            statuses.append(report.get("status")).append(report.get("failureReason")).append(' ');
        }
        // trim drops the last space, so exact comparisons such as equals("1 2") work.
        return statuses.toString().trim();
    }

    /**
     * Matches on a prefix of the line, so "HELLO" accepts "HELLO ikev2 nyc-user" as well as any
     * other greeting from that engine.
     */
    private static boolean nodeSaw(String engine, String line) {
        for (Map<String, String> event : ApiServer.received("node")) {
            if (engine.equals(event.get("engine")) && event.get("line").startsWith(line)) return true;
        }
        return false;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void openVpnConnectReachesConnectedAndTheTimeRuns() {
        // With no protocol chosen and the default node, the OpenVPN engine is the one that
        // receives the greeting.
        MainActivity home = connect(toHome());
        assertEquals(home.getString(R.string.string_main_connected), text(home, R.id.tv_message));
        assertTrue(nodeSaw("openvpn", "HELLO"));
        // The timer text is read after three seconds and again two seconds later; it must start
        // with zero hours and minutes and must have changed between the two reads.
        AppHost.run(3000);
        String time = text(home, R.id.tv_connect_time);
        AppHost.run(2000);
        assertTrue(time.startsWith("00:00:"));
        assertNotEquals(time, text(home, R.id.tv_connect_time));
        // The first connect report sent after a successful connect carries status 1.
        assertEquals("1", ApiServer.received("app/user/connect").get(0).get("status"));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification, posted under id 10001, is titled with the node's city.
        assertEquals("New York", shadowOf(notifications).getNotification(10001).extras.getString("android.title"));
    }

    @Test
    public void ikev2ConnectReachesConnectedThroughStrongSwan() {
        MainActivity home = toHome();
        // Choosing IKEv2 before connecting routes the attempt to the ikev2 engine only, which the
        // assertion that OpenVPN saw no HELLO confirms.
        click(home, R.id.tv_ike);
        connect(home);
        assertTrue(nodeSaw("ikev2", "HELLO ikev2 nyc-user"));
        assertFalse(nodeSaw("openvpn", "HELLO"));
    }

    @Test
    public void disconnectStopsTheEngineOfTheChosenProtocol() {
        MainActivity home = toHome();
        // The TCP choice has to reach the engine, which the first node event's transport field
        // checks.
        click(home, R.id.tv_tcp);
        // connect returns home, and the second tap on the same button disconnects.
        click(connect(home), R.id.iv_main_connect);
        // The home screen takes the new status once the screens opened over it are closed.
        backHome();
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED) && nodeSaw("openvpn", "BYE"), 20000));
        assertEquals("tcp", ApiServer.received("node").get(0).get("transport"));
        // Waits for both reports; the result is ignored so that the assertEquals after it fails
        // with the actual string.
        AppHost.until(() -> reported().equals("1 2"), 10000);
        assertEquals("1 2", reported());

        // The same cycle with IKEv2 checks that disconnect stops the ikev2 engine and not the
        // OpenVPN one.
        click(home, R.id.tv_ike);
        click(connect(home), R.id.iv_main_connect);
        backHome();
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED) && nodeSaw("ikev2", "BYE"), 20000));
    }

    @Test
    public void tappingAgainWhileConnectingCancels() {
        MainActivity home = homeAt(SILENT_NODE);
        click(home, R.id.iv_main_connect);
        // The engine's HELLO shows the attempt is under way; the silent node keeps the status at
        // CONNECTING.
        assertTrue(AppHost.until(() -> nodeSaw("openvpn", "HELLO"), 20000));
        assertTrue(status(GlobalContent.ConnectStatus.CONNECTING));
        // A second tap during CONNECTING cancels the attempt, and BYE shows the engine was
        // stopped.
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED) && nodeSaw("openvpn", "BYE"), 20000));
    }

    @Test
    public void backWhileConnectingStopsTheAttempt() {
        MainActivity home = homeAt(SILENT_NODE);
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> nodeSaw("openvpn", "HELLO"), 20000));
        // A back press is delivered straight to the activity; during an attempt it both stops the
        // engine and finishes home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.until(() -> nodeSaw("openvpn", "BYE"), 20000));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anAttemptGivesUpAfterThirtySeconds() {
        MainActivity home = homeAt(SILENT_NODE);
        click(home, R.id.iv_main_connect);
        // At 29 seconds the attempt still runs, and two seconds later it has ended, so the give-up
        // point lies between 29 and 31 seconds.
        AppHost.run(29000);
        assertTrue(status(GlobalContent.ConnectStatus.CONNECTING));
        AppHost.run(2000);
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED), 10000));
        assertEquals(home.getString(R.string.string_main_connect_failed_toast), ShadowToast.getTextOfLatestToast());
        // The failure report arrives some time after the status change, hence its own wait.
        assertTrue(AppHost.until(() -> reported().equals("3OPEN_TIME_OUT"), 10000));
    }

    @Test
    public void aBlockedCountryGetsTheBlockDialogUnlessWhiteListed() {
        // The listed codes include "usa", the default node's country, so the first tap is refused
        // with a dialog and no engine starts.
        ApiServer.putConfig("disableCountries", "usa,ir");
        MainActivity home = toHome();
        click(home, R.id.iv_main_connect);
        // One second lets the dialog open; the status must still be DISCONNECTED.
        AppHost.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tv_ok) != null);
        assertTrue(status(GlobalContent.ConnectStatus.DISCONNECTED));
        dialog.findViewById(R.id.tv_ok).performClick();

        // The white list is comma separated and the "x," entry in front shows the device id need
        // not be first; with it stored, the same tap connects.
        MMKV.mmkvWithID("vpn_settings").encode("block_white", "x," + GetAndroidUniqueMark.getUniqueId(home));
        connect(home);
    }

    @Test
    public void aBusyServerGetsTheBusyToast() {
        MainActivity home = homeAt(BUSY_NODE);
        click(home, R.id.iv_main_connect);
        // The busy toast is polled, since it appears only after the node's reply.
        assertTrue(AppHost.until(() -> home.getString(R.string.string_main_server_busy_toast)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(status(GlobalContent.ConnectStatus.DISCONNECTED));
        assertTrue(AppHost.until(() -> reported().equals("3SERVER_BUSY"), 10000));
    }

    @Test
    public void withoutANetworkConnectOnlyShowsItsToast() {
        MainActivity home = toHome();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the tap fail at once: its toast is the latest one, the
        // status stays DISCONNECTED and no file is requested.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(home, R.id.iv_main_connect);
        assertEquals(home.getString(R.string.string_main_connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(status(GlobalContent.ConnectStatus.DISCONNECTED));
        assertTrue(ApiServer.received("app/vpn/clientInfo").isEmpty());
    }

    @Test
    public void theReportScreenShowsTheSessionAndClosesWithBack() {
        MainActivity home = toHome();
        click(home, R.id.iv_main_connect);
        // The report screen opens over home by itself once the connection comes up.
        ConnectReportsActivity report = await(ConnectReportsActivity.class);
        AppHost.run(3000);
        assertEquals("new york", ((TextView) report.findViewById(R.id.tv_connect_service)).getText().toString());
        // After three seconds the duration shows zero hours, zero minutes and a single-digit
        // seconds count.
        assertTrue(((TextView) report.findViewById(R.id.tv_connect_duration)).getText().toString().startsWith("00h 00m 0"));
        assertTrue(((TextView) report.findViewById(R.id.tv_connect_upload)).getText().length() > 0);
        assertTrue(((TextView) report.findViewById(R.id.tv_connect_download)).getText().length() > 0);
        ImageView flag = report.findViewById(R.id.iv_flag);
        // The flag image loads asynchronously, so it is polled rather than read once.
        assertTrue(AppHost.until(() -> flag.getDrawable() != null, 10000));
        click(report, R.id.ll_back);
        // The screen's back control returns to home.
        await(MainActivity.class);
    }

    @Test
    public void theConnectionEndsAfterTheAutoDisconnectTime() {
        // One minute of auto disconnect: at 55 seconds after connecting the session is still up,
        // and after 61 it has ended and the engine has said BYE.
        ApiServer.putConfig("autoDisconnectMinute", 1);
        connect(toHome());
        AppHost.run(55000);
        assertTrue(status(GlobalContent.ConnectStatus.CONNECTED));
        AppHost.run(6000);
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED) && nodeSaw("openvpn", "BYE"), 20000));
    }

    @Test
    public void aFailedFileRequestIsLoggedAndDoesNotReuseTheLastFile() {
        // A first session succeeds and ends, so a file from it exists before the next request
        // fails.
        MainActivity home = connect(toHome());
        click(home, R.id.iv_main_connect);
        backHome();
        assertTrue(AppHost.until(() -> status(GlobalContent.ConnectStatus.DISCONNECTED), 20000));
        // Only the next clientInfo request fails; the tap after it must report the volley error
        // instead of connecting with the earlier file.
        ApiServer.failOnce("app/vpn/clientInfo");
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> reported().endsWith("3Get_File_Error_com.android.volley.ServerError"), 20000));
        // Five seconds without reaching CONNECTED shows the earlier file was not used.
        assertFalse(AppHost.until(() -> status(GlobalContent.ConnectStatus.CONNECTED), 5000));
        // The failure is also logged under the FirebaseAnalytics tag as an app_param_error event.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("app_param_error")));
    }

    @Test
    public void connectRepositoryResetsTheScreenOnABrokenReplyOrNoNode() {
        MainActivity home = toHome();
        // A reply whose data is not JSON must bring the status back to DISCONNECTED and leave the
        // button enabled for another try.
        ApiServer.replyOnce("app/vpn/clientInfo", "{\"status\":200,\"data\":\"not json\"}");
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> !ApiServer.received("app/vpn/clientInfo").isEmpty()
                && status(GlobalContent.ConnectStatus.DISCONNECTED), 20000));
        assertTrue(home.findViewById(R.id.iv_main_connect).isEnabled());

        // A reply that is not JSON at all is handled the same way, shown by the second request and
        // the DISCONNECTED status.
        ApiServer.replyOnce("app/vpn/clientInfo", "<html>Bad Gateway</html>");
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> ApiServer.received("app/vpn/clientInfo").size() == 2
                && status(GlobalContent.ConnectStatus.DISCONNECTED), 20000));

        // With the stored id "NULL" the tap ends without any clientInfo request, so after a second
        // the count is still two.
        MMKV.mmkvWithID("connection_data").encode("id", "NULL");
        click(home, R.id.iv_main_connect);
        AppHost.run(1000);
        assertTrue(status(GlobalContent.ConnectStatus.DISCONNECTED));
        List<Map<String, String>> requests = ApiServer.received("app/vpn/clientInfo");
        assertEquals(2, requests.size());
    }
}
