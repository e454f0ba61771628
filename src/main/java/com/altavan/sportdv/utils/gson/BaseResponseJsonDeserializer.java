/*
 * Builds a BaseResponse from a JSON object with message, code and state members and an optional
 * data member. On a failure status data is null. On success, data is parsed as the first type
 * argument of the requested generic type, or replaced by a bare Object.
 */
package com.altavan.sportdv.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.altavan.sportdv.bean.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @@desc Gson 自动解析
 */
public class BaseResponseJsonDeserializer implements JsonDeserializer<BaseResponse> {
    /**
     * 仅当state与code均为200时解析data，data为空时以空对象代替
     */
    @Override
    public BaseResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // getAsJsonPrimitive returns null for an absent member, so a missing message, code or
        // state ends in a NullPointerException here.
        String info = jsonObject.getAsJsonPrimitive("message").getAsString();
        int code = jsonObject.getAsJsonPrimitive("code").getAsInt();
        int state = jsonObject.getAsJsonPrimitive("state").getAsInt();
        if (state != 200 || code != 200) {
            return new BaseResponse<>(info, code, null, state);
        }
        JsonElement jsonElement = jsonObject.get("data");
        // A raw BaseResponse type has no type argument to parse into, so data is then replaced by
        // the placeholder even when present. An explicit JSON null is a JsonNull rather than Java
        // null and takes the parsing branch.
        if (jsonElement != null && type instanceof ParameterizedType) {
            // For BaseResponse<List<Foo>> the data element is parsed as List<Foo>.
            Object data = context.deserialize(jsonElement, ((ParameterizedType) type).getActualTypeArguments()[0]);
            return new BaseResponse<>(info, code, data, state);
        } else {
            return new BaseResponse<>(info, code, new Object(), state);
        }
    }
}
