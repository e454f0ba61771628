/*
 * Converts a SparseArray to and from a JSON object: write names each entry by its int key in
 * decimal and encodes the value as valueClass, and read parses each name back to an int and
 * decodes its value the same way. A null array is written as JSON null and read back as null.
 */
package com.dalrivio.publik.gson;

import android.util.SparseArray;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a SparseArray as a JSON object keyed by its int keys, and reads it back.
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {
    /**
     * A plain Gson with default settings encodes the values, not the Gson this adapter is
     * registered in.
     */
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final Class<T> valueClass;

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // SparseArray keeps its keys sorted, so entries come out in ascending key order, e.g.
        // {5→a, -2→b} becomes {"-2":…, "5":…}.
        for (int i = 0; i < array.size(); i++) {
            out.name(Integer.toString(array.keyAt(i)));
            gson.toJson(array.valueAt(i), valueClass, out);
        }
        out.endObject();
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<T> array = new SparseArray<>();
        in.beginObject();
        while (in.hasNext()) {
            // A name that is not a decimal int throws NumberFormatException; for a repeated name,
            // the later value replaces the earlier one.
            int key = Integer.parseInt(in.nextName());
            T value = gson.fromJson(in, valueClass);
            array.put(key, value);
        }
        in.endObject();
        return array;
    }
}
