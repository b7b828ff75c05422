package com.solrafen.snappii.database;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named parameter a select passes on to the data source on the server (a web service's query
 * parameter, for example).
 */
public class ServerRequestParam implements Serializable {
    /**
     * Name and value may each be null; equals and hashCode treat two nulls as equal.
     */
    private final String name;
    private final String value;

    public ServerRequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Two selects that pass the same parameters in the same order compare equal through
     * SelectDataQuery.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerRequestParam)) return false;
        ServerRequestParam that = (ServerRequestParam) o;
        return Objects.equals(name, that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
