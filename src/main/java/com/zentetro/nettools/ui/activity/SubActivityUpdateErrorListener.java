package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shared stateless error callback; hands any VolleyError to the static SubActivity.onSubError
 * without touching an activity instance.
 */
public final class SubActivityUpdateErrorListener implements Response.ErrorListener {
    public static final SubActivityUpdateErrorListener INSTANCE = new SubActivityUpdateErrorListener();

    private SubActivityUpdateErrorListener() {
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        SubActivity.onSubError(volleyError);
    }
}
