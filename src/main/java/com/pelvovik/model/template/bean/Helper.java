package com.pelvovik.model.template.bean;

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

}
