/*
 * Gson type token that carries the generic type List<Map<String, Object>>.
 */
package com.altavan.sportdv.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

class MapListTypeToken extends TypeToken<List<Map<String, Object>>> {

    MapListTypeToken() {
    }
}
