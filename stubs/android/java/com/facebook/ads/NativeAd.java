// Stand-in for the Audience Network SDK (com.facebook.ads): a native ad the app lays out itself.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View container, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        register(clickableViews);
    }
}
