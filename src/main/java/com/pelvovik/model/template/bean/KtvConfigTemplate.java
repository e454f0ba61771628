/*
 * Holds two TemplateColor values, a main color and an outline color, and moves them to and from a
 * JSON object under the keys color and outLineColor. Either constructor or readJson fills them,
 * and toJson writes both back.
 */
package com.pelvovik.model.template.bean;

import org.json.JSONException;
import org.json.JSONObject;

class KtvConfigTemplate  {

    public static final String KEY_KTV_COLOR = "color";
    public static final String KEY_KTV_OUTLINE_COLOR = "outLineColor";
    private TemplateColor mKtvColor;
    private TemplateColor mKtvOutlineColor;

    public TemplateColor getKtvColor() {
        return mKtvColor;
    }

    /**
     * The second argument is stored as the outline color's data, and the first as the main color's
     * data.
     */
    public KtvConfigTemplate(int color, int outLinePath) {
        this.mKtvColor = new TemplateColor();
        this.mKtvColor.setData(color);
        this.mKtvOutlineColor = new TemplateColor();
        this.mKtvOutlineColor.setData(outLinePath);
    }

    /**
     * Leaves both colors null, so the other constructor or readJson must set them before toJson,
     * which dereferences both.
     */
    public KtvConfigTemplate() {
    }

    public TemplateColor getKtvOutlineColor() {
        return mKtvOutlineColor;
    }

    /**
     * A key that is missing or is not an object leaves the current color untouched rather than
     * clearing it, so colors set by the constructor survive a partial JSON.
     */
    public void readJson(JSONObject captionJson) {
        JSONObject jsonObject = captionJson.optJSONObject(KEY_KTV_COLOR);
        if (jsonObject != null) {
            mKtvColor = new TemplateColor();
            mKtvColor.readJson(jsonObject);
        }
        JSONObject outLineJson = captionJson.optJSONObject(KEY_KTV_OUTLINE_COLOR);
        if (outLineJson != null) {
            mKtvOutlineColor = new TemplateColor();
            mKtvOutlineColor.readJson(outLineJson);
        }
    }


    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException makes the method return null instead of a partly filled object.
        try {
            json.put(KEY_KTV_COLOR,this.mKtvColor.toJson());
            json.put(KEY_KTV_OUTLINE_COLOR,this.mKtvOutlineColor.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
