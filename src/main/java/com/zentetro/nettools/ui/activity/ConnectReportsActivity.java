/*
 * Shows a connection report screen: the server's flag and city come from the "connection_data"
 * MMKV store, and the duration, upload and download figures come from shared fields of Data2FB.
 * onCreate runs the steps in a fixed order: it registers a broadcast receiver and an ad state
 * listener, looks up the views, shows the stored server data, calls loadEmbedAd, and then fills in
 * the traffic figures. Later broadcasts either close the screen or refresh the figures. A LOADED
 * event for the CONNECTREPORTAD position renders the first cached native ad into the ad layout.
 * onDestroy unregisters both listeners and drops that ad from the shared cache.
 */
package com.zentetro.nettools.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.zentetro.nettools.Data2FB;
import com.zentetro.nettools.R;
import com.zentetro.nettools.adapter.AdsStatus;
import com.zentetro.nettools.api.AdLoadListenerInterface;
import com.zentetro.nettools.api.AdsRefrashListenerInterface;
import com.zentetro.nettools.data.RepositoryProvider;
import com.zentetro.nettools.repository.AdsRepository2FB;
import com.zentetro.nettools.ui.view.GlideRoundTransform;
import com.zentetro.nettools.utils.GlideApp;
import com.zentetro.nettools.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnectReportsActivity extends BaseActivity {

    private ImageView ivFlag;

    /**
     * Container that the skeleton placeholder binds to. Its shimmer runs until an ad is rendered
     * or the ad area is hidden.
     */
    private LinearLayout adView;
    private ViewSkeletonScreen skeletonScreen;

    /**
     * Set in initProvide. It must be set before loadAd runs, because loadAd calls it without a
     * null check.
     */
    private AdsRepository2FB adsRepository;
    private NativeAdLayout nativeAdLayout;
    private View adViewGroup;

    /**
     * Reacts only to LOADED events for the connect report position. Other states and positions are
     * ignored, because the listener is shared through AdsStatus with other screens.
     */
    private AdLoadListenerInterface adLoadListener = new AdLoadListenerInterface() {
        @Override
        public void onStateChange(State state, AdsRepository2FB.Position position, AdsRepository2FB.AdType adType) {
            if (state == State.LOADED
                    && position == AdsRepository2FB.Position.CONNECTREPORTAD) {
                showNativeAd();
            }
        }
    };

    private TextView tvDuration;
    private TextView tvUpload;
    private TextView tvDownload;
    /**
     * Both hold lowercased values once initData has run, and keep "NULL" when nothing is stored.
     * flag holds either a URL or an asset base name.
     */
    private String flag = "NULL";
    private String city = "NULL";
    private MsgReceiver msgReceiver;
    private LinearLayout llback;
    /**
     * Broadcast action that closes this screen, but only when the CONNECTREPORT_CLOSE boolean
     * extra is true.
     */
    public static final String CONNECTREPORT_BROADCAST = "fast_connect_report_broadcast";
    public static final String CONNECTREPORT_CLOSE = "fast_connect_report_close";

    private TextView tvConnectService;

    /**
     * Registered for three actions but branches on only two. A "fast_connect_data_statistics"
     * broadcast therefore reaches neither branch and does nothing.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (CONNECTREPORT_BROADCAST.equals(action)){
                // The extra defaults to false, so a close broadcast sent without it leaves the
                // screen open.
                boolean close = intent.getBooleanExtra(CONNECTREPORT_CLOSE, false);

                if (close){
                    finish();
                }
            }else if ("fast_connect_time_broadcast".equals(action)){
                // The time broadcast re-reads the shared counters into the text views.
                refreshData();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**设置布局*/
        setContentView(R.layout.activity_connect_report);

        AdsStatus.addStateListener(adLoadListener);

        // initView must run before initData and refreshData. Both of those null-check the views,
        // so running them earlier would silently skip the text updates.
        initProvide();
        initView();
        initData();

        loadEmbedAd();


        refreshData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the listener stops later ad events from calling showNativeAd on a destroyed
        // activity.
        AdsStatus.removeStateListener(adLoadListener);

        // Releases the ad that showNativeAd took from the shared map under the
        // "ad_config_connect_report" id.
        destroyAds("ad_config_connect_report", Data2FB.adMapConnectReport);

        // msgReceiver is only set in initProvide, so the check guards against a failure before
        // registration.
        if (msgReceiver != null){
            unregisterReceiver(msgReceiver);
        }
    }


    private void initProvide() {
        adsRepository = RepositoryProvider.INSTANCE.providerAdsRepository2FB(this);

        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTREPORT_BROADCAST);
        intentFilter.addAction("fast_connect_time_broadcast");
        intentFilter.addAction("fast_connect_data_statistics");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(msgReceiver, intentFilter);

        AdsStatus.addStateListener(adLoadListener);
    }

    private void initView() {

        adView = findViewById(R.id.adview);
        adViewGroup = findViewById(R.id.adview_group);
        llback = findViewById(R.id.ll_back);
        ivFlag = findViewById(R.id.iv_flag);
        tvDuration = findViewById(R.id.tv_connect_duration);
        tvDownload = findViewById(R.id.tv_connect_download);
        tvUpload = findViewById(R.id.tv_connect_upload);
        tvConnectService = findViewById(R.id.tv_connect_service);
        nativeAdLayout = findViewById(R.id.native_ad_container);

        // Placeholder over adView with a shimmer of 1000 ms duration at a 30 degree angle. It
        // stays until showNativeAd or the branch below hides it.
        skeletonScreen = Skeleton.bind(adView).load(R.layout.layout_skeleton_screen).duration(1000).shimmer(true).angle(30).show();


        llback.setOnClickListener(new ConnectReportsActivityClickListener(this));

        MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true);
        // The embedded ad is always disabled here, regardless of the stored setting.
        final boolean canShowAds = false;
        // GONE, unlike INVISIBLE, removes the ad container and its group from the layout, so they
        // take no space.
        if (!canShowAds) {
            skeletonScreen.hide();
            adView.setVisibility(View.GONE);
            adViewGroup.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adViewGroup.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

        MMKV mmkv = MMKV.mmkvWithID("connection_data");
        flag = mmkv.decodeString("image", "NULL").toLowerCase();
        city = mmkv.decodeString("city", "NULL").toLowerCase();
        if (ivFlag != null){
            loadIcon(ivFlag, flag);
        }
        if (tvConnectService != null){
            tvConnectService.setText(city);
        }
    }


    private void refreshData() {

        if (tvDuration != null ){
            // The countdown is kept as a ready-formatted string and is shown as it is.
            tvDuration.setText(Data2FB.StringCountDownForReport);
        }

        if (tvUpload != null ){
            // Byte counters are turned into MB text by Utils.byteToMB before display.
            tvUpload.setText(Utils.byteToMB(Data2FB.upload));
        }
        if ( tvDownload!= null ){
            tvDownload.setText(Utils.byteToMB(Data2FB.download));
        }
    }

    /**
     * The view's tag records the last flag requested, so a repeat call with the same value returns
     * early without reloading. The tag is set before loading, so even a failed asset lookup counts
     * as done for that value.
     */
    private void loadIcon(ImageView iv, String flag) {
        if (flag == null) {
            return;
        }
        if (iv.getTag() != null && ((String) iv.getTag()).equals(flag)) {
            return;
        }
        iv.setTag(flag);
        // Any value containing "http" is loaded as a remote URL. Both paths apply the same
        // rounded, bordered transform and fall back to the app logo on error.
        if (flag.contains("http")){
            GlideApp.with(this).load(flag).error(R.drawable.ic_logo_app).transform(new GlideRoundTransform(this, 8, 0, 1, getResources().getColor(R.color.gnt_gray), 15)).into(iv);
        }else {

            Bitmap bitmap = getAssetsImage(flag.toLowerCase());

            // If the asset is missing, the view keeps its earlier image, but the tag already holds
            // the new flag.
            if (bitmap != null) {
                GlideApp.with(this).load(bitmap).error(R.drawable.ic_logo_app).transform(new GlideRoundTransform(this, 8, 0, 1, getResources().getColor(R.color.gnt_gray), 15)).into(iv);
            }
        }
    }

    private Bitmap getAssetsImage(String img) {
        Bitmap image = null;
        //展示图必须为 @3x图标
        try (InputStream is = getAssets().open("flags/" + img + "@3x.png")) {
            image = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    private void loadEmbedAd() {
        MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true);
        // The embedded ad is never requested here, regardless of the stored setting.
        final boolean canShowAds = false;
        // A load needs all three conditions: ads allowed, no locally cached ads, and no subscribed
        // user.
        if (canShowAds && Data2FB.adMapLocal.isEmpty() && !Data2FB.subUSER){
            loadAd();
        }
    }

    /**
     * Refreshes the ad configuration first. On success it resets the native request index and
     * requests an ad for this screen's position. The result comes back through the AdsStatus
     * listener, which calls showNativeAd. Failure is ignored, and subscribed users get no request
     * even after a successful refresh.
     */
    private void loadAd() {
        adsRepository.refreshAd(new AdsRefrashListenerInterface() {
            @Override
            public void onSuccess() {
                if (Data2FB.subUSER){
                    return;
                }
                adsRepository.resetRequestIndexNa();
                adsRepository.loadNativeAd(AdsRepository2FB.Position.CONNECTREPORTAD);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Uses the first ad listed under the id stored in "ad_config_connect_report" but does not
     * remove it; destroyAds does that on exit. If the map is empty for a non-subscribed user, it
     * requests another load, whose success comes back here through the listener.
     */
    private void showNativeAd() {
        if (adView == null) {
            return;
        }

        if (!Data2FB.adMapConnectReport.isEmpty() && !Data2FB.subUSER){
            MMKV mmkv = MMKV.mmkvWithID("ad_config_connect_report");
            String adID = mmkv.decodeString("ad_id");
            ArrayList<NativeAd> listFather = Data2FB.adMapConnectReport.get(adID);
            // The list is null when no id is stored or no ad is cached for it.
            if (listFather == null || listFather.size() == 0) {
                return;
            }
            if (adView == null) {
                return;
            }

            try {
                // Errors from the ad calls are caught and printed. Because hide comes after
                // inflateAd, the skeleton stays visible when rendering fails.
                NativeAd nativeAd = listFather.get(0);
                AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);

                inflateAd(nativeAd, nativeAdLayout);
                if (skeletonScreen != null){
                    skeletonScreen.hide();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Data2FB.adMapConnectReport.isEmpty() && !Data2FB.subUSER){
            loadAd();
        }
    }


    /**
     * Child views are looked up inside the passed view, but interaction is registered on the
     * nativeAdLayout field. At the one call site these are the same object.
     */
    private void inflateAd(NativeAd nativeAd, View view) {

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = view.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = view.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = view.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        TextView tvSocialContext = view.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
        MediaView nativeAdMedia = view.findViewById(R.id.native_ad_media);

        // Set the Text.
        tvSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText("Sponsored");

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
        // Tag each ad component view.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(tvSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Removes the first ad under the id stored in the given MMKV store, and removes the key once
     * its list is empty. For example, a list of 2 drops to 1 and the key stays; a list of 1 drops
     * to 0 and the key is removed. The key removal lets isEmpty checks on the map see that no ads
     * are left. It returns early when the map is empty, the id is missing, or the list is empty.
     */
    private void destroyAds(String sp, HashMap<String, ArrayList<NativeAd>> adMap) {
        MMKV mmkv = MMKV.mmkvWithID(sp);
        String adID = mmkv.decodeString("ad_id");

        ArrayList<NativeAd> listFather = adMap.get(adID);
        if (adMap.size() == 0 || listFather == null || listFather.size() == 0) {
            return;
        }
        listFather.remove(0);
        if (listFather.isEmpty()){
            adMap.remove(adID);
        }
    }

}
