/*
 * Forwards each click, with the clicked view, to _lambda$initClick$9$SubActivity on the one
 * SubActivity passed to the constructor and held finally.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

public final class SubActivityClick9Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick9Listener(SubActivity subActivity) {
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$9$SubActivity(view);
    }
}
