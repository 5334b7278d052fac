/*
 * Drives the node-choice screen through Robolectric against the API server that the StandInServer
 * rule starts. The tests check which countries and cities show in the free and VIP tabs and what
 * picking one writes to the "connection_data" MMKV store. They also check how speed tests fill in
 * delays and how sorting orders the rows. Before the app starts, helpers can queue an altered node
 * list (addresses). Other helpers wait for the home screen's speed test to settle (awaitHomeTest),
 * then read or tap rows by their visible text as a user would. Results are read from the shared
 * static lists on Data2FB and from the visible views.
 */
package com.zentetro.nettools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.dao.ServerInfo;
import com.zentetro.nettools.ui.activity.ChooseActivity;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.SubActivity;
import com.zentetro.nettools.ui.fragment.choose.FreePeerListFragment;
import com.zentetro.nettools.ui.fragment.choose.VipPeerListFragment;
import com.zentetro.nettools.utils.GlobalContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.backHome;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static com.zentetro.nettools.Flows.topIs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ServerListTest {
    /**
     * As a JUnit rule it runs before each test body, so calls such as addresses or
     * ApiServer.replyOnce inside a test reach a server that is already up.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * This is the store the app writes the picked node into; tests read its "id", "image" and
     * "city" keys.
     */
    private static MMKV connection() {
        return MMKV.mmkvWithID("connection_data");
    }

    /** The next node list the stand-in serves gives these nodes (id, address, id, address...) these addresses. */
    private static void addresses(String... idAddress) throws Exception {
        // Reads the file the server serves by default, relative to the working directory. Its top
        // level is an array of country groups, each with a "childrenNode" array of cities.
        JSONArray groups = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/nodes.json")),
                StandardCharsets.UTF_8));
        // Flattens the countries and their cities into one list so that an id can match either.
        // The objects are the same ones held in groups, so each put below changes what gets
        // serialised at the end.
        List<JSONObject> nodes = new ArrayList<>();
        for (Object group : groups) {
            nodes.add((JSONObject) group);
            for (Object child : ((JSONObject) group).getJSONArray("childrenNode")) nodes.add((JSONObject) child);
        }
        for (JSONObject node : nodes) {
            // Arguments must come in id, address pairs. For example, ("100", "us.invalid", "101",
            // "nyc.invalid") sets nodeIp on node 100 and on city 101.
            for (int i = 0; i < idAddress.length; i += 2) {
                if (node.getString("id").equals(idAddress[i])) node.put("nodeIp", idAddress[i + 1]);
            }
        }
        // Wraps the edited groups in a status-200 envelope and queues it as a one-time reply for
        // the node-list path.
        ApiServer.replyOnce("app/vpsNode/list", new JSONObject().fluentPut("status", 200).fluentPut("data", groups).toJSONString());
    }

    /** Waits for the test the home screen runs after start, sorting included. */
    private static void awaitHomeTest() {
        // Requiring a non-empty delayed list as well as a stopped test keeps the wait from ending
        // before the home screen's test has produced anything.
        assertTrue(AppHost.until(() -> !Data2FB.peersInfoListWithDelaySpeed.isEmpty() && !Data2FB.speedTestIsRunning, 30000));
    }

    private static ServerInfo node(String id) {
        // Only top-level countries are searched, not their cities. An unknown id fails the test
        // instead of returning null.
        for (ServerInfo node : Data2FB.peersInfoList) if (node.getId().equals(id)) return node;
        throw new AssertionError("no node " + id);
    }

    private static boolean nodeSawBye() {
        // Looks through every line the server logged under "node" for one starting with BYE, which
        // is the node side's record of the disconnect.
        for (Map<String, String> event : ApiServer.received("node")) if (event.get("line").startsWith("BYE")) return true;
        return false;
    }

    private static ChooseActivity openList(MainActivity home) {
        // The 500 ms run lets the list fragments inflate before callers ask for their views.
        click(home, R.id.rl_main_choice);
        ChooseActivity list = await(ChooseActivity.class);
        AppHost.run(500);
        return list;
    }

    private static ExpandableListView free() {
        // The fragment is reached through its Companion singleton. requireView throws if it has no
        // view yet, so this is called only after openList.
        return (ExpandableListView) FreePeerListFragment.Companion.getInstance().requireView();
    }

    private static ExpandableListView vip() {
        return (ExpandableListView) VipPeerListFragment.Companion.getInstance().requireView();
    }

    /** The rows shown: name, FREE or VIP, and the delay where one shows. */
    private static List<String> rows(ExpandableListView list) {
        // Runs the looper first so pending adapter changes are laid out. Only rows laid out as
        // children of the list are read.
        AppHost.run(100);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Group rows carry tv_group_name and city rows carry tv_peer_name. Visible fields are
            // joined with single spaces, giving "United States FREE 40ms", or "United States FREE"
            // when tv_delay is hidden.
            for (int id : new int[]{R.id.tv_group_name, R.id.tv_peer_name, R.id.tv_vip_tag, R.id.tv_delay}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE) row.append(row.length() > 0 ? " " : "").append(text.getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static void assertRows(ExpandableListView list, String... patterns) {
        List<String> rows = rows(list);
        // The whole joined text must match the joined patterns as one regex, so both row count and
        // order count. For example, "Japan VIP \\d+ms" matches "Japan VIP 37ms". On failure, the
        // message lists the actual rows.
        assertTrue(rows.toString(), String.join("\n", rows).matches(String.join("\n", patterns)));
    }

    /** Taps the row showing this name, as the user does. */
    private static void tap(ExpandableListView list, String name) {
        AppHost.run(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView group = row.findViewById(R.id.tv_group_name), child = row.findViewById(R.id.tv_peer_name);
            // Uses the group name when the row has one, otherwise the city name, and compares text
            // by content.
            if (name.contentEquals((group != null ? group : child).getText())) {
                // getChildAt indexes laid-out rows only, so the first visible position is added to
                // get the adapter position that performItemClick expects.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppHost.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    @Test
    public void theListShowsTheCountriesAndCitiesInBothTabs() {
        ChooseActivity list = openList(toHome());
        // The list starts as four collapsed free countries. Tapping United States expands it to
        // seven rows, its three cities included, and Chicago keeps its VIP tag inside the free
        // tab.
        assertTrue(AppHost.until(() -> free().getChildCount() == 4, 30000));
        tap(free(), "United States");
        assertRows(free(), "United States FREE \\d+ms", "New York FREE \\d+ms", "Los Angeles FREE \\d+ms", "Chicago VIP \\d+ms",
                "United Kingdom FREE \\d+ms", "Germany FREE \\d+ms", "Singapore FREE \\d+ms");
        // The flag image loads asynchronously, hence the wait for a drawable.
        ImageView flag = free().getChildAt(0).findViewById(R.id.iv_peer_icon);
        assertTrue(AppHost.until(() -> flag.getDrawable() != null, 10000));
        // btn_right moves the ViewPager2 to page 1, the VIP tab.
        click(list, R.id.btn_right);
        assertEquals(1, ((ViewPager2) list.findViewById(R.id.vp_peer_list)).getCurrentItem());
        assertRows(vip(), "Japan VIP \\d+ms");
    }

    @Test
    public void pickingACityStopsTheConnectionAndACountryIsPickedAsItself() {
        MainActivity home = toHome();
        // Connects first so the test can show that picking a city disconnects.
        click(home, R.id.iv_main_connect);
        assertTrue(AppHost.until(() -> App.connection_status == GlobalContent.ConnectStatus.CONNECTED, 20000));
        openList(backHome());
        assertTrue(AppHost.until(() -> free().getChildCount() == 4, 30000));
        tap(free(), "United States");
        // Picking a free city returns to home, stores its id 102 and shows its name. The
        // connection then drops and the node logs a BYE.
        tap(free(), "Los Angeles");
        assertTrue(topIs(MainActivity.class));
        assertEquals("102", connection().decodeString("id"));
        assertEquals("Los Angeles", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        assertTrue(AppHost.until(() -> App.connection_status == GlobalContent.ConnectStatus.DISCONNECTED && nodeSawBye(), 20000));

        openList(backHome());
        // A country row tapped here is picked as the node itself, storing its id 200 and image
        // "gb", instead of being expanded.
        tap(free(), "United Kingdom");
        assertEquals("200", connection().decodeString("id"));
        assertEquals("gb", connection().decodeString("image"));
        assertEquals("United Kingdom", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        ImageView flag = home.findViewById(R.id.iv_city_icon);
        assertTrue(AppHost.until(() -> flag.getDrawable() != null, 10000));
    }

    @Test
    public void aVipNodeWithoutASubscriptionOpensSubscriptionAndStoresNothing() {
        ChooseActivity list = openList(toHome());
        assertTrue(AppHost.until(() -> free().getChildCount() == 4, 30000));
        tap(free(), "United States");
        // Chicago is VIP, so without a subscription the tap opens SubActivity. After returning,
        // the stored id is still 101, the node held from start.
        tap(free(), "Chicago");
        await(SubActivity.class).finish();
        await(ChooseActivity.class);
        click(list, R.id.btn_right);
        tap(vip(), "Japan");
        await(SubActivity.class);
        assertEquals("101", connection().decodeString("id"));
    }

    @Test
    public void theListIsFetchedWhenTheStartGotNone() {
        // The node-list request made during start gets a status 500, so the choice screen must
        // fetch again. Exactly two requests show one refetch. The rows show no delays.
        ApiServer.replyOnce("app/vpsNode/list", "{\"status\":500}");
        openList(toHome());
        assertTrue(AppHost.until(() -> free().getChildCount() == 4, 10000));
        assertEquals(asList("United States FREE", "United Kingdom FREE", "Germany FREE", "Singapore FREE"), rows(free()));
        assertEquals(asList("Japan VIP"), rows(vip()));
        assertEquals(2, ApiServer.received("app/vpsNode/list").size());
    }

    @Test
    public void theListsSpeedTestFillsDelaysAndTheSortButtonOrdersByThem() throws Exception {
        // United Kingdom is given a host under the reserved .invalid domain, so its test cannot
        // reach it and its row shows N/A.
        addresses("200", "gb.invalid");
        MainActivity home = toHome();
        awaitHomeTest();
        ChooseActivity list = openList(home);
        // iv_choose_speed starts the list's test. The cl_speed_test bar shows while the test runs
        // and is gone when it finishes.
        click(list, R.id.iv_choose_speed);
        View bar = list.findViewById(R.id.cl_speed_test);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(AppHost.until(() -> bar.getVisibility() == View.GONE, 30000));
        assertRows(free(), "United States FREE \\d+ms", "United Kingdom FREE N/A", "Germany FREE \\d+ms", "Singapore FREE \\d+ms");
        // Sorting puts the unreachable country last. The order of the three reachable ones depends
        // on measured times, hence the alternation pattern.
        click(list, R.id.iv_choose_sort);
        String reachable = "(United States|Germany|Singapore) FREE \\d+ms";
        assertRows(free(), reachable, reachable, reachable, "United Kingdom FREE N/A");
    }

    @Test
    public void theDrawersSpeedTestOpensTheListTestingOnlyWithANetwork() {
        MainActivity home = toHome();
        awaitHomeTest();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The real network info is kept so it can be restored. With no active network, the
        // drawer's speed-test item leaves home on top.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(home, R.id.iv_main_menu);
        click(home, R.id.ll_speed_test);
        AppHost.run(1000);
        assertTrue(topIs(MainActivity.class));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(home, R.id.iv_main_menu);
        click(home, R.id.ll_speed_test);
        ChooseActivity list = await(ChooseActivity.class);
        View bar = list.findViewById(R.id.cl_speed_test);
        assertTrue(AppHost.until(() -> bar.getVisibility() == View.VISIBLE, 5000));
        // Stop hides the bar at once. The never-true wait then just runs the looper for 3 s to
        // show the bar does not come back.
        click(list, R.id.iv_test_stop);
        assertEquals(View.GONE, bar.getVisibility());
        AppHost.until(() -> false, 3000);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aCountryShowsItsFastestCitysDelay() {
        MainActivity home = toHome();
        awaitHomeTest();
        openList(home);
        List<ServerInfo.ChildrenNodeBean> cities = node("100").getChildrenNode();
        // Gives the three cities delays of 40, 10000 and 60. After setNewData the country row
        // shows the smallest, 40ms, and 10000 counts as no answer.
        cities.get(0).setDelay(40);
        cities.get(1).setDelay(10000);
        cities.get(2).setDelay(60);
        FreePeerListFragment.Companion.getInstance().setNewData(Data2FB.peersInfoListWithDelayDefult);
        assertEquals("United States FREE 40ms", rows(free()).get(0));
    }

    @Test
    public void homeTestsTheNodesAfterStart() {
        toHome();
        awaitHomeTest();
        // Five top-level nodes are expected: the four free countries plus Japan. A delay below
        // 10000 for every node and city means each one answered.
        assertEquals(5, Data2FB.peersInfoListWithDelayDefult.size());
        for (ServerInfo node : Data2FB.peersInfoListWithDelayDefult) {
            assertTrue(node.getId(), node.getDelay() < 10000);
            for (ServerInfo.ChildrenNodeBean child : node.getChildrenNode()) assertTrue(child.getId(), child.getDelay() < 10000);
        }
    }

    @Test
    public void aDelayIsTheWholeMillisecondsOfPingsAverage() throws Exception {
        toHome();
        awaitHomeTest();
        // Pings the loopback address that node 200 is checked against: four echoes, 0.2 s apart.
        // This needs a ping binary on the test host.
        Process ping = new ProcessBuilder("ping", "-c", "4", "-i", "0.2", "127.0.0.5").start();
        BufferedReader out = new BufferedReader(new InputStreamReader(ping.getInputStream()));
        String line, summary = null;
        while ((line = out.readLine()) != null) if (line.contains("avg")) summary = line;
        // "rtt min/avg/max/mdev = 0.031/0.046/0.060/0.011 ms"
        String average = summary.split(" = ")[1].split("/")[1];
        // The (int) cast truncates, so an average of "0.046" ms gives 0. That value must equal
        // node 200's delay.
        assertEquals((int) Double.parseDouble(average), node("200").getDelay());
    }

    @Test
    public void anUnreachableNodeGets10000() throws Exception {
        // Only Singapore, node 500, is made unreachable, so it gets 10000 while United Kingdom
        // still answers.
        addresses("500", "sg.invalid");
        toHome();
        awaitHomeTest();
        assertEquals(10000, node("500").getDelay());
        assertTrue(node("200").getDelay() < 10000);
    }

    @Test
    public void childrenAreSortedAndTheCountryTakesItsFastestChildsDelay() throws Exception {
        // Country 100 and its city 101 are both made unreachable. The country must then take the
        // delay of its fastest city, and 101 must sort last with 10000.
        addresses("100", "us.invalid", "101", "nyc.invalid");
        toHome();
        awaitHomeTest();
        ServerInfo us = node("100");
        // Its own address does not answer, yet it takes the delay of its fastest child.
        assertTrue(AppHost.until(() -> us.getDelay() < 10000, 10000));
        List<ServerInfo.ChildrenNodeBean> children = us.getChildrenNode();
        assertEquals(us.getDelay(), children.get(0).getDelay());
        assertTrue(children.get(0).getDelay() <= children.get(1).getDelay());
        assertEquals("101", children.get(2).getId());
        assertEquals(10000, children.get(2).getDelay());
    }
}
