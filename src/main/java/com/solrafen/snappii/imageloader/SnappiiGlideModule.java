package com.solrafen.snappii.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide setup: photos load their thumbnail first, and http images that ship in the
 * assets are read from there.
 */
@GlideModule
public final class SnappiiGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts these loaders ahead of Glide's own, so Photo models and every String model
        // reach them before the default URL loaders.
        registry.prepend(Photo.class, InputStream.class, new PhotoModelLoader.Factory());
        registry.prepend(String.class, InputStream.class, new CustomUrlModelLoader.Factory(context.getAssets()));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // No modules are read from the manifest, so this class alone configures Glide.
        return false;
    }
}
