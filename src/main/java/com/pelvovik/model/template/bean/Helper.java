package com.pelvovik.model.template.bean;

import org.json.JSONException;
import org.json.JSONObject;

class Helper {

    @Deprecated
    private static final String KEY_OPACITY = "opacity";

    public Helper() {
    }

    /**
     * "alpha" wins over the older opacity key, and with neither key the result is 1. A non-numeric
     * alpha also gives 1, while a non-numeric opacity gives NaN.
     */
    public static float readAlpha(JSONObject object){
        if( object.has("alpha") ){
            return (float) object.optDouble("alpha", 1);
        }
        else if( object.has( KEY_OPACITY ) ){
            return (float) object.optDouble( KEY_OPACITY );
        }else
            return 1;
    }

    /**
     * A key missing on read is NaN, which JSONObject rejects, so such a value is left out and
     * reads back as absent.
     */
    static void putNumber(JSONObject object, String key, float value) throws JSONException {
        if (!Float.isNaN(value)) {
            object.put(key, value);
        }
    }
}
