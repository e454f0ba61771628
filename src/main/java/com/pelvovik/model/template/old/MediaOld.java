package com.pelvovik.model.template.old;

import org.json.JSONObject;

/**
 * One clip of an old-format (version 0) template: its file (relative to the template folder),
 * the used part of it (trimIn to trimOut) and its start on the timeline, in seconds.
 */
public class MediaOld {
    public String path;
    public float trimIn;
    public float trimOut;
    public float timelineFrom;

    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        path = json.optString("path", null);
        trimIn = (float) json.optDouble("trimIn", 0);
        trimOut = (float) json.optDouble("trimOut", 0);
        timelineFrom = (float) json.optDouble("timelineFrom", 0);
        return path != null;
    }
}
