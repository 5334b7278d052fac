package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to SubActivity.onMonthClick, keeping the activity referenced while attached.
 */
public final class SubActivityClick4Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick4Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onMonthClick(view);
    }
}
