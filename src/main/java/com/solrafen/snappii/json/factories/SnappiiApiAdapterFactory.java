/*
 * Gives Gson a BooleanAdapter for the boxed and the primitive boolean type and declines every
 * other type. Gson then keeps asking its remaining factories for those other types.
 */
package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.json.adapters.primitives.BooleanAdapter;

/**
 * Adapters for the server's own value forms: booleans sent as 1/0 or as text.
 */
public class SnappiiApiAdapterFactory implements TypeAdapterFactory {

    /**
     * Gson calls this once for each type it needs an adapter for and caches the answer.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Both checks are needed because a field declared as boolean has the primitive raw type,
        // not Boolean.
        if (rawType == Boolean.class || rawType == boolean.class) {
            // The cast holds because T is Boolean or boolean here, which is why the unchecked
            // warning is suppressed.
            return (TypeAdapter<T>) new BooleanAdapter();
        }
        // Null tells Gson this factory does not handle the type.
        return null;
    }
}
