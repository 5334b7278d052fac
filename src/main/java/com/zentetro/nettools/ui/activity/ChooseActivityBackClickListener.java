package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Click handler calling ChooseActivity.onBackClick; it keeps the activity alive as long as the view
 * references it.
 */
public final class ChooseActivityBackClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityBackClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
