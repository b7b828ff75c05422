/*
 * Converts between the app's API request objects and OkHttp. toRequest turns a request's
 * parameters into a form-encoded POST that carries an X-Request-Id header, and logs the endpoint
 * and body under that id. toResponse reads the response's character stream into the request's
 * declared response class with Gson. handleAPIError turns an error body and its status into an
 * exception. All JSON work goes through the one Gson instance passed to the constructor.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solrafen.snappii.network.commands.ApiRequest;
import com.solrafen.snappii.network.exceptions.ErrorResponseParsingException;
import com.solrafen.snappii.network.exceptions.ParseResponseException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import timber.log.Timber;

class ApiConverter {

    private final Gson gson;

    ApiConverter(Gson gson) {
        this.gson = gson;
    }

    Request toRequest(ApiRequest apiRequest, String requestId) {
        String apiEndpoint = apiRequest.getApiEndpoint();
        RequestBody requestBody = makeSimpleRequestBody(apiRequest.getParams());

        // Logging happens before the request is built, so every request is logged with its id even
        // if the call later fails.
        requestToLog(apiEndpoint, requestBody, requestId);

        return new Request.Builder()
                .post(requestBody)
                .addHeader("X-Request-Id", requestId)
                .url(apiEndpoint)
                .build();
    }

    <T> T toResponse(ResponseBody responseBody, ApiRequest<T> apiRequest, String requestId) throws ParseResponseException {
        Class<T> responseType = apiRequest.getResponseType();
        try {
            return fromJson(responseBody.charStream(), responseType);
        } catch (Exception e) {
            // Any read or mapping failure is rethrown as a parse exception that names the expected
            // response class, keeping the original error as the cause.
            throw new ParseResponseException(responseType.getName(), e.getMessage(), e);
        }
    }

    /**
     * Returns the exception instead of throwing it. When the error body itself cannot be turned
     * into an API exception, the raw body and status are kept in a parsing exception instead.
     */
    Exception handleAPIError(String errorResponse, int status) {
        try {
            return SnappiiApiExceptionHelper.fromResponse(errorResponse, status);
        } catch (Exception e) {
            return new ErrorResponseParsingException(errorResponse, e, status);
        }
    }

    private void requestToLog(String apiEndpoint, RequestBody requestBody, String requestId) {
        Buffer buffer = new Buffer();
        try {
            // The form body is serialized into an in-memory buffer only to get its encoded text
            // for the log line.
            requestBody.writeTo(buffer);
            String body = buffer.readUtf8();
            Timber.i("-> " + requestId + "; apiEndpoint: " + apiEndpoint + "; body: " + body);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    private <T> T fromJson(Reader reader, Class<T> responseType) throws IOException {
        // A missing reader yields null instead of an error.
        if (reader == null)
            return null;

        TypeAdapter<T> typeAdapter = gson.getAdapter(TypeToken.get(responseType));
        try (JsonReader jsonReader = gson.newJsonReader(reader)) {
            return typeAdapter.read(jsonReader);
        }
    }

    private RequestBody makeSimpleRequestBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
            // Strings are sent as they are and any other value as its Gson JSON text. For example,
            // "abc" stays abc, the number 5 becomes 5, and a list of 1 and 2 becomes [1,2].
            builder.add(paramEntry.getKey(), toJson(paramEntry.getValue()));
        }
        return builder.build();
    }

    private String toJson(Object object) {
        if (object instanceof String)
            return (String) object;

        return gson.toJson(object);
    }

}
