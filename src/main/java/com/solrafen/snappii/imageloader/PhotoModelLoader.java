/*
 * Lets Glide load a Photo by turning it into a URL string and handing that string to the
 * String-to-InputStream loader it was built with. The primary URL is the photo's thumbnail when
 * that is not blank, otherwise its full URL. When a photo has both a thumbnail and a non-blank
 * full URL, the two string loads are joined in a PhotoFetcher that tries the thumbnail first and
 * falls back to the full URL. The primary URL is cached per photo and size in a ModelCache owned
 * by the Factory and shared by every loader that Factory builds.
 */
package com.solrafen.snappii.imageloader;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PhotoModelLoader implements ModelLoader<Photo, InputStream> {
    private final ModelLoader<String, InputStream> concreteLoader;
    private final ModelCache<Photo, String> modelCache;

    private PhotoModelLoader(ModelLoader<String, InputStream> concreteLoader, ModelCache<Photo, String> modelCache) {
        this.concreteLoader = concreteLoader;
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(Photo model, int width, int height, Options options) {
        String url = null;
        if (modelCache != null) {
            url = modelCache.get(model, width, height);
        }
        // On a cache miss the URL is derived and stored under this model, width and height, so
        // later requests at the same size skip getUrl.
        if (url == null) {
            url = getUrl(model);
            if (TextUtils.isEmpty(url)) {
                // A null or empty primary URL yields no load data, which tells Glide this loader
                // cannot supply this photo.
                return null;
            }
            if (modelCache != null) {
                modelCache.put(model, width, height, url);
            }
        }
        // The fallback URL is not cached; it is derived on every call.
        final String alternateUrl = getAlternateUrl(model);
        LoadData<InputStream> loadData = concreteLoader.buildLoadData(url, width, height, options);
        // If the primary load data is null, the fallback is dropped as well and null is returned.
        if (loadData != null && alternateUrl != null) {
            LoadData<InputStream> alternateLoadData = concreteLoader.buildLoadData(alternateUrl, width, height, options);
            if (alternateLoadData != null) {
                List<DataFetcher<InputStream>> fetchers = new ArrayList<>(2);
                fetchers.add(loadData.fetcher);
                fetchers.add(alternateLoadData.fetcher);
                // Example: thumbnail "t" and url "u" give fetchers [t, u]; the result keeps the
                // thumbnail's source key and lists a GlideUrl for "u" as its alternate key.
                return new LoadData<>(loadData.sourceKey, getAlternateKeys(alternateUrl), new PhotoFetcher(fetchers));
            }
        }
        return loadData;
    }

    private String getUrl(Photo model) {
        String thumbnailUrl = model.getThumbnail();
        if (StringUtils.isNotBlank(thumbnailUrl)) {
            return thumbnailUrl;
        }
        return model.getUrl();
    }

    /**
     * Returns the full URL only when a thumbnail is present, because without one getUrl already
     * picked the full URL and a fallback would repeat it.
     */
    private String getAlternateUrl(Photo model) {
        String thumbnailUrl = model.getThumbnail();
        if (StringUtils.isBlank(thumbnailUrl)) {
            return null;
        }
        String url = model.getUrl();
        if (StringUtils.isNotBlank(url)) {
            return url;
        }
        return null;
    }

    private static List<Key> getAlternateKeys(String url) {
        return Lists.<Key>newArrayList(new GlideUrl(url));
    }

    @Override
    public boolean handles(Photo model) {
        return true;
    }

    /**
     * Runs its fetchers one at a time and registers itself as the callback of the current one. A
     * non-null result is passed on, while null data or a failure moves to the next fetcher; after
     * the last one, all collected exceptions are reported together.
     */
    static class PhotoFetcher implements DataFetcher<InputStream>, DataFetcher.DataCallback<InputStream> {
        private final List<DataFetcher<InputStream>> fetchers;

        private DataCallback<? super InputStream> callback;
        private int currentIndex;
        private List<Throwable> exceptions = new ArrayList<>();
        private Priority priority;
        private volatile boolean isCancelled;

        public PhotoFetcher(List<DataFetcher<InputStream>> fetchers) {
            this.fetchers = fetchers;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            this.priority = priority;
            this.callback = callback;
            fetchers.get(currentIndex).loadData(priority, this);
        }

        @Override
        public void cleanup() {
            if (exceptions != null) {
                exceptions.clear();
            }
            exceptions = null;
            for (DataFetcher<InputStream> df : fetchers) {
                df.cleanup();
            }
        }

        @Override
        public void cancel() {
            isCancelled = true;
            for (DataFetcher<InputStream> df : fetchers) {
                df.cancel();
            }
        }

        @Override
        public Class<InputStream> getDataClass() {
            // Type and source are reported from the first fetcher even when the data came from a
            // later one.
            return fetchers.get(0).getDataClass();
        }

        @Override
        public DataSource getDataSource() {
            return fetchers.get(0).getDataSource();
        }

        @Override
        public void onDataReady(InputStream data) {
            if (data != null) {
                callback.onDataReady(data);
                return;
            }
            startNextOrFail();
        }

        @Override
        public void onLoadFailed(Exception e) {
            exceptions.add(e);
            startNextOrFail();
        }

        private void startNextOrFail() {
            // After cancel no fallback is started and no result is reported.
            if (isCancelled) {
                return;
            }
            if (currentIndex < fetchers.size() - 1) {
                ++currentIndex;
                // Reuses the priority and outer callback saved by the first loadData call.
                loadData(priority, callback);
            } else {
                // A copy is passed so that cleanup clearing the list cannot empty the causes held
                // by the exception.
                callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList<>(exceptions)));
            }
        }
    }

    public static class Factory implements ModelLoaderFactory<Photo, InputStream> {
        /**
         * Holds at most 500 entries; there is one cache per factory, shared across the loaders it
         * builds.
         */
        private final ModelCache<Photo, String> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<Photo, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PhotoModelLoader(multiFactory.build(String.class, InputStream.class), modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing this factory has no resources to clean up.
        }
    }
}
