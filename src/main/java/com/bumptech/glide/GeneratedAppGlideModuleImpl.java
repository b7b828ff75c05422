package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solrafen.snappii.imageloader.SnappiiGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor writes for the app's @GlideModule, written by hand (the
 * processor is not run in this build): Glide finds it by name and hands it the app's module.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The app's module; every call below is handed to it, so options, components and manifest
     * parsing all come from one place.
     */
    private final SnappiiGlideModule appGlideModule = new SnappiiGlideModule();

    /**
     * Glide creates this class by reflection through a constructor taking a Context, so this
     * signature must stay even though the context is unused.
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
    public Set<Class<?>> getExcludedModuleClasses() {
        // No library module is excluded.
        return Collections.emptySet();
    }
}
