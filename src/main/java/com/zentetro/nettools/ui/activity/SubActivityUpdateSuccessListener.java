package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Stateless success callback for the static SubActivity.onSubResponse; casts the Volley response to
 * JSONObject, throwing ClassCastException for any other type.
 */
public final class SubActivityUpdateSuccessListener implements Response.Listener {
    public static final SubActivityUpdateSuccessListener INSTANCE = new SubActivityUpdateSuccessListener();

    private SubActivityUpdateSuccessListener() {
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        SubActivity.onSubResponse((JSONObject) obj);
    }
}
