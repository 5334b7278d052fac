/*
 * Shows the app's About screen, with the package version filled into the version label and click
 * listeners built around this activity attached to the back row, the icon and a copy label. Five
 * quick taps on the icon reveal the device id row, which onPause hides again, and the copy action
 * puts the same GetAndroidUniqueMark id on the clipboard.
 */
package com.zentetro.nettools.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentetro.nettools.R;
import com.zentetro.nettools.utils.GetAndroidUniqueMark;
import com.zentetro.nettools.utils.Utils;

public class AboutActivity extends BaseActivity {
    private ConstraintLayout clID;
    private TextView copy;
    private ImageView ivICON;
    private LinearLayout llback;
    /**
     * Tap times in uptime milliseconds, oldest first. It is null until the first icon tap and is
     * reset to null after each reveal.
     */
    long[] mHits = null;
    private TextView tvAbout;
    private TextView tvId;
    private TextView tvVersion;
    private String versionName;

    /**
     * Despite its parent, it turns underlining off and paints the text in colorTextBlack. initView
     * lays it over the whole about text, from 0 to its length.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(AboutActivity.this.getResources().getColor(R.color.colorTextBlack));
            textPaint.setUnderlineText(false);
        }
    }

    private void initClick() {
        this.llback.setOnClickListener(new AboutActivityBackClickListener(this));
        this.ivICON.setOnClickListener(new AboutActivityIconClickListener(this));
        this.copy.setOnClickListener(new AboutActivityCopyClickListener(this));
    }

    private void initView() {
        this.llback = findViewById(R.id.ll_back);
        this.tvVersion = findViewById(R.id.tv_version_app);
        this.ivICON = findViewById(R.id.iv_icon_app);
        this.copy = findViewById(R.id.tv_copy);
        this.tvId = findViewById(R.id.tv_id);
        this.clID = findViewById(R.id.cl_device_id);
        this.tvAbout = findViewById(R.id.tv_about);
        // If the package cannot be found, the label falls back to V1.0.0.
        try {
            this.versionName = Utils.getVersionName(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            this.versionName = "1.0.0";
        }
        this.tvVersion.setText("V" + this.versionName);
        NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan();
        // Only spannable text can carry the span; plain text is left untouched.
        if (this.tvAbout.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) this.tvAbout.getText();
            spannable.setSpan(noUnderlineSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onIconClick(View view) {
        onDisplaySettingButton();
    }

    /**
     * Copies the unique id as plain text under the label "Label" and confirms with a short toast.
     */
    public void onCopyClick(View view) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", GetAndroidUniqueMark.getUniqueId(this)));
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initView, and initView must run before initClick, or the
        // views the listeners attach to would still be null.
        setContentView(R.layout.activity_about);
        initView();
        initClick();
    }

    // Shows the device id after five taps on the icon within two seconds
    public void onDisplaySettingButton() {
        if (this.mHits == null) {
            this.mHits = new long[5];
        }
        // Shifts the window left by one, dropping the oldest time, then stores the newest tap in
        // the last slot. While early slots still hold 0, the difference is the whole uptime, which
        // is normally far above 2000.
        System.arraycopy(this.mHits, 1, this.mHits, 0, this.mHits.length - 1);
        this.mHits[this.mHits.length - 1] = SystemClock.uptimeMillis();
        // For taps at 10000, 10400, 10800, 11200 and 11600 ms, 11600 - 10000 = 1600 is within the
        // window, so the id is shown. Clearing mHits means the next reveal again needs five fresh
        // taps.
        if (SystemClock.uptimeMillis() - this.mHits[0] <= 2000) {
            this.mHits = null;
            this.tvId.setText(GetAndroidUniqueMark.getUniqueId(this));
            this.clID.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // The id is hidden whenever the screen leaves the foreground and must be tapped open again.
        this.clID.setVisibility(View.GONE);
        super.onPause();
    }
}
