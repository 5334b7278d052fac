// Stand-in for the Audience Network SDK (com.facebook.ads): SDK settings (only the multiprocess mode is kept).
package com.facebook.ads;

public class AdSettings {
    private static MultiprocessSupportMode multiprocessSupportMode = MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_AUTO;

    public enum MultiprocessSupportMode {
        MULTIPROCESS_SUPPORT_MODE_AUTO
    }

    public static void setMultiprocessSupportMode(MultiprocessSupportMode mode) {
        multiprocessSupportMode = mode;
    }
}
