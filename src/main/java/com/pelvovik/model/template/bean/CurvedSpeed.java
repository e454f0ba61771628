/*
 * Models one point on a speed curve, a time factor and a speed, stored as template JSON and
 * converted to and from SpeedCurvePoint. readJson reads a missing key as NaN, and toJson leaves
 * NaN out through Helper.putNumber, so an absent key stays absent after a round trip. No files are
 * involved, so moveFile returns an empty ResultInfo.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.models.SpeedCurvePoint;

import org.json.JSONException;
import org.json.JSONObject;

public class CurvedSpeed implements BaseInfo<SpeedCurvePoint> {
    public float speed;
    public float timeFactor;

    private static final String KEY_SPEED = "speed";
    private static final String KEY_TIME_FACTOR = "timeFactor";

    @Override
    public ResultInfo moveFile(String workSpace, String myWorkSpace, String creator) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;
        speed = (float) object.optDouble(KEY_SPEED);
        timeFactor = (float) object.optDouble(KEY_TIME_FACTOR);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            Helper.putNumber(obj, KEY_SPEED, speed);
            Helper.putNumber(obj, KEY_TIME_FACTOR, timeFactor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public SpeedCurvePoint getData(String workspace) {
        // The constructor takes the time factor first, then the speed.
        return new SpeedCurvePoint(timeFactor, speed);
    }

    @Override
    public boolean setData(SpeedCurvePoint data) {
        // Null data leaves both fields unchanged and reports false.
        if (data != null) {
            speed = data.speed;
            timeFactor = data.timeFactor;
            return true;
        }
        return false;
    }
}
