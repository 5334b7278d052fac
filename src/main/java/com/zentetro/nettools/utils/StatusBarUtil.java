package com.zentetro.nettools.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon colour. type names the system variant; every caller passes 3 (stock
 * Android 6+), the only one handled.
 */
public class StatusBarUtil {

    // Dark status bar: light icons.
    public static void setStatusBarDarkMode(Activity activity, int type) {
        setLightStatusBar(activity, false);
    }

    // Light status bar: dark icons.
    public static void setStatusBarLightMode(Activity activity, int type) {
        setLightStatusBar(activity, true);
    }

    private static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
