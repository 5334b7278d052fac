package com.zentetro.nettools.ui.activity;

import com.zentetro.nettools.ui.view.CountdownView;

/**
 * Countdown-end hook that runs _lambda$initAdButton$0$AdActivity; it is a separate handler from
 * the $1 countdown listener.
 */
public final class AdActivityCountdown0Listener implements CountdownView.CountdownEndListener {
    public final AdActivity activity;

    public AdActivityCountdown0Listener(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override // com.zentetro.nettools.ui.view.CountdownView.CountdownEndListener
    public final void countdownEnd() {
        this.activity._lambda$initAdButton$0$AdActivity();
    }
}
