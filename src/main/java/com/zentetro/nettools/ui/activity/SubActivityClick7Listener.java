/*
 * Forwards each click, with the clicked view, to _lambda$initClick$7$SubActivity on the single
 * SubActivity passed to the constructor and held in a final field.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

public final class SubActivityClick7Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick7Listener(SubActivity subActivity) {
        int i = 5 >> 0;
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$7$SubActivity(view);
    }
}
