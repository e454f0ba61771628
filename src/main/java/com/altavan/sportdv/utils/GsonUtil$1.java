/*
 * Gson type token that keeps the generic type of a list of objects at runtime.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class GsonUtil$1 extends TypeToken<List<Object>> {
    public GsonUtil$1() {}
}
