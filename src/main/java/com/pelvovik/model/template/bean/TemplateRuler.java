/*
 * Converts ruler and guide settings between template JSON and a RulerInfo: visibility, locking,
 * horizontal and vertical division counts, whether the non-edit area is filled, and a list of
 * dotted guide lines. Each dotted line has a direction and a value. There are no files, so
 * moveFile always reports success. getData returns the held RulerInfo itself, and setData stores a
 * copy of what it is given.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRuler implements BaseInfo<RulerInfo> {
    //是否可见
    private static final String KEY_VISIBLE = "visible";
    //是否锁定
    private static final String KEY_LOCKING = "locking";
    //水平分割数
    private static final String KEY_HORIZONTAL_NUM = "horizontal";
    //垂直分割数
    private static final String KEY_VERTICAL_NUM = "vertical";
    //是否用黑色填充非编辑区
    private static final String KEY_AREA = "area";
    //虚线
    private static final String KEY_DOTTED = "dotted";
    /**
     * Keys and values for each dotted line: the direction string selects the RulerType, and the
     * value is stored as a float.
     */
    private static final String KEY_DOTTED_DIRECTION = "direction";
    private static final String KEY_DOTTED_DIRECTION_HOR = "horizontal";
    private static final String KEY_DOTTED_DIRECTION_VER = "vertical";
    private static final String KEY_DOTTED_VALUE = "value";

    private RulerInfo mRulerInfo;

    @Override
    public ResultInfo moveFile(String oFolder, String tFolder, String newBaseUrl) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        // Always starts from a new RulerInfo, so nothing from an earlier read or setData survives,
        // and it always returns true.
        mRulerInfo = new RulerInfo();
        mRulerInfo.setVisible(object.optBoolean(KEY_VISIBLE));
        mRulerInfo.setLocking(object.optBoolean(KEY_LOCKING));
        mRulerInfo.setHorizontalNum(object.optInt(KEY_HORIZONTAL_NUM));
        mRulerInfo.setVerticalNum(object.optInt(KEY_VERTICAL_NUM));
        // The dotted list is optional. When it is absent, the dotted list on the new RulerInfo is
        // not set.
        JSONArray array = object.optJSONArray(KEY_DOTTED);
        if (array != null) {
            ArrayList<DottedInfo> list = new ArrayList<>();
            JSONObject obj;
            DottedInfo info;
            String type;
            float value;
            for (int i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                value = (float) obj.optDouble(KEY_DOTTED_VALUE);
                type = obj.optString(KEY_DOTTED_DIRECTION);
                // Only the exact string "horizontal" gives a horizontal line. Any other or missing
                // direction becomes VERTICAL.
                if (KEY_DOTTED_DIRECTION_HOR.equals(type)) {
                    info = new DottedInfo(RulerType.HORIZONTAL, value);
                    list.add(info);
                } else {
                    info = new DottedInfo(RulerType.VERTICAL, value);
                    list.add(info);
                }
            }
            mRulerInfo.setDottedList(list);
        }
        mRulerInfo.setVisibleArea(object.optBoolean(KEY_AREA));
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // With no ruler held, an empty JSON object is returned.
        if (mRulerInfo != null) {
            try {
                object.put(KEY_VISIBLE, mRulerInfo.isVisible());
                object.put(KEY_LOCKING, mRulerInfo.isLocking());
                object.put(KEY_HORIZONTAL_NUM, mRulerInfo.getHorizontalNum());
                object.put(KEY_VERTICAL_NUM, mRulerInfo.getVerticalNum());
                // The dotted key is always written, as an empty array when the list is null or
                // empty.
                JSONArray array = new JSONArray();
                ArrayList<DottedInfo> list = mRulerInfo.getDottedList();
                if (list != null && list.size() > 0) {
                    for (DottedInfo info : list) {
                        JSONObject obj;
                        obj = new JSONObject();
                        obj.put(KEY_DOTTED_VALUE, info.getValue());
                        if (info.getType() == RulerType.HORIZONTAL) {
                            obj.put(KEY_DOTTED_DIRECTION, KEY_DOTTED_DIRECTION_HOR);
                        } else {
                            obj.put(KEY_DOTTED_DIRECTION, KEY_DOTTED_DIRECTION_VER);
                        }
                        array.put(obj);
                    }
                }
                object.put(KEY_DOTTED, array);
                object.put(KEY_AREA, mRulerInfo.isVisibleArea());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    @Override
    public RulerInfo getData(String baseUrl) {
        // Returns the held instance, not a copy. It is null until readJson or setData with
        // non-null data runs.
        return mRulerInfo;
    }

    @Override
    public boolean setData(RulerInfo data) {
        if (data != null) {
            // A copy is kept so that later edits to the caller's object do not change the saved
            // ruler. Null data leaves the current ruler in place and still returns true.
            mRulerInfo = data.copy();
        }
        return true;
    }
}
