/*
 * Lets the user switch four options (LAN access, push, auto-connect and auto-retry), each saved as
 * a boolean in the "vpn_settings" MMKV store. initView binds the toggles, then initDate reads the
 * saved values, attaches listeners that write every change straight back, and switches on the
 * toggles whose saved value is true.
 */
package com.zentetro.nettools.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zentetro.nettools.R;
import com.zentetro.nettools.ui.view.ToogleButton;
import com.tencent.mmkv.MMKV;

public class SettingsActivity extends BaseActivity {

    private LinearLayout llBack;
    private ToogleButton allowLAN;
    private ToogleButton tbPush;
    private ToogleButton tbAutoConnect;
    private ToogleButton tbAutoRetry;

    /**
     * Missing keys default to false, so a fresh install shows all four toggles off. Listeners are
     * attached before the toggles are switched on; if toogleOn notifies its listener, that only
     * writes back the value just read.
     */
    private void initDate() {
        llBack.setOnClickListener(new SettingsActivityClickListener(this));
        MMKV vpnSettings = MMKV.mmkvWithID("vpn_settings");
        boolean allow_lan = vpnSettings.decodeBool("allow_lan", false);
        boolean allow_push = vpnSettings.decodeBool("allow_push", false);
        boolean allow_auto_connect = vpnSettings.decodeBool("allow_auto_connect", false);
        boolean allow_auto_retry = vpnSettings.decodeBool("allow_auto_retry", false);


        allowLAN.setOnCheckListener(isChecked -> vpnSettings.encode("allow_lan", isChecked));
        tbPush.setOnCheckListener(isChecked -> vpnSettings.encode("allow_push", isChecked));
        tbAutoConnect.setOnCheckListener(isChecked -> vpnSettings.encode("allow_auto_connect", isChecked));
        tbAutoRetry.setOnCheckListener(isChecked -> vpnSettings.encode("allow_auto_retry", isChecked));

        if (allow_lan)
            allowLAN.toogleOn();
        if (allow_auto_retry)
            tbAutoRetry.toogleOn();
        if (allow_auto_connect)
            tbAutoConnect.toogleOn();
        if (allow_push)
            tbPush.toogleOn();

    }

    private void initView() {
        llBack = findViewById(R.id.ll_settings_back);
        allowLAN = findViewById(R.id.tb_allow_switch);
        tbPush = findViewById(R.id.tb_push_switch);
        tbAutoConnect = findViewById(R.id.tb_auto_connect_switch);
        tbAutoRetry = findViewById(R.id.tb_auto_retry_switch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // initView must run first, because initDate calls methods on the bound views and would hit
        // null fields otherwise.
        initView();
        initDate();
    }


}
