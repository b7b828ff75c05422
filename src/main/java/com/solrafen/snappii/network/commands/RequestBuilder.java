package com.solrafen.snappii.network.commands;

import java.util.Map;

/**
 * Base of the command builders: build() creates the command and puts in "cmd" and, when the
 * builder has one, "appState"; subclasses then add their own parameters.
 */
public abstract class RequestBuilder<C extends BaseApiRequest<?>> {

    public C build() {
        C command = createNewCommand();
        Map<String, Object> params = command.getParams();
        params.put("cmd", command.getCommand());
        addNotNullParam("appState", getAppState(), params);
        return command;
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

    protected void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must be set");
        }
    }
}
