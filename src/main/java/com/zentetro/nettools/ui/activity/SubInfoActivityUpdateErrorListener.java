package com.zentetro.nettools.ui.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Single INSTANCE passing Volley errors to SubInfoActivity's static onSubError; it needs no
 * activity reference, so it can be shared.
 */
public final class SubInfoActivityUpdateErrorListener implements Response.ErrorListener {
    public static final SubInfoActivityUpdateErrorListener INSTANCE = new SubInfoActivityUpdateErrorListener();

    private SubInfoActivityUpdateErrorListener() {
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        SubInfoActivity.onSubError(volleyError);
    }
}
