package com.solrafen.snappii.network.commands;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the command builders: build() creates the command and puts in "cmd" and, when the
 * builder has one, "appState", and the parameters given with param(); subclasses then add their
 * own parameters.
 */
public abstract class RequestBuilder<C extends BaseApiRequest<?>> {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public C build() {
        C command = createNewCommand();
        Map<String, Object> params = command.getParams();
        // "cmd" is put first, so it heads the form body.
        params.put("cmd", command.getCommand());
        // Put before the param() values.
        addNotNullParam("appState", getAppState(), params);
        // A param() with key "cmd" or "appState" replaces the value put above. A LinkedHashMap
        // keeps a key's first position when it is put again, so such a key stays where it was.
        for (Map.Entry<String, Object> value : values.entrySet()) {
            addNotNullParam(value.getKey(), value.getValue(), params);
        }
        return command;
    }

    /**
     * A parameter of the command, sent when it is not null.
     */
    public RequestBuilder<C> param(String key, Object value) {
        // A later call with the same key replaces the earlier value, and a null value makes
        // build() leave that key out.
        values.put(key, value);
        return this;
    }

    protected abstract C createNewCommand();

    /**
     * The app state to send, or null to send none.
     */
    protected abstract String getAppState();

    protected void addNotNullParam(String key, Object value, Map<String, Object> params) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Fails with IllegalArgumentException naming the missing field.
     */
    protected void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must be set");
        }
    }
}
