package com.solrafen.snappii.network.commands;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the endpoint and the parameters; subclasses name the server command and the answer type.
 */
public abstract class BaseApiRequest<T> implements ApiRequest<T> {

    private final Map<String, Object> params = new LinkedHashMap<>();
    private String apiEndpoint;

    public abstract String getCommand();

    @Override
    public String getApiEndpoint() {
        // Null unless setApiEndpoint() was called.
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    @Override
    public Map<String, Object> getParams() {
        // The live map that the builders fill in, not a copy.
        return params;
    }
}
