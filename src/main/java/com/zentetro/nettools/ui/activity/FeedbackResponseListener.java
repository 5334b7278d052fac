package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Shared stateless INSTANCE calling the static FeedBackActivity.onFeedbackResponse; the cast to
 * JSONObject throws ClassCastException if the request delivers any other type.
 */
public final class FeedbackResponseListener implements Response.Listener {
    public static final FeedbackResponseListener INSTANCE = new FeedbackResponseListener();

    private FeedbackResponseListener() {
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        FeedBackActivity.onFeedbackResponse((JSONObject) obj);
    }
}
