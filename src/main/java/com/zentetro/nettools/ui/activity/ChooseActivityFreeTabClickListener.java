package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to ChooseActivity.onFreeTabClick, keeping the activity reachable while the view
 * holds this listener.
 */
public final class ChooseActivityFreeTabClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityFreeTabClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onFreeTabClick(view);
    }
}
