package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Routes each click to _lambda$initView$4$ChooseActivity on the bound activity; the field is final
 * and public.
 */
public final class ChooseActivityClick4Listener implements View.OnClickListener {
    public final ChooseActivity activity;

    public ChooseActivityClick4Listener(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initView$4$ChooseActivity(view);
    }
}
