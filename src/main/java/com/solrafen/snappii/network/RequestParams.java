package com.solrafen.snappii.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a processor request, kept in insertion order; the server picks the operation from
 * "cmd".
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps the query in the order the keys were added. Adding a key again replaces
     * its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestParams command(String command) {
        return add("cmd", command);
    }

    public RequestParams add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public Object get(String key) {
        return params.get(key);
    }

    /**
     * Returns the backing map itself, so the caller's changes show up in this object and in
     * toString.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * URL query form, k1=v1&k2=v2, with keys and values URL-encoded; null values are left out.
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The separator is written only before each kept entry after the first one, so
                // skipped null entries never leave a leading or doubled &. For example, {cmd=x,
                // a=null, b=1} gives cmd=x&b=1.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected. It is
            // rethrown unchecked so toString needs no throws clause.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
