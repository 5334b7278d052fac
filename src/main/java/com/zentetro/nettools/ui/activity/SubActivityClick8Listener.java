/*
 * Forwards each click, with the clicked view, to _lambda$initClick$8$SubActivity on the single
 * SubActivity passed to the constructor and held in a final field.
 */
package com.zentetro.nettools.ui.activity;

import android.view.View;

public final class SubActivityClick8Listener implements View.OnClickListener {
    public final SubActivity activity;

    public SubActivityClick8Listener(SubActivity subActivity) {
        int i = 7 << 7;
        this.activity = subActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity._lambda$initClick$8$SubActivity(view);
    }
}
