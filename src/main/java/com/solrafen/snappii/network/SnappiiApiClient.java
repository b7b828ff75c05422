/*
 * Sends ApiRequest objects over HTTP through one shared OkHttp client and turns replies into typed
 * results or exceptions. execute wraps executeSync in a Single. executeSync tags each call with a
 * random id, has ApiConverter build the OkHttp request, runs it blocking, then parseResponse
 * separates success from error by status code. The client and the Gson-backed converter are built
 * once in the private constructor and reused by every call.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrafen.snappii.json.factories.ArrayListAdapterFactory;
import com.solrafen.snappii.json.factories.EmptyAdapterFactory;
import com.solrafen.snappii.json.factories.SnappiiApiAdapterFactory;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import io.reactivex.Single;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * HTTP client to execute ApiRequest
 */
public class SnappiiApiClient {

    /**
     * Created lazily by getInstance; the second null check inside the lock stops two threads that
     * both saw null from each building a client.
     */
    private static SnappiiApiClient instance;

    public static SnappiiApiClient getInstance() {
        if (instance == null) {
            synchronized (SnappiiApiClient.class) {
                if (instance == null) {
                    instance = new SnappiiApiClient();
                }
            }
        }
        return instance;
    }

    private final OkHttpClient okHttpClient;
    private final ApiConverter apiConverter;

    private SnappiiApiClient() {

        // Starts from the factory's client and raises only the connect, read and write timeouts,
        // to 90 seconds each.
        okHttpClient = HttpClientFactory
                .createHttpClient()
                .newBuilder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // serializeNulls keeps null fields in serialized JSON instead of dropping them. Gson tries
        // factories registered later before earlier ones, so reordering these three can change
        // which adapter handles a type.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapterFactory(new ArrayListAdapterFactory())
                .registerTypeAdapterFactory(new SnappiiApiAdapterFactory())
                .registerTypeAdapterFactory(new EmptyAdapterFactory())
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z")
                .create();

        apiConverter = new ApiConverter(gson);
    }

    public <T> Single<T> execute(ApiRequest<T> request) {
        // defer builds a fresh Single per subscriber, so each subscription sends its own request,
        // running blocking on the subscribing thread.
        return Single.defer(() ->
                Single.<T>create(emitter -> {
                    try {
                        T response = executeSync(request);
                        // Skipping emission after disposal matters because RxJava 2 would route a
                        // late onError to the global error handler.
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(response);
                        }
                    } catch (Exception ex) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(ex);
                        }
                    }})
                );
    }

    public <T> T executeSync(ApiRequest<T> request) throws SnappiiClientException {
        // A new random id per call links the outgoing request to its error log lines.
        String requestId = UUID.randomUUID().toString();
        Call call = createNewCall(request, requestId);
        try {
            // SnappiiClientException passes through unchanged, transport IOException becomes
            // NetworkException, and anything else is wrapped in SnappiiClientException, each
            // logged first.
            return parseResponse(request, call.execute(), requestId);
        } catch (SnappiiClientException ex) {
            Timber.e(ex, "<- " + requestId + "; execute error");
            throw ex;
        } catch (IOException ex) {
            Timber.e(ex, "<- " + requestId + "; execute error");
            throw new NetworkException("Network exception", ex);
        } catch (Exception ex) {
            Timber.e(ex, "<- " + requestId + "; execute error");
            throw new SnappiiClientException(ex);
        }
    }

    private <T> T parseResponse(ApiRequest<T> request, Response response, String requestId) throws Exception {
        // The body is closed when this block exits on either path. Only 200 counts as success, so
        // 201 or 204 also take the error branch.
        try(ResponseBody body = response.body()) {
            final int status = response.code();
            if (status != 200) {
                final String responseStr;
                if (body != null) {
                    responseStr = body.string();
                } else {
                    responseStr = null;
                }
                throw apiConverter.handleAPIError(responseStr, status);
            } else {
                return apiConverter.toResponse(body, request, requestId);
            }
        }
    }

    private Call createNewCall(ApiRequest request, String requestId) {
        Request okRequest = apiConverter.toRequest(request, requestId);
        return okHttpClient.newCall(okRequest);
    }
}
