/*
 * Gson deserializer for ApiResponse envelopes. It reads message and code, and decodes data only
 * when the code is 200. The type argument of the requested ApiResponse type decides how data is
 * decoded, and decoding goes through the context so registered adapters still apply.
 */
package com.altavan.sportdv.utils.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.altavan.mall.model.rep.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class DataNullJsonDeserializer : JsonDeserializer<ApiResponse<*>> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ApiResponse<*> {
        val jsonObject = json.asJsonObject

        // message must be present; if the key is missing, this line throws.
        val message = jsonObject.getAsJsonPrimitive("message").asString
        // A missing code counts as 0, which leads to the null-data result below.
        val code = jsonObject.getAsJsonPrimitive("code")?.asInt ?: 0
        val state = jsonObject.getAsJsonPrimitive("state")?.asInt
        if (code == 200) {
            // 检查是否有 "data" 字段
            val dataElement = jsonObject.get("data")
            // A data value of JSON null is a JsonNull, not Kotlin null, so it takes this branch
            // and context.deserialize yields null data.
            if (dataElement != null && typeOfT is ParameterizedType) {
                // 获取泛型类型
                val type = typeOfT.actualTypeArguments[0]
                val data = context.deserialize<Any>(dataElement, type)
                return ApiResponse(code, message, data)
            } else {
                // 如果 "data" 字段不存在，返回一个无数据的 ApiResponse
                return ApiResponse(code, message, Any())
            }
        }
        // Any other code, for example 401, gives null data even if a data field is present.
        return ApiResponse(code, message, null)
    }

}
