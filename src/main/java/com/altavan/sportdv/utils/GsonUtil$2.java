/*
 * Gson type token that keeps the generic type of a list of string-keyed maps at runtime.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

class GsonUtil$2 extends TypeToken<List<Map<String, Object>>> {
    public GsonUtil$2() {}
}
