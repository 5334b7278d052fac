// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): only used as a list element type.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
}
