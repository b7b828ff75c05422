/*
 * Sends a blocking HTTP POST and folds every outcome into a SyncCallResult. execute builds a form
 * or multipart body from the parameters, runs the call on the calling thread, and stores either
 * the response text or an error code, message and exception. Plain values go into a URL-encoded
 * form. When any value is a File or InputStream, the multipart body built in the same pass is sent
 * instead, and it already holds the plain values too. Error statuses are parsed into API
 * exceptions, with a parsing exception as the fallback when the error body can't be read.
 */
package com.solrafen.snappii.network;

import android.webkit.MimeTypeMap;

import com.solrafen.snappii.network.exceptions.ErrorResponseParsingException;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Simple synchronous "PostRequest".
 * The caller is responsible to handle the case(s) that would block the app if a "post" request is sent either from:
 *  - the main thread, or
 *  - other threads (e.i threads that may affect the responsiveness of the main thread when they are execute a time consuming request,
 *     or there is a synchronizing with the main thread.
 *
 * This class provides functionality of sending post request only.
 */

class PostRequest {

    /**
     * Used for stream parts and for files whose type cannot be found from their extension.
     */
    private static final MediaType BINARY_DATA_TYPE = MediaType.parse("application/octet-stream");

    private final String requestId;
    private final String uri;
    private final RequestParams params;
    private final OkHttpClient client;

    // Result of the last "execute" call; filled by the success path or by "processException".
    private SyncCallResult callResult = null;

    @Deprecated
    public PostRequest(OkHttpClient client, String requestId, String uri, RequestParams params) {
        this.requestId = requestId;
        this.client = client;
        this.uri = uri;
        this.params = params;
    }

    /**
     * Returns null when the name has no extension or the extension is not in the platform table.
     * For example, "photo.jpg" gives "image/jpeg".
     */
    static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * A file with an unknown or missing extension falls back to application/octet-stream.
     */
    private String getContentTypeFromFile(File file) {
        String mimeType = getMimeType(file.getName());
        if (StringUtils.isBlank(mimeType)) {
            mimeType = BINARY_DATA_TYPE.toString();
        }

        return mimeType;
    }


    // Do not call from the main thread, or if the effect could affect the main thread.
    protected SyncCallResult execute() {

        // Stream parameters are not read here; they are consumed only when OkHttp writes the body
        // during the call.
        RequestBody formBody = makeRequestBody();
        Request request = new Request.Builder()
                .post(formBody)
                .addHeader("X-Request-Id", requestId)
                .url(uri)
                .build();
        try {
            Response response = client.newCall(request).execute();
            int status = response.code();
            // try-with-resources closes the body on every path, including when processError runs.
            try (ResponseBody responseBody = response.body()) {
                // A response with no body gives a null body text, which a successful call then
                // stores as a null valid response.
                String body = (responseBody != null) ? responseBody.string() : null;
                if (!response.isSuccessful()) {
                    processError(status, body);
                } else {
                    callResult = new SyncCallResult();
                    callResult.validResponse = body;
                }
            }

        } catch (IOException ioe) {
            // I/O failures, such as no connection or a timeout, are recorded with the
            // unknown-error code and a fixed message.
            processException("Network exception", new NetworkException("Network exception", ioe));
        }
        catch (Exception e) {
            // Any other exception is recorded with the unknown-error code, using the exception's
            // own message.
            processException(e.getMessage(), new SnappiiClientException(e));
        }

        return callResult;
    }

    /**
     * On success, the code comes from the parsed API exception. If the body cannot be parsed, the
     * raw body becomes the message and the code stays unknown.
     */
    private void processError(int status, String errorResponse)
    {
        try {
            SnappiiApiException apiX = SnappiiApiExceptionHelper.fromResponse(errorResponse, status);
            processException(apiX.getSnappiiCode(), apiX.getMessage(), apiX);
        } catch (Exception e) {
            processException(errorResponse, new ErrorResponseParsingException(errorResponse, e, status));
        }
    }

    private void processException(String errorMessage, SnappiiClientException exception) {
        processException(SnappiiApiErrorCode.UNKNOWN_ERROR.apiCode, errorMessage, exception);
    }

    /**
     * Every call replaces callResult, so the stored result always reflects the last execute.
     */
    private void processException(int errorCode, String errorMessage, SnappiiClientException exception) {
        callResult = new SyncCallResult();
        callResult.errorCode = errorCode;
        callResult.errorMessage = errorMessage;
        callResult.exception = exception;
    }

    private RequestBody makeRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        boolean multipart = false;
        for (Map.Entry<String, Object> paramEntry : params.getParams().entrySet()) {
            String key = paramEntry.getKey();
            Object objectValue = paramEntry.getValue();
            // Entries with a blank key or a null value are skipped and only logged.
            if (StringUtils.isNotBlank(key) && objectValue != null) {
                if (objectValue instanceof File) {
                    final File file = (File) objectValue;
                    MediaType mt = MediaType.parse(getContentTypeFromFile(file));
                    multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(file, mt));
                    // Each file adds two parts under the same key: the file content with its name
                    // and type, and a text part whose value is the key. For example, key "photo"
                    // with a.png sends a file part and the text photo=photo.
                    multipartBuilder.addFormDataPart(key, key);
                    multipart = true;
                } else if (objectValue instanceof InputStream) {
                    // Stream parts use the key as their file name and are always typed
                    // application/octet-stream.
                    multipartBuilder.addFormDataPart(key, key, new InputStreamRequestBody((InputStream) objectValue));
                    multipart = true;
                } else {
                    // Plain values go into both builders, so whichever body is chosen at the end
                    // carries all of them.
                    multipartBuilder.addFormDataPart(key, objectValue.toString());
                    builder.add(key, objectValue.toString());
                }
            } else {
                Timber.e("NULL in key name: " + params.toString());
            }
        }

        return multipart ? multipartBuilder.build() : builder.build();
    }

    /**
     * Streams the wrapped InputStream into the request. The length is not declared, and the stream
     * is not closed here. Because the copy consumes the stream, a second write would send no data.
     */
    private static class InputStreamRequestBody extends RequestBody {
        private InputStream inputStream;

        public InputStreamRequestBody(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public MediaType contentType() {
            return BINARY_DATA_TYPE;
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            OutputStream outputStream = bufferedSink.outputStream();
            IOUtils.copy(inputStream, outputStream);
        }
    }
}
