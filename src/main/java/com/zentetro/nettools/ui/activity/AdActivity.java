/*
 * Shows a full-screen native ad screen whose close control comes from stored config. The intent's
 * ad type picks one of three MMKV configs (main, connect or disconnect), and that config's
 * ad_close_style selects a five-second countdown skip, a small close icon or a big one. On each
 * resume the matching Data2FB ad map is checked for the config's ad_id, and the screen closes at
 * once if nothing is there. Every finish broadcasts ADACTIVITYCLOSE, and the back key is ignored.
 */
package com.zentetro.nettools.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.dao.MessageEvent;
import com.zentetro.nettools.ui.view.CountdownView;
import com.zentetro.nettools.utils.LanguageUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AdActivity extends BaseActivity {
    public static final String ADACTIVITYCLOSE = "free_ad_activity_close";
    private int adLevel;
    private ImageView adClose;
    private int adType;
    private CountdownView cdView;
    private FrameLayout flAd;
    private LinearLayout llAdview;
    private LinearLayout llSkip;
    /**
     * Becomes true only in the countdown-end methods. Until then onSkipClick ignores taps.
     */
    private boolean tag;
    private boolean tomain;

    public AdActivity() {
        this.tag = false;
        this.adType = 0;
        this.adLevel = 0;
    }

    /**
     * Style 2 hides the close icon and shows a grey bar with the countdown. Style 1 shows the
     * small close icon, and any other value shows the big one; both use a transparent bar that
     * closes at once.
     */
    private void initAdButton(int i) {
        if (i == 2) {
            this.adClose.setVisibility(View.GONE);
            this.llSkip.setBackgroundColor(Color.GRAY);
            // In a Chinese locale the skip string goes in the right-hand text after "s". In other
            // locales it goes in the left-hand text, with "s" on the right.
            if (Locale.CHINESE.getLanguage().equals(LanguageUtils.getSetLocale(this).getLanguage())) {
                this.cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL).setLeftStr("").setRightStr("s " + getString(R.string.string_ads_skip)).setEndListener(new AdActivityCountdownEndListener(this));
            } else {
                this.cdView.setMaxTime(5).setBgCorner(0).setBgStyle(CountdownView.BgStyle.FILL).setLeftStr(getString(R.string.string_ads_skip)).setRightStr("s").setEndListener(new AdActivityCountdownEndAltListener(this));
            }
            this.cdView.setVisibility(View.VISIBLE);
            this.llSkip.setOnClickListener(new AdActivitySkipClickListener(this));
        } else if (i == 1) {
            this.cdView.setVisibility(View.GONE);
            this.adClose.setVisibility(View.VISIBLE);
            this.adClose.setImageResource(R.drawable.ic_ad_close);
            this.llSkip.setBackgroundColor(Color.TRANSPARENT);
            this.llSkip.setOnClickListener(new AdActivityCloseClickListener(this));
        } else {
            this.cdView.setVisibility(View.GONE);
            this.adClose.setImageResource(R.drawable.ic_ad_close_big);
            this.adClose.setVisibility(View.VISIBLE);
            this.llSkip.setBackgroundColor(Color.TRANSPARENT);
            this.llSkip.setOnClickListener(new AdActivityCloseBigClickListener(this));
        }
    }

    private void initData() {
        this.adType = getIntent().getIntExtra("extra_ad_type", 0);
        this.adLevel = getIntent().getIntExtra("extra_ad_level", 0);
        this.tomain = getIntent().getBooleanExtra("extra_ad_to_main", false);
        // Default close styles differ per config: 2 for main, 1 for connect and 0 for disconnect.
        // Any ad type other than 0 or 1 uses the disconnect config.
        if (this.adType == 0) {
            initAdButton(MMKV.mmkvWithID("ad_config_main").decodeInt("ad_close_style", 2));
        } else if (this.adType == 1) {
            initAdButton(MMKV.mmkvWithID("ad_config_connect").decodeInt("ad_close_style", 1));
        } else {
            initAdButton(MMKV.mmkvWithID("ad_config_disconnect").decodeInt("ad_close_style", 0));
        }
    }

    private void initView() {
        this.cdView = findViewById(com.hehetec.net.zentetro.R.id.cd_view);
        this.adClose = findViewById(com.hehetec.net.zentetro.R.id.iv_ad_close);
        this.llAdview = findViewById(com.hehetec.net.zentetro.R.id.ll_adView);
        this.llSkip = findViewById(com.hehetec.net.zentetro.R.id.ll_skip);
        this.flAd = findViewById(com.hehetec.net.zentetro.R.id.fl_ad);
    }

    private void loadAd(int i, HashMap<String, ArrayList<NativeAd>> hashMap, String str) {
        // A null or empty map, or a missing or empty list under the config's stored ad_id,
        // finishes the screen. Only a non-empty list makes the ad frame visible.
        if (!(hashMap == null || hashMap.size() == 0)) {
            ArrayList<NativeAd> arrayList = hashMap.get(MMKV.mmkvWithID(str).decodeString("ad_id"));
            if (arrayList == null || arrayList.size() == 0) {
                finish();
                return;
            }
            this.flAd.setVisibility(View.VISIBLE);
            return;
        }
        finish();
    }

    /**
     * Swaps the countdown text for the skip-button string and enables onSkipClick.
     */
    public void onCountdownEnd() {
        this.cdView.setText(getString(R.string.string_ads_skip_btn));
        this.tag = true;
    }

    public void onCountdownEndAlt() {
        this.cdView.setText(getString(R.string.string_ads_skip_btn));
        this.tag = true;
    }

    public void onSkipClick(View view) {
        if (this.tag) {
            finish();
        }
    }

    public void onCloseClick(View view) {
        finish();
    }

    public void onCloseBigClick(View view) {
        finish();
    }

    /**
     * Every close goes through here, including the automatic ones from loadAd, so ADACTIVITYCLOSE
     * is always broadcast first.
     */
    public void finish() {
        sendBroadcast(new Intent(ADACTIVITYCLOSE));
        super.finish();
    }

    /**
     * Left empty so the back key cannot dismiss the ad.
     */
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets the shared App.splashAdBlock flag before the layout loads. This class never clears
        // it.
        App.splashAdBlock = true;
        setContentView(R.layout.activity_ad);
        initView();
        // initView must come before initData because initAdButton configures those views. The
        // countdown starts for every style, though it stays hidden unless the style is 2.
        initData();
        this.cdView.timeStart();
    }

    @Override
    protected void onDestroy() {
        if (this.adType == 0) {
            destroyAds("ad_config_main", Data2FB.adMapSplash);
            // A MessageEvent tagged with this class is posted only for a main-type screen opened
            // with extra_ad_to_main, and only while App.privacyBlock is false.
            if (this.tomain && !App.privacyBlock) {
                EventBus.getDefault().post(new MessageEvent(true, AdActivity.class));
            }
        } else if (this.adType == 1) {
            destroyAds("ad_config_connect", Data2FB.adMapConnect);
        } else if (this.adType == 2) {
            destroyAds("ad_config_disconnect", Data2FB.adMapDisConnect);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.adType == 0) {
            loadAd(0, Data2FB.adMapSplash, "ad_config_main");
        } else if (this.adType == 1) {
            loadAd(1, Data2FB.adMapConnect, "ad_config_connect");
        } else {
            loadAd(2, Data2FB.adMapDisConnect, "ad_config_disconnect");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void destroyAds(String str, HashMap<String, ArrayList<NativeAd>> hashMap) {
    }
}
