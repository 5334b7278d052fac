/*
 * Glide takes its options and component registrations from AppGlideModuleImpl and, through the
 * same module, decides whether manifest modules are also read. No module class is excluded, and
 * RequestManagers are created through GlideRequests' constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.zentetro.nettools.utils.AppGlideModuleImpl;
import com.zentetro.nettools.utils.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name at start-up (the annotation processor normally writes it).
 * It applies the app's module and makes every RequestManager a GlideRequests.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppGlideModuleImpl appGlideModule = new AppGlideModuleImpl();

    /**
     * The context argument is unused; the app module is built by the field initializer instead.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no module class is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's parameters, so each RequestManager Glide
        // builds is created with the factory's arguments.
        return GlideRequests::new;
    }
}
