package com.solrafen.snappii.network.commands;

import java.util.Map;

/**
 * A typed server call: posted form-encoded to its endpoint, its answer read as T.
 */
public interface ApiRequest<T> {

    String getApiEndpoint();

    Map<String, Object> getParams();

    /**
     * The type the answer is read as; a String answer is passed on as raw text.
     */
    Class<T> getResponseType();
}
