package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley error callback; hands the VolleyError to FeedBackActivity.onFeedbackError on the activity
 * this listener holds.
 */
public final class FeedbackErrorListener implements Response.ErrorListener {
    public final FeedBackActivity activity;

    public FeedbackErrorListener(FeedBackActivity feedBackActivity) {
        this.activity = feedBackActivity;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        this.activity.onFeedbackError(volleyError);
    }
}
