package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Sends clicks to ChooseActivity.onVipTabClick, passing the view through unchanged to the activity.
 */
public final class ChooseActivityVipTabClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityVipTabClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onVipTabClick(view);
    }
}
