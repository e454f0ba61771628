/*
 * Gson adapter for Long that reads an empty string or the text "null" as 0 and otherwise parses
 * the element with getAsLong. A NumberFormatException from that parse is rethrown as
 * JsonSyntaxException. Serialization writes the value as a JSON number primitive.
 */
package com.altavan.sportdv.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * @@desc Gson解析Long是NumberFormatException异常处理
 */
public class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonElement paramJsonElement, Type paramType,
                            JsonDeserializationContext paramJsonDeserializationContext) {
        try {
            // Compares the element's text, so both "" and the string "null" yield 0L. If the
            // element has no string form, getAsString throws; that is swallowed and the next step
            // decides.
            if (paramJsonElement.getAsString().equals("")|| paramJsonElement.getAsString().equals("null")) {
                return 0l;
            }
        } catch (Exception ignore) {
        }
        try {
            // "12" gives 12L, while "12a" throws NumberFormatException, rewrapped below; other
            // exception types pass through unwrapped.
            return paramJsonElement.getAsLong();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Long paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
        return new JsonPrimitive(paramT);
    }
}
