/*
 * Gathers helpers the app calls from its screens and services: reading network and telephony
 * state, turning Base64 text and images back and forth, opening the store page and building a
 * notification. Every method but getMyActivityNotification is static and keeps no state. That one
 * needs an instance, which getInstance hands out as one shared object. A bitmap shrunk by
 * getBitmapFormUri can be passed straight to bitmapToBase64.
 */
package com.zentetro.nettools.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.zentetro.nettools.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Utils {
    /**
     * Created eagerly when the class loads; it only serves callers of the one instance method.
     */
    private static final Utils INSTANCE = new Utils();

    public static Utils getInstance() {
        return INSTANCE;
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; a missing ConnectivityManager
        // is treated the same way, as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Country code of the SIM, else of the network, else of the default locale; never null.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // TextUtils.isEmpty catches both null and "", so a device without a SIM falls through
            // to the network value. The telephony values are lowercase ISO codes, while the locale
            // value is uppercase and may itself be empty.
            if (!TextUtils.isEmpty(tm.getSimCountryIso())) return tm.getSimCountryIso();
            if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) return tm.getNetworkCountryIso();
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * The API sends the VPN config as Base64 of its UTF-8 text. "NULL" (no config stored) or input
     * that is not Base64 gives null.
     */
    public static String decodeSource(String source) {
        if (source == null || "NULL".equals(source)) return null;
        try {
            // Base64.DEFAULT accepts line breaks in the input. Malformed Base64 throws
            // IllegalArgumentException, which is caught below. Example: "aGk=" decodes to "hi".
            // Bytes that are not valid UTF-8 are replaced, not rejected.
            return new String(Base64.decode(source, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Opens the store page of this app, falling back to the web page when no store app is there.
     */
    public static void rateNow(Context context) {
        String id = context.getPackageName();
        try {
            // The market: scheme is handled only by a store app. FLAG_ACTIVITY_NEW_TASK lets a
            // non-Activity context start the screen.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // The catch does not guard this call, so an ActivityNotFoundException here goes to the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Example: 1572864 gives "1.50 MB".
     */
    public static String byteToMB(long bytes) {
        // Float division, with Locale.US so the decimal mark is always a dot. Example: 500 gives
        // "0.00 MB".
        return String.format(Locale.US, "%.2f MB", bytes / 1024f / 1024f);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Decodes the picked image, halving its size until the longer side is at most 1024 px.
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Trace for 3000x2000: 3000 > 1024 gives sample 2, 1500 > 1024 gives 4, 750 stops, so the
        // result is 750x500. If the bounds could not be read, outWidth is -1 and sample stays 1.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024) sample *= 2;
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // The stream is opened a second time because the first one was consumed. decodeStream
        // gives null when the data is not an image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any alpha channel. NO_WRAP yields one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Notification on App.CHANNEL_ID; tapping it opens the launcher activity.
     */
    public Notification getMyActivityNotification(Context context, String title, String text) {
        // Matches the launcher's own start intent; setPackage keeps it to this app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates one
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and later, the channel must be created before the notification is posted,
        // or it is not shown.
        return new NotificationCompat.Builder(context, App.CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .build();
    }
}
