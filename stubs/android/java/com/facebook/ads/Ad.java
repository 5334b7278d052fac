// Stand-in for the Audience Network SDK (com.facebook.ads): the common type of every ad object.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
