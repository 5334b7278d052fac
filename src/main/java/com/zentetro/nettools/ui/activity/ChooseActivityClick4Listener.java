package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes each click to ChooseActivity.onStopClick on the bound activity; the field is final and
 * public.
 */
public final class ChooseActivityClick4Listener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityClick4Listener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onStopClick(view);
    }
}
