/*
 * Common base for the app's activities. It applies the LanguageUtils locale to the base and
 * configuration contexts and wraps the AppCompat delegate. It keeps each activity registered with
 * the shared ActivityManager from onCreate to onDestroy, so exit can go through that manager.
 * onCreate also colors the status bar and picks dark or light status-bar mode from the stored
 * dark_mode setting.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.BaseContextWrappingDelegate;

import com.zentetro.nettools.R;
import com.zentetro.nettools.bus.ActivityManager;
import com.zentetro.nettools.utils.LanguageUtils;
import com.zentetro.nettools.utils.StatusBarUtil;
import com.tencent.mmkv.MMKV;

public class BaseActivity extends AppCompatActivity {
    private BaseContextWrappingDelegate baseContextWrappingDelegate;
    private ActivityManager manager = ActivityManager.getActivityManager();

    protected void attachBaseContext(Context context) {
        // The language-wrapped base context is used only on Android 7.0 (API 24) and later. Older
        // versions keep the context as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageUtils.wrapContext(context));
        } else {
            super.attachBaseContext(context);
        }
    }

    public Context createConfigurationContext(Configuration configuration) {
        return LanguageUtils.wrapContext(super.createConfigurationContext(configuration));
    }

    public void exit() {
        this.manager.exit();
    }

    /**
     * The wrapper is created on the first call and cached, so every later call returns the same
     * object.
     */
    public AppCompatDelegate getDelegate() {
        if (this.baseContextWrappingDelegate == null) {
            this.baseContextWrappingDelegate = new BaseContextWrappingDelegate(super.getDelegate());
        }
        return this.baseContextWrappingDelegate;
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.manager.putActivity(this);
        // dark_mode defaults to 1. Only 2 selects dark status-bar mode; any other value uses light
        // mode, and both set colorBackground.
        int decodeInt = MMKV.mmkvWithID("vpn_settings").decodeInt("dark_mode", 1);
            // Any styling failure is printed and ignored, so activity creation still completes.
            try {
                if (decodeInt == 2) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorBackground));
                    StatusBarUtil.setStatusBarDarkMode(this, 3);
                } else {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorBackground));
                    StatusBarUtil.setStatusBarLightMode(this, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Removal follows super.onDestroy and undoes the registration done in onCreate.
        this.manager.removeActivity(this);
    }

    protected void onResume() {
        super.onResume();
    }
}
