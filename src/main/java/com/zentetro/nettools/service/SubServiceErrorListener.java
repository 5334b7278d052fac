package com.zentetro.nettools.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Stateless shared listener that passes every Volley error on to SubService.onSubError.
 */
public final class SubServiceErrorListener implements Response.ErrorListener {
    public static final SubServiceErrorListener INSTANCE = new SubServiceErrorListener();

    private SubServiceErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        SubService.onSubError(volleyError);
    }
}
