package com.alvaza.base.net;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject read from text that may start with a UTF-8 byte-order mark (config files saved by editors). */
public class JSONObjectEx extends JSONObject {

    public JSONObjectEx(String json) throws JSONException {
        super(json != null && json.startsWith("\uFEFF") ? json.substring(1) : json);
    }
}
