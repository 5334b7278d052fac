package com.zentetro.nettools.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stateless shared instance that passes every Volley error straight to AdService.onUploadError.
 */
public final class AdService4ErrorListener implements Response.ErrorListener {
    public static final AdService4ErrorListener INSTANCE = new AdService4ErrorListener();

    private AdService4ErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        AdService.onUploadError(volleyError);
    }
}
