package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a list field take a single value too: the server sends one element without brackets, and
 * that reads as a list of one.
 */
public class ArrayListAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Accepts only list types an ArrayList can stand for, such as List and ArrayList.
        // LinkedList is left to Gson's own adapter.
        if (!List.class.isAssignableFrom(type.getRawType())
                || !type.getRawType().isAssignableFrom(ArrayList.class)) {
            return null;
        }
        // The delegate skips this factory, so reading through it does not loop back here.
        final TypeAdapter<T> listAdapter = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Lists are always written as arrays, even with one element.
                listAdapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                // Arrays read as usual, and null stays null rather than becoming a list.
                if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.NULL) {
                    return listAdapter.read(in);
                }
                // Wrap the single value in an array and read it with the list adapter.
                JsonArray array = new JsonArray();
                // The value is parsed as a tree and read as the only element. 5 gives [5], and
                // {"id":1} gives a list of one object.
                array.add(JsonParser.parseReader(in));
                return listAdapter.fromJsonTree(array);
            }
        };
    }
}
