// Stand-in for Google Mobile Ads (com.google.android.gms.ads): only used as a list element type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
