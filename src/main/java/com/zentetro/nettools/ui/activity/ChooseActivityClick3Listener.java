package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates taps to ChooseActivity.onSpeedTestClick with the clicked view; holds only the activity
 * given at construction.
 */
public final class ChooseActivityClick3Listener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityClick3Listener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSpeedTestClick(view);
    }
}
