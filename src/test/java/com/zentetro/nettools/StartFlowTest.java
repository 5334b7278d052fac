/*
 * Checks the start sequence from splash, through the privacy screen, to home against the API
 * server. Covered cases are what returning and new users reach, how the protocol choice and the
 * stored node survive a restart, and how the cached node list and config reply serve when the API
 * fails. State shared across steps sits in the "connection_data" and "vpn_settings" MMKV stores,
 * in App statics and in the Data2FB lists.
 */
package com.zentetro.nettools;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.PrivacyActivity;
import com.zentetro.nettools.ui.activity.SplashActivity;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GlobalContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StartFlowTest {
    @Rule
    public final StandInServer server = new StandInServer();

    private static MMKV connection() {
        return MMKV.mmkvWithID("connection_data");
    }

    @Test
    public void returningUserReachesHomeShowingTheNodesCity() {
        MainActivity home = toHome();
        assertEquals("New York", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        // The "NULL" default makes a missing key fail as a mismatch instead of returning null. A
        // returning user starts on node 101, New York.
        assertEquals("101", connection().decodeString("id", "NULL"));
        ImageView flag = home.findViewById(R.id.iv_city_icon);
        assertTrue(AppHost.until(() -> flag.getDrawable() != null, 10000));
        assertEquals(home.getString(R.string.string_account_free),
                ((TextView) home.findViewById(R.id.tv_status)).getText().toString());
        // Reaching home must have sent the install report to the server.
        assertFalse(ApiServer.received("app/user/install").isEmpty());

        click(home, R.id.iv_main_menu);
        AppHost.run(1000);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void newUserAcceptsPrivacyAndReachesHome() {
        // A fresh launch of a new user lands on PrivacyActivity. Accepting it leads home and
        // clears the new-user flag.
        AppHost.launch(SplashActivity.class);
        click(await(PrivacyActivity.class), R.id.btn_accept);
        await(MainActivity.class);
        assertFalse(AppConfiguration.getIsNewUser());
    }

    @Test
    public void closingPrivacyExitsTheApp() {
        AppHost.launch(SplashActivity.class);
        click(await(PrivacyActivity.class), R.id.ll_close);
        AppHost.run(500);
        // Closing privacy leaves no activity on top and keeps the new-user flag set.
        assertNull(AppHost.top());
        assertTrue(AppConfiguration.getIsNewUser());
    }

    @Test
    public void protocolChoiceIsKeptAcrossARestartAndRefusedWhileConnected() {
        // Tapping tv_tcp stores proxy_type 3. While the status is CONNECTED, tapping tv_udp1 is
        // refused and the value stays 3.
        click(toHome(), R.id.tv_tcp);
        assertEquals(3, MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0));
        App.connection_status = GlobalContent.ConnectStatus.CONNECTED;
        click(AppHost.top(), R.id.tv_udp1);
        assertEquals(3, MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0));

        // A restart: the process state is gone and the stores are read again from disk.
        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED;
        App.agreement = 0;
        // Re-initialising MMKV reloads the stores. App.agreement is reset to 0 first, so reading 3
        // after toHome proves it came back from the stored proxy_type.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        MainActivity home = toHome();
        assertEquals(3, App.agreement);
        TextView tcp = home.findViewById(R.id.tv_tcp);
        assertEquals(home.getColor(R.color.colorTextBlack), tcp.getCurrentTextColor());
    }

    @Test
    public void theStoredNodeIsRestoredByItsId() {
        connection().encode("id", "302");
        toHome();
        assertEquals("Berlin", connection().decodeString("city", "NULL"));
        assertEquals("127.0.0.7", connection().decodeString("ip", "NULL"));

        connection().encode("id", "200");
        toHome();
        assertEquals("United Kingdom", connection().decodeString("city", "NULL"));
        assertEquals("gb", connection().decodeString("image", "NULL"));
    }

    @Test
    public void withoutTheApiTheCachedNodeListIsUsed() {
        toHome();
        // The list is emptied and the server stopped, so the relaunch can refill peersInfoList
        // only from what the first start cached.
        Data2FB.peersInfoList.clear();
        ApiServer.stop();
        AppHost.launch(SplashActivity.class);
        assertTrue(AppHost.until(() -> !Data2FB.peersInfoList.isEmpty(), 20000));
        assertEquals("United States", Data2FB.peersInfoList.get(0).getEnNodeName());
    }

    @Test
    public void withoutTheApiTheStoredNodeAndItsLinksComeFromTheCachedList() {
        // This first successful reply is what later starts fall back on: country 200 with no
        // cities, and country 300 with cities 301 and 302, where 200 and 302 carry links.
        ApiServer.replyOnce("app/vpsNode/list", "{\"status\":200,\"data\":["
                + "{\"id\":\"200\",\"serverId\":\"gb-lon\",\"enSimpleName\":\"gb\",\"nodeIp\":\"127.0.0.5\","
                + "\"link\":\"op-gb\",\"wgLink\":\"wg-gb\",\"childrenNode\":[]},"
                + "{\"id\":\"300\",\"serverId\":\"de\",\"enSimpleName\":\"de\",\"nodeIp\":\"127.0.0.6\",\"childrenNode\":["
                + "{\"id\":\"301\",\"serverId\":\"de-fra\",\"nodeIp\":\"127.0.0.6\"},{\"id\":\"302\",\"serverId\":\"de-ber\","
                + "\"nodeIp\":\"127.0.0.7\",\"link\":\"op-ber\",\"wgLink\":\"wg-ber\"}]}]}");
        toHome();
        for (String[] node : new String[][]{{"302", "wg-ber"}, {"200", "wg-gb"}}) {
            connection().encode("id", node[0]);
            // The next node-list request fails, so link_wg must be filled from the cached entry of
            // the stored id, which is either a city or a country.
            ApiServer.failOnce("app/vpsNode/list");
            AppHost.launch(SplashActivity.class);
            assertTrue(AppHost.until(() -> node[1].equals(connection().decodeString("link_wg", "NULL")), 10000));
            assertEquals(node[0], connection().decodeString("id", "NULL"));
        }
    }

    @Test
    public void configKeysAreStoredAndTheSavedReplyServesWhenTheRequestFails() {
        // The server's disableCountries value must land in block_country, next to the 40 and 60
        // that the test expects for the other two keys.
        ApiServer.putConfig("disableCountries", "kp");
        toHome();
        MMKV settings = MMKV.mmkvWithID("vpn_settings");
        assertEquals("kp", settings.decodeString("block_country", "NULL"));
        assertEquals(40, settings.decodeInt("ad_impress_limit", 0));
        assertEquals(60, settings.decodeInt("auto_disconnect_time", 0));

        // The value is wiped and the server stopped, so "kp" can only return from the reply saved
        // on the earlier start.
        settings.encode("block_country", "NULL");
        ApiServer.stop();
        AppHost.launch(SplashActivity.class);
        assertTrue(AppHost.until(() -> "kp".equals(settings.decodeString("block_country", "NULL")), 20000));
    }
}
