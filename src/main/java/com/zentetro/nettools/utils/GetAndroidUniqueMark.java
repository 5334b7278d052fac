package com.zentetro.nettools.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

public class GetAndroidUniqueMark {

    /**
     * Stable per install: the id kept under "unique_id" in "vpn_unique_ids" (the key the id
     * upload also writes this value to), else ANDROID_ID, else a random UUID; the result is kept.
     */
    public static String getUniqueId(Context context) {
        MMKV kv = MMKV.mmkvWithID("vpn_unique_ids");
        String id = kv.decodeString("unique_id");
        if (!TextUtils.isEmpty(id)) return id;
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString();
        kv.encode("unique_id", id);
        return id;
    }

    /**
     * There are no Google Play services in this build, so this throws as the advertising-id
     * client does when they are missing; callers fall back to "N/A".
     */
    public static String getGoogleAdId(Context context) {
        throw new IllegalStateException("Google Play services are not available");
    }
}
