package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Delegates each click to SubActivity.onWeekClick with the view that was clicked.
 */
public final class SubActivityClick3Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick3Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onWeekClick(view);
    }
}
