package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Shared success callback; casts the Volley response to JSONObject for the static
 * SubInfoActivity.onSubResponse, throwing ClassCastException on any other type.
 */
public final class SubInfoActivityUpdateSuccessListener implements Response.Listener {
    public static final SubInfoActivityUpdateSuccessListener INSTANCE = new SubInfoActivityUpdateSuccessListener();

    private SubInfoActivityUpdateSuccessListener() {
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        SubInfoActivity.onSubResponse((JSONObject) obj);
    }
}
