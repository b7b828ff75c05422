/*
 * Wraps Gson's next adapter for each non-String type. A STRING token is taken off the stream
 * first: an empty one becomes null, and a non-empty one goes to the wrapped adapter as a JSON
 * tree. Every other token goes straight to the wrapped adapter.
 */
package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an empty string as null for every type but String: the server sends "" for a missing
 * object, list or number.
 */
public class EmptyAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() == String.class) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapped adapter is the one Gson would use
        // without it and the lookup does not loop back here.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.STRING) {
                    String text = in.nextString();
                    if (text.isEmpty()) {
                        return null;
                    }
                    return delegate.fromJsonTree(new JsonPrimitive(text));
                }
                return delegate.read(in);
            }
        };
    }
}
