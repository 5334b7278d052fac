// Stand-in for the Audience Network SDK (com.facebook.ads): the full-screen activity an interstitial
// shows, built in code (the ad text and a "Close" view). Closing it tells the ad that started it.
package com.facebook.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AudienceNetworkActivity extends Activity {
    static final String EXTRA_KEY = "ad_key";
    static final String EXTRA_TEXT = "ad_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        TextView close = new TextView(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(text);
        root.addView(close);
        setContentView(root);
    }

    // Back also ends in finish(), so both ways of closing report the dismissal once.
    @Override
    public void finish() {
        InterstitialAd ad;
        synchronized (InterstitialAd.SHOWING) {
            ad = InterstitialAd.SHOWING.remove(getIntent().getStringExtra(EXTRA_KEY));
        }
        if (ad != null) ad.dismissed();
        super.finish();
    }
}
