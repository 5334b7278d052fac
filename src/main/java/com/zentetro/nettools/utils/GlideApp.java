/*
 * Static entry point that forwards each call unchanged to the matching Glide static method, so the
 * rest of the app loads images through one class. The with overloads cast the request manager
 * Glide returns to GlideRequests. That cast throws ClassCastException unless Glide is set up to
 * return GlideRequests instances.
 */
package com.zentetro.nettools.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideApp {
    /**
     * Private, so the class is used only through its static methods.
     */
    private GlideApp() {}

    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static void init(Context context, GlideBuilder builder) {
        Glide.init(context, builder);
    }

    /**
     * Forwards the deprecated Glide.init(Glide) overload; the GlideBuilder overload above is the
     * non-deprecated path.
     */
    @Deprecated
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    /**
     * Forwards to Glide.tearDown, which releases the current Glide singleton.
     */
    public static void tearDown() {
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
