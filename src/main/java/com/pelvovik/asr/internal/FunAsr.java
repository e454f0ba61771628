/*
 * Cloud recognizer whose task extra only names the funasr method, with no language or format
 * fields.
 */
package com.pelvovik.asr.internal;

import org.json.JSONException;
import org.json.JSONObject;

public class FunAsr extends BasePrivateAsr {

    public FunAsr(){
        BasePrivateAsr.logTag = "FunAsr";
    }

    @Override
    public JSONObject buildParams() throws JSONException{
        JSONObject extra = new JSONObject();
        extra.put("method", "funasr");
        return extra;
    }
}
