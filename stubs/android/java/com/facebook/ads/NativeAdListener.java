// Stand-in for the Audience Network SDK (com.facebook.ads): listener type for native and native banner ads.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
