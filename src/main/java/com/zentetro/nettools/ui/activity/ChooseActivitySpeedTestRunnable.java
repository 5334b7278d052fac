package com.zentetro.nettools.ui.activity;

/**
 * A Runnable rather than a click handler, so ChooseActivity.runSpeedTests runs on whichever thread
 * executes it.
 */
public final class ChooseActivitySpeedTestRunnable implements Runnable {
    public final ChooseActivity activity;

    public ChooseActivitySpeedTestRunnable(ChooseActivity chooseActivity) {
        this.activity = chooseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.runSpeedTests();
    }
}
