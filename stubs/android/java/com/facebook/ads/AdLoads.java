// Stand-in for the Audience Network SDK (com.facebook.ads): shared load/report logic of the stand-in ads
// (no ad service: a non-empty placement id fills, an empty one gets NO_FILL).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdLoads {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoads() {
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Reports the load result on the main thread; onLoaded runs first on success. */
    static void load(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(ad.getPlacementId())) {
                if (listener != null) listener.onError(ad, AdError.NO_FILL);
            } else {
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }
}
