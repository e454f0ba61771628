/*
 * Gson adapter for Double values that reads lenient input and writes plain numbers; deserialize
 * first checks the element's text for the blank cases, then parses it, and any parse failure
 * reaches Gson as a JsonSyntaxException.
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
 * @@desc Gson解析Double是NumberFormatException异常处理
 */
public class DoubleDefault0Adapter implements JsonSerializer<Double>, JsonDeserializer<Double> {
    @Override
    public Double deserialize(JsonElement paramJsonElement, Type paramType,
                            JsonDeserializationContext paramJsonDeserializationContext) {
        try {
            // Empty text or the literal "null" yields 0. Exceptions from getAsString on
            // non-primitive elements are ignored, letting getAsDouble handle them.
            if (paramJsonElement.getAsString().equals("")|| paramJsonElement.getAsString().equals("null")) {
                return 0d;
            }
        } catch (Exception ignore) {
        }
        try {
            // Numeric strings parse too, so "2.5" gives 2.5; text such as "abc" throws
            // NumberFormatException, which is rethrown below as Gson's parse error.
            return paramJsonElement.getAsDouble();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Double paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext) {
        // A 0 read from blank input is written back as the number 0.
        return new JsonPrimitive(paramT);
    }
}
