package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates taps to ChooseActivity.onSpeedTestClick with the clicked view; holds only the activity
 * given at construction.
 */
public final class ChooseActivitySpeedTestClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivitySpeedTestClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onSpeedTestClick(view);
    }
}
