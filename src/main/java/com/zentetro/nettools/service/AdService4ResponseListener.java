package com.zentetro.nettools.service;

import com.android.volley.Response;

import org.json.JSONObject;

public final class AdService4ResponseListener implements Response.Listener {
    public static final AdService4ResponseListener INSTANCE = new AdService4ResponseListener();

    private AdService4ResponseListener() {
    }

    @Override
    public final void onResponse(Object obj) {
        // Casts the raw response to JSONObject for AdService.onUploadResponse; any other response
        // type throws ClassCastException here.
        AdService.onUploadResponse((JSONObject) obj);
    }
}
