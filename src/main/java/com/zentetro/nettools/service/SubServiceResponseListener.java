package com.zentetro.nettools.service;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Stateless shared listener; each response is cast to JSONObject before SubService.onSubResponse
 * gets it.
 */
public final class SubServiceResponseListener implements Response.Listener {
    public static final SubServiceResponseListener INSTANCE = new SubServiceResponseListener();

    private SubServiceResponseListener() {
    }

    @Override
    public final void onResponse(Object obj) {
        SubService.onSubResponse((JSONObject) obj);
    }
}
