/*
 * Checks PhotoModelLoader.PhotoFetcher, which tries its fetchers in list order, the thumbnail
 * first and then the full picture. The nested Fetch counts its starts and keeps the callback, so
 * the test can fail the thumbnail by hand after cancelling and see whether the fallback runs.
 */
package com.solrafen.snappii.imageloader;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The photo's fetches: the thumbnail first, then the full picture. */
public class PhotoModelLoaderTest {

    /** A fetch that waits for the test to answer. */
    private static class Fetch implements DataFetcher<InputStream> {
        /**
         * Number of loadData calls; zero on the full fetch means the fallback never started.
         */
        int loads;
        DataCallback<? super InputStream> callback;

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            loads++;
            // Kept so the test can end this load later from outside.
            this.callback = callback;
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    @Test
    public void aCancelledLoadStartsNoFallbackAndReportsNothing() {
        Fetch thumbnail = new Fetch();
        Fetch full = new Fetch();
        List<Object> reported = new ArrayList<>();
        PhotoModelLoader.PhotoFetcher fetcher = new PhotoModelLoader.PhotoFetcher(Arrays.asList(thumbnail, full));
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                reported.add(data);
            }

            @Override
            public void onLoadFailed(Exception e) {
                reported.add(e);
            }
        });

        // Cancels before the thumbnail answers. The failure that follows must neither start the
        // full fetch nor reach the outer callback, so reported stays empty.
        fetcher.cancel();
        thumbnail.callback.onLoadFailed(new IOException("cancelled"));

        assertEquals(0, full.loads);
        assertEquals(0, reported.size());
    }
}
