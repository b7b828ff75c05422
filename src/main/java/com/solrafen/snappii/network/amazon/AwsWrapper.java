/*
 * Builds file URLs under the app's configured storage URL and PUTs files to them over the shared
 * OkHttp client. init creates the single instance and get returns it, so init must run before get,
 * which otherwise returns null. Each upload first takes a token from the identity provider's
 * refresh and sends it with the identity id as headers. The body is then streamed from disk while
 * a listener is told the running byte count.
 */
package com.solrafen.snappii.network.amazon;

import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.interfaces.UploadProgressListener;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.network.exceptions.NetworkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Puts files into the app's storage (the storage URL of the app's definition), as the device's
 * storage identity: the identity id and token go with each upload.
 */
public class AwsWrapper {

    /**
     * Set only by init, with no synchronization. A second init replaces the instance that earlier
     * get calls returned.
     */
    private static AwsWrapper instance;

    private final AmazonConfigurationProvider configurationProvider;
    private final SnappiiCognitoIdentityProvider identityProvider;
    /**
     * Shares the app-wide client, so uploads reuse its connection pool.
     */
    private final OkHttpClient client = HttpClientFactory.createHttpClient();

    private AwsWrapper(AmazonConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
        this.identityProvider = new SnappiiCognitoIdentityProvider(configurationProvider);
    }

    public static void init(AmazonConfigurationProvider configurationProvider) {
        instance = new AwsWrapper(configurationProvider);
    }

    public static AwsWrapper get() {
        return instance;
    }

    /**
     * (storage URL)/(resource id)/(owner id, when there is one)/(content folder)/(subfolder)/(file name)
     */
    public URL getResourceUrl(int resourceId, String ownerId, ContentType contentType, String subfolder, String fileName) throws NetworkException {
        AmazonConfiguration configuration = configurationProvider.getConfiguration();
        // A null configuration means the app's definition has no amazonSettings block, so no URL
        // can be built.
        if (configuration == null) {
            throw new NetworkException("The app has no file storage", null);
        }
        StringBuilder url = new StringBuilder(configuration.getStorageUrl()).append('/').append(resourceId);
        // The owner segment is skipped both for null and for the text "null", which is what
        // String.valueOf gives for a null object.
        if (ownerId != null && !"null".equals(ownerId)) {
            url.append('/').append(ownerId);
        }
        // Parts are appended as is, with no URL encoding, and a null subfolder or file name
        // becomes the text null. For example, storage S, resource 7, no owner, folder images,
        // subfolder a and file x.png give S/7/images/a/x.png.
        url.append('/').append(contentType.getFolder()).append('/').append(subfolder).append('/').append(fileName);
        try {
            return new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new NetworkException("Bad storage URL " + url, e);
        }
    }

    /**
     * PUTs the file at the URL; returns where it can be read.
     */
    public URL uploadFile(URL url, File file, UploadProgressListener listener) throws NetworkException {
        String token = identityProvider.refresh();
        // Returns null for a name whose extension it does not know, hence the octet-stream
        // fallback.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Request request = new Request.Builder()
                .url(url)
                .put(new FileBody(file, MediaType.parse(type != null ? type : "application/octet-stream"), listener))
                .header("X-Identity-Id", String.valueOf(identityProvider.getIdentityId()))
                .header("X-Identity-Token", token)
                .build();
        // Try-with-resources closes the response so its connection goes back to the pool.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new NetworkException("Upload failed: HTTP " + response.code(), null);
            }
            // Returns the same URL it PUT to.
            return url;
        } catch (IOException e) {
            throw new NetworkException("Upload failed", e);
        }
    }

    /**
     * The file's bytes, telling the listener as they go.
     */
    private static class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final UploadProgressListener listener;

        FileBody(File file, MediaType type, UploadProgressListener listener) {
            this.file = file;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] buffer = new byte[8192];
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                // Stops at end of file, where read returns -1. Each chunk is at most 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    // The listener is optional.
                    if (listener != null) {
                        // The total is read from the file again on each chunk, so it matches
                        // contentLength only while the file is unchanged.
                        listener.onProgress(sent, file.length());
                    }
                }
            }
        }
    }
}
