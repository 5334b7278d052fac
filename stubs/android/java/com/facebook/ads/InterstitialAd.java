// Stand-in for the Audience Network SDK (com.facebook.ads): an interstitial shown by the stand-in
// full-screen AudienceNetworkActivity.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd implements Ad {
    /** Ads on screen, by the key passed to AudienceNetworkActivity. */
    static final Map<String, InterstitialAd> SHOWING = new HashMap<>();

    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdLoads.load(this, listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** An ad is shown once: it is no longer loaded afterwards. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        String key = String.valueOf(System.identityHashCode(this));
        synchronized (SHOWING) {
            SHOWING.put(key, this);
        }
        Intent intent = new Intent(context, AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_KEY, key)
                .putExtra(AudienceNetworkActivity.EXTRA_TEXT, "Ad " + placementId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AdLoads.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
                listener.onLoggingImpression(this);
            }
        });
        return true;
    }

    /** Called by AudienceNetworkActivity when it closes. */
    void dismissed() {
        if (listener != null) listener.onInterstitialDismissed(this);
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
