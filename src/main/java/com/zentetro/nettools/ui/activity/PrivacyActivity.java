/*
 * Shows the privacy screen and sets App.privacyBlock and App.splashAdBlock for as long as it is
 * alive, clearing both in onDestroy. Accepting records that the user is no longer new, posts a
 * MessageEvent and returns RESULT_OK; closeSplash sends the "free_splash_broadcast" broadcast with
 * "free_splash_close" set to true.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zentetro.nettools.App;
import com.zentetro.nettools.R;
import com.zentetro.nettools.dao.MessageEvent;
import com.zentetro.nettools.utils.AppConfiguration;

import org.greenrobot.eventbus.EventBus;

public class PrivacyActivity extends BaseActivity {


    private LinearLayout llClose;
    private Button btnAccept;

    private void closeSplash() {
        Intent broadIntent = new Intent("free_splash_broadcast");
        broadIntent.putExtra("free_splash_close", true);
        sendBroadcast(broadIntent);
    }

    private void initView() {
        llClose = findViewById(R.id.ll_close);
        btnAccept = findViewById(R.id.btn_accept);
        llClose.setOnClickListener(new PrivacyActivityCloseClickListener(this));
        btnAccept.setOnClickListener(new PrivacyActivityAcceptClickListener(this));
    }

    /**
     * Saves that the user is no longer new and posts the event before finishing, so subscribers
     * hear of the acceptance; RESULT_OK tells the splash (request 27) to go on.
     */
    void onAcceptClick(View view) {
        AppConfiguration.putIsNewUser(false);
        EventBus.getDefault().post(new MessageEvent(true, PrivacyActivity.class));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Not calling super keeps the activity open on back, so the user has to accept or use the
     * close button.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both flags are set before super.onCreate so they already hold while the base class runs
        // its setup.
        App.privacyBlock = true;
        App.splashAdBlock = true;
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_privacy);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.privacyBlock = false;
        App.splashAdBlock = false;

    }
}
