package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Calls finish() on the SubActivity (close button); holds only the activity it was built with.
 */
public final class SubActivityClick2Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick2Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
