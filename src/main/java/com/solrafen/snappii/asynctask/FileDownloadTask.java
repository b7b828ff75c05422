package com.solrafen.snappii.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.solrafen.snappii.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Downloads the file at a URL into a destination file; a cached download whose file is already
 * there isn't fetched again. The result is the file, or null when the download failed.
 */
public class FileDownloadTask extends AsyncTask<Void, Void, File> {
    protected final Context context;
    private final String url;
    private final boolean cached;
    private File dst;

    public FileDownloadTask(Context context, String url, boolean cached) {
        this.context = context;
        this.url = url;
        this.cached = cached;
    }

    public void setDst(File dst) {
        this.dst = dst;
    }

    @Override
    protected File doInBackground(Void... voids) {
        if (cached && dst.exists()) {
            return dst;
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Timber.e("Download of %s failed: %d", url, response.code());
                return null;
            }
            FileUtils.writeStreamToFile(response.body().byteStream(), dst);
            return dst;
        } catch (IOException | IllegalArgumentException e) {
            Timber.e(e);
            return null;
        }
    }
}
