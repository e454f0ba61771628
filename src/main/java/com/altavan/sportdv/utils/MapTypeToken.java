/*
 * Gson type token that carries the generic type Map<String, Object>.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, Object>> {

    MapTypeToken() {
    }
}
