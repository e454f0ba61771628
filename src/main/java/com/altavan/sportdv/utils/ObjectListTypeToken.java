/*
 * Gson type token that carries the generic type List<Object>.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ObjectListTypeToken extends TypeToken<List<Object>> {

    ObjectListTypeToken() {
    }
}
