package com.zentetro.nettools.ui.activity;

import com.zentetro.nettools.ui.view.CountdownView;

/**
 * Called by CountdownView when its countdown ends; runs AdActivity.onCountdownEndAlt with no
 * arguments, since the end callback carries none.
 */
public final class AdActivityCountdownEndAltListener implements CountdownView.CountdownEndListener {
    public final AdActivity activity;

    public AdActivityCountdownEndAltListener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // com.zentetro.nettools.ui.view.CountdownView.CountdownEndListener
    public final void countdownEnd() {
        this.activity.onCountdownEndAlt();
    }
}
