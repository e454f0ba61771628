/*
 * Stores a blur setting as plain numbers, and converts it to and from the library's BlurConfig and
 * BlurKeyframe objects and JSON. typeBlur holds the BlurType ordinal plus one, so 0 means no blur.
 * Both getters undo this offset and return null when the type is out of range or the intensity is
 * not positive. The two setKeyframe overloads copy from either library object, and readJson and
 * toJson persist the same four values.
 */
package com.pelvovik.model.template.bean;

import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高斯模糊配置
 */
public class TemplateBlur {
    private static final String KEY_BLUR_TYPE = "blurType";
    private static final String KEY_BLUR_RADIA_RADIUS = "radius";
    private static final String KEY_BLUR_RADIA_CENTER = "centerPoint";//圆点坐标
    private static final String KEY_BLUR_RADIA_INTENSITY = "intensity";

    //高斯模糊
    public int typeBlur = 0;//0 表示 没有 从枚举 加1
    public float radiusRadia;//径向模糊半径
    public final SizeInfo centerPointFRadia = new SizeInfo();//径向模糊圆点坐标
    public float blurIntensity;//模糊强度

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        int _blurType = typeBlur - 1;
        VisualFilterConfig.BlurConfig.BlurType[] _values = VisualFilterConfig.BlurConfig.BlurType.values();
        // Written as !(blurIntensity > 0) so that NaN is rejected too. NaN is what readJson gives
        // for a missing intensity, and a plain <= 0 test would let it through.
        if (_blurType < 0 || _blurType >= _values.length || !(blurIntensity > 0)) {
            return null;
        }
        VisualFilterConfig.BlurConfig blurConfig = new VisualFilterConfig.BlurConfig(_values[_blurType]);
        blurConfig.setIntensity(blurIntensity);
        blurConfig.setInnerRadius(radiusRadia);
        blurConfig.setCenterPointF(centerPointFRadia.x, centerPointFRadia.y);
        return blurConfig;
    }

    public BlurKeyframe getBlurKeyframe() {
        int _blurType = typeBlur - 1;
        VisualFilterConfig.BlurConfig.BlurType[] _values = VisualFilterConfig.BlurConfig.BlurType.values();
        if (_blurType < 0 || _blurType >= _values.length || !(blurIntensity > 0)) {
            return null;
        }

        // Uses the same index mapping as getBlurConfig. Only the order of the setter calls
        // differs.
        BlurKeyframe blurConfig = new BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType.values()[_blurType]);
        blurConfig.setInnerRadius(radiusRadia);
        blurConfig.setIntensity(blurIntensity);
        blurConfig.setCenterPointF(centerPointFRadia.x, centerPointFRadia.y);
        return blurConfig;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // A missing blurType reads as 0, which means no blur.
        typeBlur = jsonObject.optInt(KEY_BLUR_TYPE);
        radiusRadia = (float) jsonObject.optDouble(KEY_BLUR_RADIA_RADIUS);
        blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_RADIA_INTENSITY);
        centerPointFRadia.readJson(jsonObject.optJSONObject(KEY_BLUR_RADIA_CENTER));
        return true;
    }

    public void setKeyframe(VisualFilterConfig.BlurConfig blurConfig) {
        if (blurConfig == null) {
            return;
        }
        // Adding one here mirrors the minus one in the getters, so a config survives the round
        // trip.
        typeBlur = blurConfig.getBlurType().ordinal() + 1;
        blurIntensity = blurConfig.getIntensity();
        radiusRadia = blurConfig.getInnerRadius();
        centerPointFRadia.setPintF(blurConfig.getCenterPointF());
        centerPointFRadia.setHideWH();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BLUR_TYPE, typeBlur);
            Helper.putNumber(jsonObject, KEY_BLUR_RADIA_INTENSITY, blurIntensity);
            Helper.putNumber(jsonObject, KEY_BLUR_RADIA_RADIUS, radiusRadia);
            // The centre point is written as a nested object produced by SizeInfo.
            jsonObject.put(KEY_BLUR_RADIA_CENTER, centerPointFRadia.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void setKeyframe(BlurKeyframe blurConfig) {
        if (blurConfig == null) {
            return;
        }
        typeBlur = blurConfig.getBlurType().ordinal() + 1;
        blurIntensity = blurConfig.getIntensity();
        radiusRadia = blurConfig.getInnerRadius();
        centerPointFRadia.setPintF(blurConfig.getCenterPointF());
        centerPointFRadia.setHideWH();
    }
}
