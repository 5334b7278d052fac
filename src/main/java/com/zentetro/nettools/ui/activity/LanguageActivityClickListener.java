package com.zentetro.nettools.ui.activity;

import android.view.View;

/**
 * Forwards clicks to LanguageActivity.onBackClick, passing the view; it holds only the language
 * activity.
 */
public final class LanguageActivityClickListener implements View.OnClickListener {
    public final LanguageActivity activity;

    public LanguageActivityClickListener(LanguageActivity languageActivity) {
        this.activity = languageActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onBackClick(view);
    }
}
