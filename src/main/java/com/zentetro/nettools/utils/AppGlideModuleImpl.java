package com.zentetro.nettools.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. com.bumptech.glide.GeneratedAppGlideModuleImpl wraps it and makes
 * Glide build GlideRequests.
 */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
}
