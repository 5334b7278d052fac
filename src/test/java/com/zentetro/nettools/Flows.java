package com.zentetro.nettools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkActivity;
import com.tencent.mmkv.MMKV;
import com.zentetro.nettools.ui.activity.MainActivity;
import com.zentetro.nettools.ui.activity.SplashActivity;

import static org.junit.Assert.assertTrue;

/** Steps the tests share: getting to a screen the way a user does. */
final class Flows {
    private Flows() {
    }

    static boolean topIs(Class<? extends Activity> cls) {
        return cls.isInstance(AppHost.top());
    }

    /** A user who accepted the privacy terms on an earlier start. */
    static void returningUser() {
        MMKV.defaultMMKV().encode("is_new_user", false);
    }

    /** Starts the app as a returning user and closes the splash ad, if one shows, to reach home. */
    static MainActivity toHome() {
        returningUser();
        AppHost.launch(SplashActivity.class);
        return await(MainActivity.class);
    }

    /** Runs until the given screen is on top, closing any interstitial ad on the way. */
    static <T extends Activity> T await(Class<T> screen) {
        boolean reached = AppHost.until(() -> {
            if (topIs(AudienceNetworkActivity.class)) click(AppHost.top(), "Close");
            return topIs(screen);
        }, 30000);
        assertTrue("no " + screen.getSimpleName() + " but " + AppHost.top(), reached);
        return screen.cast(AppHost.top());
    }

    /**
     * Closes the screens opened over home (reports, ads) as the user would, until home has stayed
     * on top for a while (an ad may open half a second after its cause, on another thread).
     */
    static MainActivity backHome() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1500) {
            AppHost.until(() -> false, 60);
            if (!topIs(MainActivity.class)) {
                AppHost.top().finish();
                quietSince = System.currentTimeMillis();
            }
        }
        return (MainActivity) AppHost.top();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the view showing this text. */
    static void click(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
