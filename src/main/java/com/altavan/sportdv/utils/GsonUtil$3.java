/*
 * Gson type token that keeps the generic type of a string-keyed map of values at runtime.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class GsonUtil$3 extends TypeToken<Map<String, Object>> {
    public GsonUtil$3() {}
}
