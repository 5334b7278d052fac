/*
 * Shows the device's network location (IP, country flag, city, region, country and coordinates)
 * with an embedded map centred on those coordinates, and can render a native ad into a placeholder
 * area. onCreate builds the repositories, then the views, then the data, because initData writes
 * into views and calls configRepository. initData first fills the IP and flag from stored
 * connection data when the app is connected, then asks configRepository for location info and
 * overwrites the fields and loads the map on success. Ads arrive through adLoadListener,
 * registered in onCreate and removed in onDestroy, and onDestroy drops the shown ad from the
 * shared cache.
 */
package com.zentetro.nettools.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.zentetro.nettools.App;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.adapter.AdsStatus;
import com.zentetro.nettools.api.AdLoadListenerInterface;
import com.zentetro.nettools.api.AdsRefrashListenerInterface;
import com.zentetro.nettools.api.LocalInfoListenerInterface;
import com.zentetro.nettools.dao.LocalInfo;
import com.zentetro.nettools.data.RepositoryProvider;
import com.zentetro.nettools.repository.AdsRepository2FB;
import com.zentetro.nettools.repository.ConfigRepository;
import com.zentetro.nettools.ui.adview.MyLLAddViewOnLayoutView;
import com.zentetro.nettools.ui.view.GlideRoundTransform;
import com.zentetro.nettools.utils.GlideApp;
import com.zentetro.nettools.utils.GlobalContent;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalsActivity extends BaseActivity {

    private NativeAdLayout nativeAdLayout;

    private View adViewGroup;
    /**
     * Shimmer placeholder bound over adView in initView, hidden again there and after an ad is
     * inflated.
     */
    private ViewSkeletonScreen skeletonScreen;
    private MediaView nativeAdMedia;
    private MyLLAddViewOnLayoutView adView;
    private LinearLayout llback;
    private TextView tvIp;
    private TextView tvCountry;
    private ImageView ivRefresh;
    private ImageView ivFlag;
    private TextView tvCity;
    private TextView tvLatitude;
    private TextView tvLongitude;

    private TextView tvRegion;
    /**
     * Built in code in initView; it stays null if construction throws, which is why onSuccess
     * checks it before loading the map.
     */
    private WebView mWebView;

    private ProgressBar pbLoading;

    private ConfigRepository configRepository;

    private AdsRepository2FB adsRepository;

    /**
     * Must run before initData, which calls configRepository, and before loadAd, which uses
     * adsRepository.
     */
    private void initProvide() {
        adsRepository = RepositoryProvider.INSTANCE.providerAdsRepository2FB(this);
        configRepository = RepositoryProvider.INSTANCE.providerConfigRepository(this);
    }

    /**
     * Fills the location fields in two passes: a quick one from stored connection data when
     * connected, then an asynchronous one from configRepository that overwrites them. Views must
     * already be bound by initView.
     */
    void initData() {
        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            MMKV mmkv = MMKV.mmkvWithID("connection_data"); // 通用化存储
            // "NULL" is the fallback for a missing key; if either the server name or the flag code
            // is missing, both views are hidden rather than showing half the data.
            String ip = mmkv.decodeString("server_name", "NULL");
            String cc = mmkv.decodeString("image", "NULL");
            cc = cc.toLowerCase();
            if ("NULL".equalsIgnoreCase(ip) || "NULL".equalsIgnoreCase(cc)) {
                ivFlag.setVisibility(View.GONE);
                tvIp.setVisibility(View.GONE);
            } else {
                tvIp.setText(ip);
                tvIp.setVisibility(View.VISIBLE);
                // icon
                loadIcon(ivFlag, cc);
                ivFlag.setVisibility(View.VISIBLE);
            }
        }

        configRepository.getLocalInfo(new LocalInfoListenerInterface() {
            @Override
            public void onSuccess(LocalInfo localInfo) {
                // A null IP hides the field; city, country, region and coordinates are set even
                // when null, which leaves those TextViews empty.
                String ip = localInfo.getLocalInfoFromMain().getIp();
                if (ip != null) {
                    tvIp.setText(localInfo.getLocalInfoFromMain().getIp());
                    tvIp.setVisibility(View.VISIBLE);
                } else {
                    tvIp.setVisibility(View.GONE);
                }

                // A null code hides the flag instead of keeping the one shown by the
                // connected-state pass.
                if (localInfo.getLocalInfoFromMain().getCountry_code() != null) {
                    loadIcon(ivFlag, localInfo.getLocalInfoFromMain().getCountry_code().toLowerCase());
                    ivFlag.setVisibility(View.VISIBLE);
                } else {
                    ivFlag.setVisibility(View.GONE);
                }


                tvCity.setText(localInfo.getLocalInfoFromMain().getCity());
                tvCountry.setText(localInfo.getLocalInfoFromMain().getCountry());
                tvRegion.setText(localInfo.getLocalInfoFromMain().getRegion());
                tvLatitude.setText(localInfo.getLocalInfoFromMain().getLatitude());
                tvLongitude.setText(localInfo.getLocalInfoFromMain().getLongitude());
                // Example: latitude "48.85" and longitude "2.35" give
                // "...&center=48.85,2.35&zoom=12".
                if (mWebView != null) {
                    mWebView.loadUrl(String.format(mapUrl, localInfo.getLocalInfoFromMain().getLatitude() + "," + localInfo.getLocalInfoFromMain().getLongitude()));
                }
            }

            // Failure leaves whatever the first pass showed, or the layout's defaults when not
            // connected.
            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Binds views, shows and then hides the ad skeleton, and builds the map WebView in code before
     * adding it to the map container.
     */
    private void initView() {
        adView = findViewById(R.id.adview);
        adViewGroup = findViewById(R.id.adview_group);
        nativeAdLayout = findViewById(R.id.native_ad_container);
        llback = findViewById(R.id.ll_back);
        ivRefresh = findViewById(R.id.iv_refresh);
        tvIp = findViewById(R.id.tv_ip);
        ivFlag = findViewById(R.id.iv_flag);
        tvCity = findViewById(R.id.tv_city);
        tvCountry = findViewById(R.id.tv_country);
        tvRegion = findViewById(R.id.tv_region);
        tvLatitude = findViewById(R.id.tv_latitude);
        tvLongitude = findViewById(R.id.tv_longitude);
        pbLoading = findViewById(R.id.pb_loading);
        LinearLayout llMap = findViewById(R.id.ll_map);
        skeletonScreen = Skeleton.bind(adView)
                .load(R.layout.layout_skeleton_screen)
                .duration(1000)
                .shimmer(true)
                .angle(30)
                .show();

        // Any exception here is only printed and leaves mWebView null or partly configured.
        try {
            mWebView = new WebView(this);
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // 获取WebSettings对象,用于配置WebView选项
            WebSettings settings = mWebView.getSettings();

            // 设置允许执行JavaScript脚本
            settings.setJavaScriptEnabled(true);
            // 使用WebChromeClient监听加载进度，加载完成后隐藏进度条
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    // Either progress reaching 100 or onPageFinished hides the spinner, whichever
                    // comes first; the later call has no further effect.
                    if (i == 100) {
                        pbLoading.setVisibility(View.GONE);
                    }
                }
            });

            // 使用WebViewClient提供一些回调接口
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pbLoading.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        llMap.addView(mWebView);
        llMap.setOnClickListener(LocalsActivityMapClickListener.INSTANCE);
        llMap.setOnTouchListener(LocalsActivityMapTouchListener.INSTANCE);
        mWebView.setOnClickListener(LocalsActivityWebViewClickListener.INSTANCE);
        mWebView.setOnTouchListener(LocalsActivityWebViewTouchListener.INSTANCE);
        ivRefresh.setOnClickListener(new LocalsActivityRefreshClickListener(this));

        llback.setOnClickListener(new LocalsActivityBackClickListener(this));


        MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true);
        // 内嵌广告位不展示
        skeletonScreen.hide();
        adView.setVisibility(View.GONE);
        adViewGroup.setVisibility(View.GONE);


    }

    static void onMapClick(View view) {
    }

    /**
     * Returning true reports the touch as handled, so a view whose touch listener returns this
     * gets no further touch handling of its own, including its click listener.
     */
    static boolean onMapTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    static void onWebViewClick(View view) {
    }

    /**
     * If used as the WebView's touch handler, returning true keeps the gesture from reaching the
     * WebView, so the map page cannot be panned or zoomed.
     */
    static boolean onWebViewTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * The value is either an image address or a country code. The ImageView's tag holds the last
     * value, so a repeat call with the same value, as when both passes in initData give the same
     * code, skips reloading.
     */
    private void loadIcon(final ImageView imageView, String url) {
        if (url == null)
            return;
        if (imageView.getTag() != null && ((String) imageView.getTag()).equals(url))
            return;

        imageView.setTag(url);
        if (url.contains("http")) {
            GlideApp.with(this).load(url).error(R.drawable.ic_logo_app).transform(new GlideRoundTransform(this, 8, 0, 1, getResources().getColor(R.color.gnt_gray), 15)).into(imageView);
        } else {
            // 本地图片
            Bitmap bitmap = getAssetsImage(url.toLowerCase());
            if (bitmap != null) {
                GlideApp.with(this).load(bitmap).error(R.drawable.ic_logo_app).transform(new GlideRoundTransform(this, 8, 0, 1, getResources().getColor(R.color.gnt_gray), 15)).into(imageView);
            }
        }
    }

    /**
     * Returns null when the asset can't be opened; BitmapFactory.decodeStream also returns null
     * for data it can't decode. try-with-resources closes the stream in both cases.
     */
    private Bitmap getAssetsImage(String file_name) {

        Bitmap bitmap = null;
        try (InputStream is = getAssets().open("flags/" + file_name + "@3x.png")) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Only a LOADED event for the LOCALAD position triggers rendering; other placements and states
     * are ignored.
     */
    private AdLoadListenerInterface adLoadListener = new AdLoadListenerInterface() {
        @Override
        public void onStateChange(State s, AdsRepository2FB.Position placementId, AdsRepository2FB.AdType adType) {
            if (s == State.LOADED
                    && placementId == AdsRepository2FB.Position.LOCALAD) {
                showNativeAd();
            }
        }
    };


    /**
     * Renders the first cached ad listed under the id stored in "ad_config_local". Returns with no
     * change when the cache is empty, the user is subscribed, or no ads exist for that id. The ad
     * stays in the list here; onDestroy removes it through destroyAds.
     */
    private void showNativeAd() {
        if (adView == null)
            return;

        if (Data2FB.adMapLocal.isEmpty() || Data2FB.subUSER) {
            return;
        }
        String adIdLocalTop = MMKV.mmkvWithID("ad_config_local").decodeString("ad_id");
        ArrayList<NativeAd> nativeAds = Data2FB.adMapLocal.get(adIdLocalTop);
        if (nativeAds != null && nativeAds.size() != 0 && adView != null) {
            try {
                // Any exception while building the options view or binding is printed, and the
                // skeleton then stays as it was.
                NativeAd nativeAd = nativeAds.get(0);
                // Add the AdOptionsView
                new AdOptionsView(this, nativeAd, nativeAdLayout);
                inflateAd(nativeAd, nativeAdLayout);
                if (skeletonScreen != null) {
                    skeletonScreen.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the ad's text to views inside adContainer; showNativeAd passes nativeAdLayout, which
     * is also the layout registered for interaction below.
     */
    private void inflateAd(NativeAd nativeAd, View adContainer) {


        MediaView nativeAdIcon = adContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);
        nativeAdMedia = adContainer.findViewById(R.id.native_ad_media);

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the layout does not shift when an ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText("Sponsored");

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the icon, media and button take clicks; title and body are left out of the list.
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);


        // Tags each view with its ad component role so the ad SDK can tell which view holds which
        // asset.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

    }


    /**
     * The single %s takes "latitude,longitude"; the zoom stays fixed at 12.
     */
    private String mapUrl = "https://www.google.com/maps/@?api=1&map_action=map&center=%s&zoom=12";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        // Registered before the views exist; if an event arrives that early, showNativeAd returns
        // at once because adView is still null.
        AdsStatus.addStateListener(adLoadListener);


        initProvide();
        initView();
        initData();
        loadEmbedAd();
    }

    private void loadEmbedAd() {

        MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true);
    }

    /**
     * Refreshes the ad config, then, unless the user is subscribed, resets the native request
     * index and requests an ad for LOCALAD, the position adLoadListener reacts to once it is
     * LOADED.
     */
    private void loadAd() {
        adsRepository.refreshAd(new AdsRefrashListenerInterface() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess() {
                if (!Data2FB.subUSER) {
                    adsRepository.resetRequestIndexNa();
                    adsRepository.loadNativeAd(AdsRepository2FB.Position.LOCALAD);
                }
            }
        });
    }

    /**
     * Drops the first ad under the id found in the MMKV store named by type, unregistering its
     * views first. Example: two ads under the id leave one and keep the entry; one ad leaves an
     * empty list, so the entry is removed. An empty map or a missing or empty list changes
     * nothing.
     */
    private void destroyAds(String type, HashMap<String, ArrayList<NativeAd>> adMap) {
        String top = MMKV.mmkvWithID(type).decodeString("ad_id");
        // 避免一直尝试拿同一个数据
        ArrayList<NativeAd> nativeAds = adMap.get(top);
        if (adMap.size() == 0 || nativeAds == null || nativeAds.size() == 0)
            return;
        nativeAds.get(0).unregisterView();
        nativeAds.remove(0);
        if (nativeAds.isEmpty()) {
            adMap.remove(top);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps later ad events from rendering into this destroyed
        // activity's views; the shown ad is then dropped from the shared cache so the next lookup
        // gets a different one.
        AdsStatus.removeStateListener(adLoadListener);
        destroyAds("ad_config_local", Data2FB.adMapLocal);

    }
}
