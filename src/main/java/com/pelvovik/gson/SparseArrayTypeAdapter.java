/*
 * Turns a SparseArray into a JSON array of objects with "key" and "value" members, and turns such
 * an array back into a SparseArray. The value class passed to the constructor is used in both
 * directions. For example, {3→a, 7→b} is written as [{"key":3,"value":a},{"key":7,"value":b}].
 */
package com.pelvovik.gson;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a SparseArray as a list of {key, value} entries and reads it back, the values as the
 * given class.
 */
public class SparseArrayTypeAdapter<T> implements JsonSerializer<SparseArray<T>>, JsonDeserializer<SparseArray<T>> {

    private static final String KEY = "key";
    private static final String VALUE = "value";

    private final Class<T> valueClass;

    public SparseArrayTypeAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public JsonElement serialize(SparseArray<T> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < src.size(); i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty(KEY, src.keyAt(i));
            // Values are serialized as valueClass, not as their runtime class, so a subclass is
            // written with the fields valueClass declares.
            entry.add(VALUE, context.serialize(src.valueAt(i), valueClass));
            array.add(entry);
        }
        return array;
    }

    @Override
    public SparseArray<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        SparseArray<T> result = new SparseArray<>();
        // A null or non-array element gives an empty SparseArray instead of an exception.
        if (json == null || !json.isJsonArray()) {
            return result;
        }
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            // SparseArray.put replaces an existing mapping, so if the same key appears twice, the
            // later entry wins.
            result.put(entry.get(KEY).getAsInt(), context.deserialize(entry.get(VALUE), valueClass));
        }
        return result;
    }
}
