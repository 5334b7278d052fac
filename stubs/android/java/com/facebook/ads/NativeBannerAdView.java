// Stand-in for the Audience Network SDK (com.facebook.ads): renders a native banner ad as a simple view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_120(120);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        View view = ad.render(context, attributes);
        view.setMinimumHeight((int) (type.getHeight() * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
