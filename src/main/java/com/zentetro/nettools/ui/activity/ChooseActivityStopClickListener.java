package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes each click to ChooseActivity.onStopClick on the bound activity; the field is final and
 * public.
 */
public final class ChooseActivityStopClickListener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityStopClickListener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onStopClick(view);
    }
}
