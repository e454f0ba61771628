package com.pelvovik.model.template.old;

import org.json.JSONObject;

/**
 * The output size of an old-format (version 0) template.
 */
public class ExportInfoOld {
    public int width;
    public int height;

    public void readJson(JSONObject json) {
        if (json != null) {
            width = json.optInt("width");
            height = json.optInt("height");
        }
    }
}
