/*
 * Carries a caption background's type, corner round factor, padding, offset and color between a
 * BackgroundConfig and JSON. read copies from a config and readJson from JSON, while toConfig and
 * toJson produce those two forms again. The color also acts as an on/off switch. readJson sets it
 * to null when the JSON has no color object, and then toConfig returns null and toJson leaves the
 * color key out.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;

import com.alvaza.models.caption.BackgroundConfig;

import org.json.JSONException;
import org.json.JSONObject;

class LabelBackground {

    private static final String KEY_PADDING = "padding";
    private static final String KEY_COLOR = "color";
    private static final String KEY_ROUND_FACTOR = "roundFactor";
    private static final String KEY_OFFSET = "offset";

    private static final String KEY_CX = "cx";
    private static final String KEY_CY = "cy";
    private static final String KEY_TYPE = "type";
    public static final String TYPE_WHOLE = "whole";
    public static final String TYPE_PARAGRAPH = "paragraph";
    /**
     * In the JSON mapping, 0 stands for whole and 1 for paragraph.
     */
    private int type;
    private float roundFactor = 0f;
    /**
     * Padding is passed to the config as its additional size, with x and y written to JSON as cx
     * and cy.
     */
    private PointF mPadding = new PointF();
    private PointF mOffset = new PointF();
    public TemplateColor backgroundColor;
    public LabelBackground() {
    }

    /**
     * Replaces every field from the config, including a fresh color object, so nothing from an
     * earlier read survives.
     */
    public void read(BackgroundConfig config) {
        this.type = config.getType();
        this.roundFactor = config.getRoundFactor();
        mOffset.set(config.getOffSetX(),config.getOffSetY());
        mPadding.set(config.getAdditionalSizeX(),config.getAdditionalSizeY());
        backgroundColor = new TemplateColor();
        backgroundColor.setData(config.getColor());
        backgroundColor.setAlpha(config.getAlpha());
    }

    public void readJson(JSONObject jsonObject) {
        // Without a type key the type keeps its current value, and an unknown string falls back to
        // 0, the same as whole.
        if (jsonObject.has(KEY_TYPE)){
            String s = jsonObject.optString(KEY_TYPE, "");
            if (s.equals(TYPE_WHOLE)){
                this.type = 0;
            } else if (s.equals(TYPE_PARAGRAPH)){
                this.type = 1;
            } else {
                this.type = 0;
            }
        }

        // Unlike the other fields, a missing color clears the previous one, which in turn makes
        // toConfig return null.
        JSONObject colorJson = jsonObject.optJSONObject(KEY_COLOR);
        if (colorJson != null) {
            backgroundColor = new TemplateColor();
            backgroundColor.readJson(colorJson);
        }else{
            backgroundColor = null;
        }

        if (jsonObject.has(KEY_ROUND_FACTOR)) {
            this.roundFactor = (float) jsonObject.optDouble(KEY_ROUND_FACTOR,0);
        }

        // An axis missing from the nested object reads as 0, and a missing or non-object padding
        // keeps the old values. The offset below follows the same rule.
        if (jsonObject.has(KEY_PADDING)) {
            JSONObject paddingJSON = jsonObject.optJSONObject(KEY_PADDING);
            if (paddingJSON != null) {
                mPadding.set((float) (paddingJSON.optDouble(KEY_CX,0) * 1),((float) (paddingJSON.optDouble(KEY_CY,0) * 1)));
            }
        }


        if (jsonObject.has(KEY_OFFSET)) {
            JSONObject jsonObject1 = jsonObject.optJSONObject(KEY_OFFSET);
            if (jsonObject1 != null) {
                mOffset.set((float) (jsonObject1.optDouble(KEY_CX,0) * 1),((float) (jsonObject1.optDouble(KEY_CY,0) * 1)));
            }
        }

    }
    /**
     * Returns null when there is no color, so callers must treat null as no background.
     */
    public BackgroundConfig toConfig() {
        if (null == backgroundColor){
            return null;
        }
        BackgroundConfig config = new BackgroundConfig(type);
        config.setRoundFactor(roundFactor);
        config.setColor(backgroundColor.getData(null));
        config.setAlpha(backgroundColor.getAlpha());
        config.setAdditionalSizeX(mPadding.x);
        config.setAdditionalSizeY(mPadding.y);
        config.setOffSetX(mOffset.x);
        config.setOffSetY(mOffset.y);
        return config;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            // A type other than 0 or 1 is written as an empty string, which readJson then reads
            // back as 0.
            json.put(KEY_TYPE, type == 0 ? TYPE_WHOLE : (type == 1 ? TYPE_PARAGRAPH :""));

            json.put(KEY_ROUND_FACTOR, this.roundFactor);

            JSONObject obj = new JSONObject();
            obj.put(KEY_CX, this.mPadding.x);
            obj.put(KEY_CY, this.mPadding.y);
            json.put(KEY_PADDING, obj);

            obj = new JSONObject();
            obj.put(KEY_CX, this.mOffset.x);
            obj.put(KEY_CY, this.mOffset.y);
            json.put(KEY_OFFSET, obj);

            if (null != backgroundColor){
                json.put(KEY_COLOR, this.backgroundColor.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
