// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the status handed to
// OnInitializationCompleteListener (the stand-in has no adapters to describe).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
