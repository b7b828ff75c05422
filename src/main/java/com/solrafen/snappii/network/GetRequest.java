/*
 * Performs an HTTP GET on a background thread and hands the body text to a handler on the main
 * thread. doInBackground appends the parameters to the URI, runs the call synchronously and
 * records any failure in a field. onPostExecute then calls onSuccess with the body, or onError
 * with the recorded exception. The exception field is written during the background step and read
 * afterwards, which ties each instance to a single execution.
 */
package com.solrafen.snappii.network;

import android.os.AsyncTask;

import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.exceptions.NetworkException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Simple asynchronous "GetRequest".
 * Get the URL and return the result  asynchronous.
 */
class GetRequest extends AsyncTask<Void, Void, String> {
    private final AsyncHandler<String> handler;
    private final String uri;
    private final RequestParams params;
    private final OkHttpClient client;
    /**
     * Set only by doInBackground when the call fails; it stays null after a successful call.
     */
    private Exception exception;

    public GetRequest(OkHttpClient client, String uri, RequestParams params, AsyncHandler<String> handler)
    {
        this.handler = handler;
        this.client = client;
        this.uri = uri;
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = null;

        String getUrl = uri;

        // append the parameters (if any)
        if (params != null)
        {
            String extra = params.toString();
            getUrl = uri + (uri.indexOf('?') != -1 ? '&' : '?') + extra;
        }

        Request request = new Request.Builder()
                .url(getUrl).build();

        Timber.d("GET: "+getUrl);
        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            ResponseBody responseBody = response.body();
            // Any failure here, including a missing body or an error status, leaves the result
            // null and records the exception for the main thread.
            if (!response.isSuccessful()) {
                // The body is closed before the error is raised so the connection is released even
                // though its content is never read.
                responseBody.close();
                throw new NetworkException("HTTP " + response.code(), null);
            }
            result = responseBody.string();
            responseBody.close();
        } catch (Exception e) {
            Timber.e(e);
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A successful response with an empty body still yields a non-null empty string and goes
        // to onSuccess. When there is no handler, the result is dropped without notice.
        if (result != null && handler != null) {
            handler.onSuccess(result);
        } else if (exception != null && handler != null) {
            handler.onError(exception);
        }
    }
}
