/*
 * Shows a web page: onCreate sets the layout, looks up the back row and the WebView, then wires
 * the back click and loads the URL from the launching intent.
 */
package com.zentetro.nettools.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zentetro.nettools.R;

/**
 * Shows the page passed as the "intent_url" extra (privacy policy, help).
 */
public class WebActivity extends BaseActivity {
    private LinearLayout llBack;
    private WebView wvContent;

    private void initView() {
        llBack = findViewById(R.id.ll_back);
        wvContent = findViewById(R.id.wv_content);
    }

    private void initDate() {
        llBack.setOnClickListener(new WebActivityClickListener(this));
        String url = getIntent().getStringExtra("intent_url");
        // Without the extra nothing is loaded, so the WebView stays empty.
        if (url != null) {
            wvContent.loadUrl(url);
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initView must run first because initDate reads both fields and would fail on null views.
        initView();
        initDate();
    }
}
