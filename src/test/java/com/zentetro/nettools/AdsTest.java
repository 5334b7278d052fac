package com.zentetro.nettools;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.ads.AudienceNetworkActivity;
import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.api.AdsRefrashListenerInterface;
import com.zentetro.nettools.data.RepositoryProvider;
import com.zentetro.nettools.repository.AdsRepository2FB;
import com.zentetro.nettools.service.AdService;
import com.zentetro.nettools.ui.activity.Ad2FBActivity;
import com.zentetro.nettools.ui.activity.AdActivity;
import com.zentetro.nettools.ui.activity.ConnectReportsActivity;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.SplashActivity;
import com.zentetro.nettools.utils.ACache;
import com.zentetro.nettools.utils.GlobalContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.backHome;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static com.zentetro.nettools.Flows.topIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AdsTest {
    /**
     * Every test talks to this server, and ApiServer.received and putConfig below read and change
     * its state.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    // eventType codes of app/adLog/add (AdsRepository2FB).
    private static final String LOADED = "1", IMPRESSION = "2", CLOSE = "4";

    /** Whether app/adLog/add got this event of this ad (it is sent from a pool thread). */
    private static boolean logged(String adsId, String event) {
        // Polls for up to 5 s of real time. The ad id and the event type must match in the same
        // entry. It returns false on timeout instead of failing, so callers assert.
        return AppHost.until(() -> {
            for (Map<String, String> e : ApiServer.received("app/adLog/add")) {
                if (adsId.equals(e.get("adsId")) && event.equals(e.get("eventType"))) return true;
            }
            return false;
        }, 5000);
    }

    private static boolean shows(String text) {
        // Whole-text match on the top screen only, so "Ad 4021_1001" does not match inside a
        // longer text.
        return AppHost.visibleTexts().contains(text);
    }

    private static boolean anAdOpens() {
        // Either the app's own native ad screen or Audience Network's interstitial counts. Callers
        // use it negatively, where false means no ad opened within 3 s.
        return AppHost.until(() -> topIs(Ad2FBActivity.class) || topIs(AudienceNetworkActivity.class), 3000);
    }

    private static int asked(String path) {
        // Used as a baseline count taken before an action, then compared after it.
        return ApiServer.received(path).size();
    }

    /** The served ad list (stubs/server/data/ads.json) less its splash interstitials (position 0, type 0). */
    private static JSONArray servedAdsButSplashInterstitials() {
        try {
            // The file is read fresh on each call, so edits a test makes to the array do not carry
            // into other tests.
            JSONArray ads = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/ads.json")), StandardCharsets.UTF_8));
            // Only entries that are both position 0 and type 0 go. A splash entry of another type
            // stays, which is what aNativeSplashAdLeadsHomeWhenClosed relies on.
            ads.removeIf(a -> ((JSONObject) a).getIntValue("adsPosition") == 0 && ((JSONObject) a).getIntValue("adsType") == 0);
            return ads;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ad(JSONArray ads, String adsId) {
        // The first match wins; an unknown id throws, so a mistyped id fails the test loudly.
        for (Object ad : ads) if (adsId.equals(((JSONObject) ad).getString("adsId"))) return (JSONObject) ad;
        throw new IllegalArgumentException(adsId);
    }

    /**
     * Puts this list as an app/ad/list reply received just now (kept an hour, read before the network),
     * once the reply AdService fetches at the app's start is in (it would replace this one).
     */
    private static void cacheAdList(JSONArray ads) {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // The test fails if nothing is cached within 10 s.
        assertTrue(AppHost.until(() -> cache.getAsString("free_ads_config") != null, 10000));
        // Same shape as a server reply: {"status":200,"data":{"ads":[...]}}.
        JSONObject reply = new JSONObject().fluentPut("status", 200).fluentPut("data", new JSONObject().fluentPut("ads", ads));
        // The lifetime is 3600 s, one hour.
        cache.put("free_ads_config", reply.toJSONString(), 3600);
    }

    /** A user with a monthly subscription, as the billing library keeps it (its cache of owned subscriptions). */
    private static Activity open(Activity from, Class<? extends Activity> screen, int adType) {
        // extra_ad_type selects the screen's close style. Running 200 ms lets AppHost start the
        // screen, so top() returns it.
        from.startActivity(new Intent(from, screen).putExtra("extra_ad_type", adType));
        AppHost.run(200);
        return AppHost.top();
    }

    // ---- the jobs ----

    @Test
    public void theSplashAdIsShownThenHome() {
        Flows.returningUser();
        AppHost.launch(SplashActivity.class);
        // Loading the splash interstitial may take up to 20 s of real time.
        assertTrue(AppHost.until(() -> topIs(AudienceNetworkActivity.class), 20000));
        assertTrue(shows("Ad 4021_1001"));
        // Clicks the control whose visible text is "Close".
        click(AppHost.top(), "Close");
        AppHost.run(500);
        assertTrue(topIs(MainActivity.class));
        // All three events are for the same ad: loaded, impression and close.
        assertTrue(logged("4021_1001", LOADED) && logged("4021_1001", IMPRESSION) && logged("4021_1001", CLOSE));
    }

    @Test
    public void aNativeSplashAdLeadsHomeWhenClosed() {
        JSONArray ads = servedAdsButSplashInterstitials();
        // Changed before caching, so the app reads the edited entry for the native splash.
        ad(ads, "4021_1003").put("closeButtonStatus", 1);
        cacheAdList(ads);
        Flows.returningUser();
        // uptimeMillis is Robolectric's clock, moved only as the looper runs, so the 6 s check
        // below measures looper time.
        long start = SystemClock.uptimeMillis();
        AppHost.launch(SplashActivity.class);
        Ad2FBActivity ad = await(Ad2FBActivity.class);
        assertTrue(shows("Ad 4021_1003"));
        click(ad, R.id.ll_skip);
        AppHost.run(500);
        assertTrue(topIs(MainActivity.class));
        // Home came with the close, not with the splash screen's 6 s timeout.
        assertTrue(SystemClock.uptimeMillis() - start < 6000);
    }

    @Test
    public void connectAndDisconnectAdsFollowTheConnection() {
        MainActivity home = toHome();
        click(home, R.id.iv_main_connect);
        Ad2FBActivity ad = await(Ad2FBActivity.class);
        // The status is already CONNECTED when the ad screen is up.
        assertTrue(App.connection_status == GlobalContent.ConnectStatus.CONNECTED);
        assertTrue(shows("Ad 4021_1005"));
        // Close style 1 (ad_config_connect): a small close control, at once.
        assertEquals(View.GONE, ad.findViewById(R.id.cd_view).getVisibility());
        assertEquals(R.drawable.ic_ad_close, shadowOf(((ImageView) ad.findViewById(R.id.iv_ad_close)).getDrawable()).getCreatedFromResId());
        click(ad, R.id.ll_skip);
        // isFinishing is true at once, before AppHost destroys the screen on its next step.
        assertTrue(ad.isFinishing());

        // A second tap on the same control disconnects and brings the disconnect ad.
        click(backHome(), R.id.iv_main_connect);
        ad = await(Ad2FBActivity.class);
        assertTrue(shows("Ad 4021_1007"));
        // Close style 0 (ad_config_disconnect): the large close control.
        assertEquals(R.drawable.ic_ad_close_big, shadowOf(((ImageView) ad.findViewById(R.id.iv_ad_close)).getDrawable()).getCreatedFromResId());
        click(ad, R.id.ll_skip);
        assertTrue(ad.isFinishing());
        assertTrue(logged("4021_1005", IMPRESSION) && logged("4021_1007", IMPRESSION));
    }

    @Test
    public void theHomeScreenShowsTheNativeBanner() {
        MainActivity home = toHome();
        ViewGroup nativeBanner = home.findViewById(R.id.ll_adview_native);
        // The banner is filled asynchronously; children appear only once the native ad has loaded.
        assertTrue(AppHost.until(() -> nativeBanner.getChildCount() > 0, 10000));
        assertEquals(View.VISIBLE, nativeBanner.getVisibility());
        assertTrue(shows("Ad 4021_1011"));
        // The banner's MMKV store records the id of the ad it showed.
        assertEquals("4021_1011", MMKV.mmkvWithID("ad_config_native_banner_fb").decodeString("ad_id"));
        assertTrue(logged("4021_1011", IMPRESSION));
    }

    @Test
    public void theReportScreenFillsItsEmbeddedNative() {
        MainActivity home = toHome();
        click(home, R.id.iv_main_connect);
        ConnectReportsActivity report = await(ConnectReportsActivity.class);
        // The screen's own code keeps its ad area off (canShowAds is false) and requests none;
        // a native loaded for its position is still filled in.
        assertEquals(View.GONE, report.findViewById(R.id.adview).getVisibility());
        // Loads the report position directly, so the test covers the screen's fill path even
        // though the screen requests nothing itself.
        RepositoryProvider.INSTANCE.providerAdsRepository2FB(report).loadNativeAd(AdsRepository2FB.Position.CONNECTREPORTAD);
        TextView title = report.findViewById(R.id.native_ad_title);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        assertTrue(AppHost.until(() -> "Ad 4021_1008".contentEquals(title.getText()), 5000));
        assertEquals("4021_1008", MMKV.mmkvWithID("ad_config_connect_report").decodeString("ad_id"));
    }

    @Test
    public void noAdShowsOnceTheDailyImpressionLimitIsReached() {
        // The limit is set before startup so the splash impression alone reaches it.
        ApiServer.putConfig("userDailyMaxAdsShowNum", 1);
        MainActivity home = toHome();
        assertTrue(logged("4021_1001", IMPRESSION));
        MMKV settings = MMKV.mmkvWithID("vpn_settings");
        // The default is true, so false proves the app wrote the flag.
        assertFalse(settings.decodeBool("ad_can_show", true));
        assertEquals(1, settings.decodeInt("ad_impress_times", 0));
        assertEquals(View.GONE, home.findViewById(R.id.ll_adview_native).getVisibility());
        click(home, R.id.iv_main_connect);
        assertFalse(anAdOpens());

        // The count is of one day: save_time_in_millis marks it.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Dating the mark a day back makes the stored count stale. checkAdShowConfig then returns
        // true and resets the count. The -1 default below means the 0 must have been written.
        settings.encode("save_time_in_millis", yesterday.getTimeInMillis());
        assertTrue(RepositoryProvider.INSTANCE.providerAdsRepository2FB(home).checkAdShowConfig());
        assertEquals(0, settings.decodeInt("ad_impress_times", -1));
    }

    @Test
    @Config(shadows = PaidStoreShadow.class, instrumentedPackages = "com.anjlab.android.iab.v3")
    public void aSubscriberGetsNoAds() {
        PaidStoreShadow.open();
        PaidStoreShadow.holds(GlobalContent.SUB_ID_MOUNTH, System.currentTimeMillis());
        MainActivity home = toHome();
        click(home, R.id.iv_main_connect);
        assertFalse(anAdOpens());
        assertTrue(Data2FB.subUSER);
        // The splash screen may load before the store's answer, but nothing is shown.
        for (Map<String, String> event : ApiServer.received("app/adLog/add")) assertEquals(LOADED, event.get("eventType"));
        assertEquals(View.GONE, home.findViewById(R.id.ll_adview_native).getVisibility());
    }

    @Test
    public void adServiceFetchesOnUpdateInfoAndTellsTheScreens() {
        toHome();
        // Baselines taken before the broadcasts, so the wait below sees new requests only.
        int installs = asked("app/user/install"), configs = asked("app/appProduct/cfg");
        // Cleared so the search below sees only broadcasts sent after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        for (int type = 0; type < 3; type++) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AdService.UPDATE_INFO_BROADCAST).putExtra(AdService.UPDATE_BROADCAST_TYPE, type));
        }
        assertTrue(AppHost.until(() -> asked("app/user/install") > installs && asked("app/appProduct/cfg") > configs, 10000));
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans all sent intents; one match is enough.
            told |= "home_fragment_broadcast".equals(sent.getAction());
        }
        assertTrue(told);
    }

    // ---- the rules they rest on ----

    @Test
    public void candidatesAreTriedInPriceOrder() {
        JSONArray ads = servedAdsButSplashInterstitials();
        // Trace: sorted by price, the order is 3.0 (empty id, no fill), then 2.5 (4021_1001), then
        // 1.2 (4021_1002). 4021_1002 is listed first but is the cheapest, so 4021_1001 is shown.
        ads.add(0, JSON.parseObject("{\"adsId\":\"4021_1002\",\"adsPosition\":0,\"adsType\":0,\"adsPrice\":1.2}"));
        // The dearest gets no fill (empty id), so the next dearest is shown, not the first listed.
        ads.add(1, JSON.parseObject("{\"adsId\":\"\",\"adsPosition\":0,\"adsType\":0,\"adsPrice\":3.0}"));
        ads.add(2, JSON.parseObject("{\"adsId\":\"4021_1001\",\"adsPosition\":0,\"adsType\":0,\"adsPrice\":2.5}"));
        cacheAdList(ads);
        Flows.returningUser();
        AppHost.launch(SplashActivity.class);
        assertTrue(AppHost.until(() -> topIs(AudienceNetworkActivity.class), 20000));
        assertTrue(shows("Ad 4021_1001"));
    }

    @Test
    public void theAdListIsCachedForAnHourAndTheSavedListServesWhenTheRequestFails() {
        toHome();
        AdsRepository2FB ads = RepositoryProvider.INSTANCE.providerAdsRepository2FB(RuntimeEnvironment.getApplication());
        int asked = asked("app/ad/list");
        // The reply cached at startup is still fresh, so no new request goes out.
        assertTrue(refreshed(ads));
        assertEquals(asked, asked("app/ad/list"));

        // With the cache aged, one new app/ad/list request follows.
        anHourPasses();
        assertTrue(refreshed(ads));
        assertEquals(asked + 1, asked("app/ad/list"));

        anHourPasses();
        // Server stopped and the in-memory list cleared, so the list checked below can only come
        // from what was saved earlier.
        ApiServer.stop();
        Data2FB.adsInfoList.clear();
        assertTrue(refreshed(ads));
        assertEquals("4021_1001", ads.getAdSplashAdsListIn().get(0).getAdsId());
    }

    /** Ages the cached app/ad/list reply past its hour. */
    private static void anHourPasses() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        // Writes back the same text with a lifetime of -1 s, which puts its expiry in the past.
        cache.put("free_ads_config", cache.getAsString("free_ads_config"), -1);
    }

    private static boolean refreshed(AdsRepository2FB ads) {
        AtomicBoolean done = new AtomicBoolean();
        // onFailed does nothing, so a failed refresh shows up as a timeout and false.
        ads.refreshAd(new AdsRefrashListenerInterface() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailed() {
            }
        });
        return AppHost.until(done::get, 10000);
    }

    @Test
    public void adScreensCloseByTheirStyle() {
        MainActivity home = toHome();
        // Waits up to 10 s for all three ad maps to load, so every style below has an ad to show.
        assertTrue(AppHost.until(() -> !Data2FB.adMapSplash.isEmpty() && !Data2FB.adMapConnect.isEmpty()
                && !Data2FB.adMapDisConnect.isEmpty(), 10000));
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // AdActivity, started directly (no route leads to it): style 2 (splash), 1 (connect), 0 (disconnect).
        Activity ad = open(home, AdActivity.class, 0);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.cd_view).getVisibility());
        click(ad, R.id.ll_skip);
        // Neither the skip nor back finishes the screen before the countdown ends.
        ad.onBackPressed();
        assertFalse(ad.isFinishing());
        // 5 s of looper time runs out the countdown; after that, skip finishes the screen.
        AppHost.run(5000);
        click(ad, R.id.ll_skip);
        assertTrue(ad.isFinishing());
        // The first broadcast after the clear is the screen's close notice.
        assertEquals(AdActivity.ADACTIVITYCLOSE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // For types 1 and 2, the countdown view is hidden and the close control works at once.
        for (int type = 1; type <= 2; type++) {
            ad = open(backHome(), AdActivity.class, type);
            assertEquals(View.GONE, ad.findViewById(R.id.cd_view).getVisibility());
            // Type 1 shows the small close icon and type 2 the big one.
            assertEquals(type == 1 ? R.drawable.ic_ad_close : R.drawable.ic_ad_close_big,
                    shadowOf(((ImageView) ad.findViewById(R.id.iv_ad_close)).getDrawable()).getCreatedFromResId());
            click(ad, R.id.ll_skip);
            assertTrue(ad.isFinishing());
        }

        // Ad2FBActivity's style 2: the skip works only after the 5 s countdown.
        ad = open(backHome(), Ad2FBActivity.class, 0);
        assertTrue(shows("Ad 4021_1003"));
        click(ad, R.id.ll_skip);
        assertFalse(ad.isFinishing());
        AppHost.run(5000);
        // The skip label appears only once the countdown has ended.
        assertTrue(shows(ad.getString(R.string.string_ads_skip_btn)));
        click(ad, R.id.ll_skip);
        assertTrue(ad.isFinishing());
    }
}
