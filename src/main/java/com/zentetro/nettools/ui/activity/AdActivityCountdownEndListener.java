package com.zentetro.nettools.ui.activity;

import com.zentetro.nettools.ui.view.CountdownView;

/**
 * Countdown-end hook that runs AdActivity.onCountdownEnd; it is a separate handler from
 * AdActivityCountdownEndAltListener.
 */
public final class AdActivityCountdownEndListener implements CountdownView.CountdownEndListener {
    public final AdActivity activity;

    public AdActivityCountdownEndListener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // com.zentetro.nettools.ui.view.CountdownView.CountdownEndListener
    public final void countdownEnd() {
        this.activity.onCountdownEnd();
    }
}
