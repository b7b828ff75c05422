package com.solrafen.snappii.imageloader;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.solrafen.snappii.utils.Md5;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomUrlModelLoader implements ModelLoader<String, InputStream> {

    private static final String TAG = CustomUrlModelLoader.class.getSimpleName();

    static final class AssetImageProvider {
        private final AssetManager assetManager;
        private Map<String, String> assetImageNames;

        AssetImageProvider(AssetManager assetManager) {
            this.assetManager = assetManager;
        }

        /**
         * The asset listing is read on the first lookup and kept for later ones.
         */
        String getFileNameInAsset(String md5) {
            if (assetImageNames == null) {
                assetImageNames = load();
            }
            return assetImageNames.get(md5);
        }

        private Map<String, String> load() {
            return getAssetFileNames(assetManager, "ContentImages");
        }

        private Map<String, String> getAssetFileNames(AssetManager assets, String dirName) {
            // Starts empty, so a failed listing leaves an empty map and no URL is handled.
            String[] files = new String[0];
            try {
                files = assets.list(dirName);
            } catch (IOException e) {
                Log.d(TAG, e.getMessage(), e);
            }
            Map<String, String> fileNames = new HashMap<>();
            for (String file : files) {
                String name = file;
                // The base name drops only the text after the last dot: "ABC.thumb.png" gives
                // "ABC.thumb". A name with no dot, or starting with a dot like ".png", is kept
                // whole.
                int separator = name.indexOf(".");
                if (separator > 0) {
                    name = name.substring(0, name.lastIndexOf("."));
                }
                fileNames.put(name, file);
            }
            return fileNames;
        }
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        /**
         * Synchronized map shared by every loader this factory builds, mapping a URL to its asset
         * file name.
         */
        private final Map<String, String> modelCache = Collections.synchronizedMap(new HashMap<String, String>());
        private final AssetImageProvider assetImageProvider;

        Factory(AssetManager assetManager) {
            this.assetImageProvider = new AssetImageProvider(assetManager);
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CustomUrlModelLoader(multiFactory.build(Uri.class, InputStream.class),
                    modelCache, assetImageProvider);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    private final ModelLoader<Uri, InputStream> uriLoader;
    private final Map<String, String> modelCache;
    private final AssetImageProvider assetImageProvider;

    CustomUrlModelLoader(ModelLoader<Uri, InputStream> uriLoader, Map<String, String> modelCache, AssetImageProvider assetImageProvider) {
        this.uriLoader = uriLoader;
        this.modelCache = modelCache;
        this.assetImageProvider = assetImageProvider;
    }

    @Override
    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        Uri uri = toUri(model);
        return uri == null ? null : uriLoader.buildLoadData(uri, width, height, options);
    }

    @Override
    public boolean handles(String model) {
        // Non-http models are rejected before any hashing, and a URL already cached is accepted
        // without hashing again.
        return model.startsWith("http") && isSnappiiAssetUri(model);
    }

    private Uri toUri(String model) {
        String assetPath = modelCache.get(model);
        // The cached file name is placed under the same ContentImages folder that
        // AssetImageProvider lists.
        return assetPath == null ? null : Uri.parse("file:///android_asset/ContentImages/" + assetPath);
    }

    private boolean isSnappiiAssetUri(String model) {
        boolean inCache = modelCache.containsKey(model);
        if (!inCache) {
            String md5 = Md5.md5(model).toUpperCase();
            String assetPath = assetImageProvider.getFileNameInAsset(md5);
            if (assetPath != null) {
                modelCache.put(model, assetPath);
                inCache = true;
            }
        }
        return inCache;
    }
}
