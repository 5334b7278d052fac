/*
 * Tests the side screens reached from home: my location, feedback, language, settings, about, the
 * privacy and help pages, share, rate, and the home key. Each test opens a screen as a user would
 * through Flows. It advances AppHost's clock and then reads views, the server's recorded requests,
 * stored MMKV values or the intents sent to other apps. The tests depend on that order:
 * AppHost.external records outside intents in the order they were sent, and ApiServer's one-off
 * replies and failures apply to the next request on a path. App.connection_status is static, so
 * the language test sets it directly to take the connecting branch.
 */
package com.zentetro.nettools;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.ui.activity.AboutActivity;
import com.zentetro.nettools.ui.activity.FeedBackActivity;
import com.zentetro.nettools.ui.activity.LanguageActivity;
import com.zentetro.nettools.ui.activity.LocalsActivity;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.SettingsActivity;
import com.zentetro.nettools.ui.activity.SplashActivity;
import com.zentetro.nettools.ui.activity.WebActivity;
import com.zentetro.nettools.utils.AppConfiguration;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.GlobalContent;
import com.zentetro.nettools.utils.LanguageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

import de.blinkt.openvpn.core.ProfileManager;
import standin.ApiServer;

import static com.zentetro.nettools.Flows.await;
import static com.zentetro.nettools.Flows.backHome;
import static com.zentetro.nettools.Flows.click;
import static com.zentetro.nettools.Flows.toHome;
import static com.zentetro.nettools.Flows.topIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTestRunner gives each test its own sandbox, so a language or status set in one test is not
 * seen by the next.
 */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * A fresh server rule per test, so received-request lists and one-off replies start empty.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String mapUrl(LocalsActivity local) {
        // The map WebView is the first child of ll_map, and its shadow gives the last URL loaded,
        // which is null when no map was loaded.
        WebView map = (WebView) ((LinearLayout) local.findViewById(R.id.ll_map)).getChildAt(0);
        return shadowOf(map).getLastLoadedUrl();
    }

    /** Waits a little real time, for requests that should not come or not be answered. */
    private static void idle() {
        // The condition is never true, so this always runs the full 1.5 seconds and lets late
        // requests or replies happen before the checks.
        AppHost.until(() -> false, 1500);
    }

    @Test
    public void myLocationShowsThePlaceTheFlagAndTheMapAndRefreshes() {
        click(toHome(), R.id.iv_main_local);
        LocalsActivity local = await(LocalsActivity.class);
        // The place is filled in by a request, so the city is polled before the other fields are
        // read in one pass.
        assertTrue(AppHost.until(() -> text(local, R.id.tv_city).equals("San Jose"), 10000));
        assertEquals("127.0.0.1", text(local, R.id.tv_ip));
        assertEquals("United States", text(local, R.id.tv_country));
        assertEquals("California", text(local, R.id.tv_region));
        assertEquals("37.3394", text(local, R.id.tv_latitude));
        assertEquals("-121.8950", text(local, R.id.tv_longitude));
        // The map is centred on the same latitude and longitude the screen shows.
        assertTrue(mapUrl(local).contains("center=37.3394,-121.8950"));
        ImageView flag = local.findViewById(R.id.iv_flag);
        assertTrue(AppHost.until(() -> flag.getDrawable() != null, 10000));
        // The lookup came from geoip, so the app server's app/ip/get is not asked when geoip
        // answers.
        assertTrue(ApiServer.received("app/ip/get").isEmpty());

        click(local, R.id.iv_refresh);
        // Refresh makes a second geoip request.
        assertTrue(AppHost.until(() -> ApiServer.received("geoip").size() == 2, 10000));
    }

    @Test
    public void myLocationAsksTheAppServerWhenIpSbFailsAndStaysEmptyWhenBothFail() {
        // A failed geoip makes the screen fall back to app/ip/get once, and the city still comes
        // through.
        ApiServer.failOnce("geoip");
        MainActivity home = toHome();
        click(home, R.id.iv_main_local);
        LocalsActivity local = await(LocalsActivity.class);
        assertTrue(AppHost.until(() -> text(local, R.id.tv_city).equals("San Jose"), 10000));
        assertEquals(1, ApiServer.received("app/ip/get").size());

        backHome();
        // A geoip reply that does not parse also falls back, raising the app/ip/get count to two.
        ApiServer.replyOnce("geoip", "not json");
        click(home, R.id.iv_main_local);
        await(LocalsActivity.class);
        assertTrue(AppHost.until(() -> ApiServer.received("app/ip/get").size() == 2, 10000));

        backHome();
        // With the server stopped both lookups fail: the fields stay empty, no map loads and the
        // loading indicator stays visible.
        ApiServer.stop();
        click(home, R.id.iv_main_local);
        LocalsActivity failed = await(LocalsActivity.class);
        idle();
        assertEquals("", text(failed, R.id.tv_ip) + text(failed, R.id.tv_city) + text(failed, R.id.tv_latitude));
        assertNull(mapUrl(failed));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.pb_loading).getVisibility());
    }

    /**
     * Shared setup: opens feedback, opens the type menu, picks the row with id tv2 and fills both
     * fields without submitting.
     */
    private static FeedBackActivity feedbackWith(String content, String email) {
        click(toHome(), R.id.ll_feedback);
        FeedBackActivity feedback = await(FeedBackActivity.class);
        click(feedback, R.id.ll_select);
        // The type menu must be visible before a row in it can be picked.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.ll_select_menu).getVisibility());
        click(feedback, R.id.tv2);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(content);
        ((EditText) feedback.findViewById(R.id.et_feedback_email)).setText(email);
        return feedback;
    }

    @Test
    public void feedbackSendsTheTypeContentEmailAndPickedImageThenCloses() {
        FeedBackActivity feedback = feedbackWith("It drops every hour", "me@example.com");
        // Tapping the image opens the picker as an outside intent, the first one recorded.
        click(feedback, R.id.iv_image);
        AppHost.run(100);
        Intent pick = AppHost.external.get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://gallery.example/picked.png");
        shadowOf(feedback.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers the gallery's answer to the screen as the result of that same pick intent,
        // carrying the picture's URI.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        click(feedback, R.id.iv_submit);
        // A sent form closes feedback and returns home with the success toast.
        await(MainActivity.class);
        assertEquals(feedback.getString(R.string.string_feedback_toast_success), ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = ApiServer.received("app/feedback/add").get(0);
        // The type picked through tv2 is sent as the string_feedback_type3 title.
        assertEquals(feedback.getString(R.string.string_feedback_type3), sent.get("title"));
        assertEquals("It drops every hour", sent.get("content"));
        assertEquals("me@example.com", sent.get("email"));
        // The picked picture travels in imageData, and appId is a fixed value.
        assertEquals("10001", sent.get("appId"));
        assertTrue(sent.get("imageData").startsWith("/9j/"));
    }

    @Test
    public void feedbackWithAnEmptyFieldOrABadEmailOnlyShowsItsToast() {
        // Whitespace-only content counts as empty and is refused before the email is checked.
        FeedBackActivity feedback = feedbackWith("  ", "me@example.com");
        click(feedback, R.id.iv_submit);
        assertEquals(feedback.getString(R.string.string_feedback_toast_failed), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Slow");
        // Each address lacks a dot after the @, a single word, or a name before the @; each must
        // give the bad-email toast, and the address is the assertion's message.
        for (String email : new String[]{"me@example", "me example.com", "@example.com"}) {
            ((EditText) feedback.findViewById(R.id.et_feedback_email)).setText(email);
            click(feedback, R.id.iv_submit);
            assertEquals(email, feedback.getString(R.string.string_feedback_toast_failed_email),
                    ShadowToast.getTextOfLatestToast());
        }
        // After the pause the screen is still on top and no feedback request was sent.
        idle();
        assertTrue(topIs(FeedBackActivity.class));
        assertTrue(ApiServer.received("app/feedback/add").isEmpty());
    }

    @Test
    public void feedbackTheServerFailsToTakeStaysOpenAndCanBeSentAgain() {
        ApiServer.failOnce("app/feedback/add");
        FeedBackActivity feedback = feedbackWith("It drops every hour", "me@example.com");
        click(feedback, R.id.iv_submit);
        // The hidden loading overlay shows the failed request has finished; no success toast
        // appeared and the screen stays open.
        assertTrue(AppHost.until(() -> feedback.findViewById(R.id.fl_loading).getVisibility() == View.GONE, 10000));
        String sent = feedback.getString(R.string.string_feedback_toast_success);
        assertNotEquals(sent, ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Sending again works because the failure applied to one request only; two requests are
        // recorded in all.
        click(feedback, R.id.iv_submit);
        await(MainActivity.class);
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ApiServer.received("app/feedback/add").size());
    }

    @Test
    public void aChosenLanguageIsStoredTickedAndTheAppRestartsInItButNotWhileConnecting() {
        MainActivity home = toHome();
        click(home, R.id.ll_language);
        LanguageActivity language = await(LanguageActivity.class);
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_english_done).getVisibility());
        AppHost.run(1000);
        click(language, R.id.cl_spanish);
        // Picking a language restarts the app, so a new home replaces the destroyed one and runs
        // in Spanish.
        MainActivity restarted = await(MainActivity.class);
        assertTrue(restarted != home && home.isDestroyed());
        assertEquals("es", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());

        click(restarted, R.id.ll_language);
        language = await(LanguageActivity.class);
        assertEquals(View.VISIBLE, language.findViewById(R.id.iv_spanish_done).getVisibility());
        // Only the stored language is ticked; English loses its tick.
        assertEquals(View.INVISIBLE, language.findViewById(R.id.iv_english_done).getVisibility());
        AppHost.run(1000);
        click(language, R.id.ll_language_back);
        await(MainActivity.class);

        // Setting the shared status directly makes the app believe an attempt is running; the
        // language row then does nothing and home stays on top.
        App.connection_status = GlobalContent.ConnectStatus.CONNECTING;
        click(restarted, R.id.ll_language);
        AppHost.run(1000);
        assertTrue(topIs(MainActivity.class));
    }

    @Test
    public void eachLanguageRowStoresATypeWhoseLocaleAndTickMatchIt() {
        int[] rows = {R.id.cl_english, R.id.cl_spanish, R.id.cl_portuguese, R.id.cl_arabic, R.id.cl_french,
                R.id.cl_cn_td, R.id.cl_fa, R.id.cl_in, R.id.cl_hi};
        int[] ticks = {R.id.iv_english_done, R.id.iv_spanish_done, R.id.iv_portuguese_done, R.id.iv_arabic_done,
                R.id.iv_french_done, R.id.iv_cn_td_done, R.id.iv_fa_done, R.id.iv_in_done, R.id.iv_hi_done};
        // As Java names them ("in", Indonesian, is "id" on a desktop JVM).
        String[] languages = {"en", "es", "pt", "ar", "fr", "zh", "fa", new Locale("in").getLanguage(), "hi"};
        // For each row, a fresh screen is tapped and the restart intent it sends is checked.
        for (int i = 0; i < rows.length; i++) {
            LanguageActivity screen = AppHost.launch(LanguageActivity.class);
            click(screen, rows[i]);
            Intent restart = shadowOf(screen).getNextStartedActivity();
            // The restart goes to the splash screen and clears the task.
            assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals(languages[i], LanguageUtils.getSetLocale(screen).getLanguage());
            // The screen opened again ticks the stored language only.
            LanguageActivity again = AppHost.launch(LanguageActivity.class);
            for (int tick : ticks) {
                // The tick for row i is the only visible one; the language is the message that
                // names a failing row.
                assertEquals(languages[i], tick == ticks[i], again.findViewById(tick).getVisibility() == View.VISIBLE);
            }
        }
        // A type never stored follows the system language.
        AppConfiguration.putLanguageType(null, 0);
        assertEquals("en", LanguageUtils.getSetLocale(AppHost.launch(LanguageActivity.class)).getLanguage());
    }

    private static void tap(View toggle) {
        // Only a down event is sent, at point (1, 1), and the clock runs 700 ms before the next
        // toggle is tapped.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHost.run(700);
    }

    @Test
    public void settingsAreStoredShownAsStoredAndUsedAtTheNextStart() {
        // Push and auto retry start out stored as on, so one tap on each must store them off,
        // while LAN and auto connect go from unset to on.
        MMKV settings = MMKV.mmkvWithID("vpn_settings");
        settings.encode("allow_push", true);
        settings.encode("allow_auto_retry", true);
        click(toHome(), R.id.ll_setting);
        SettingsActivity screen = await(SettingsActivity.class);
        AppHost.run(1000);
        for (int toggle : new int[]{R.id.tb_allow_switch, R.id.tb_push_switch, R.id.tb_auto_connect_switch,
                R.id.tb_auto_retry_switch}) {
            tap(screen.findViewById(toggle));
        }
        assertTrue(settings.decodeBool("allow_lan", false));
        assertTrue(settings.decodeBool("allow_auto_connect", false));
        assertFalse(settings.decodeBool("allow_push", true));
        assertFalse(settings.decodeBool("allow_auto_retry", true));

        // The next start connects by itself, with LAN access in the OpenVPN profile.
        toHome();
        // Auto connect, stored as on, connects the next start without a tap.
        assertTrue(AppHost.until(() -> App.connection_status == GlobalContent.ConnectStatus.CONNECTED, 20000));
        // The stored LAN setting reaches the OpenVPN profile named OPEVPN.
        assertTrue(ProfileManager.getInstance(screen).getProfileByName("OPEVPN").mAllowLocalLAN);
    }

    /** Opens about once the clock is past the tap window: a device's uptime counts from its boot. */
    private static AboutActivity about() {
        click(toHome(), R.id.ll_about);
        AboutActivity about = await(AboutActivity.class);
        AppHost.run(2500);
        return about;
    }

    @Test
    public void aboutShowsTheVersionCopiesTheIdAndFiveQuickTapsRevealItUntilLeaving() {
        AboutActivity about = about();
        String id = GetAndroidUniqueMark.getUniqueId(about);
        // The version text and the clipboard copy both come from the screen itself, and the copy
        // holds the device's unique id.
        assertEquals("V1.2.0", text(about, R.id.tv_version_app));
        click(about, R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View idRow = about.findViewById(R.id.cl_device_id);
        // Five taps 300 ms apart span 1.2 seconds; the row stays hidden until the fifth tap.
        for (int i = 0; i < 5; i++) {
            assertEquals(View.GONE, idRow.getVisibility());
            click(about, R.id.iv_icon_app);
            AppHost.run(300);
        }
        assertEquals(View.VISIBLE, idRow.getVisibility());
        assertEquals(id, text(about, R.id.tv_id));
        // Pausing the screen hides the id row again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(about);
        assertEquals(View.GONE, idRow.getVisibility());
    }

    @Test
    public void theIdShowsOnlyWhenTheLastFiveTapsFitInTwoSeconds() {
        AboutActivity about = about();
        View idRow = about.findViewById(R.id.cl_device_id);
        // Taps at 600 ms steps, so any five in a row span 2.4 seconds and the row stays hidden
        // even after six.
        for (int i = 0; i < 6; i++) {
            AppHost.run(600);
            click(about, R.id.iv_icon_app);
        }
        assertEquals(View.GONE, idRow.getVisibility());
        // The last of the earlier taps and these four at 500 ms steps span exactly 2.0 seconds,
        // which is enough to show the row.
        for (int i = 0; i < 4; i++) {
            AppHost.run(500);
            click(about, R.id.iv_icon_app);
        }
        assertEquals(View.VISIBLE, idRow.getVisibility());
    }

    @Test
    public void privacyAndHelpOpenInTheAppsLanguageAndCloseWithBack() {
        // Language type 4 is stored before launch, and the pages must open under the "es" path.
        AppConfiguration.putLanguageType(null, 4);
        MainActivity home = toHome();
        String[] pages = {"PrivacyPolicy", "Help"};
        int[] rows = {R.id.ll_privacy, R.id.ll_help};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            WebActivity web = await(WebActivity.class);
            assertEquals("https://docs.example/doc/android/zentetro/es/" + pages[i] + ".html",
                    shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
            click(web, R.id.ll_back);
            await(MainActivity.class);
        }
    }

    @Test
    public void shareAndRateGoToOtherAppsAndTheHomeKeyExits() {
        MainActivity home = toHome();
        click(home, R.id.ll_share);
        AppHost.run(100);
        // The share chooser is the first outside intent and wraps a send intent that carries the
        // share text.
        Intent chooser = AppHost.external.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home.getString(R.string.string_main_share_text), send.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.ll_rate);
        AppHost.run(100);
        // Rate is the second outside intent and opens the store page for this package.
        assertEquals("market://details?id=" + home.getPackageName(), AppHost.external.get(1).getDataString());

        AppHost.run(1000);
        // The system's close-dialogs broadcast with reason "homekey" stands for a home key press;
        // after it no screen of the app is left on top.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.run(500);
        assertNull(AppHost.top());
    }
}
