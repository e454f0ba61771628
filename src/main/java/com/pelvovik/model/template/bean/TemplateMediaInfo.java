/*
 * Holds one replaceable media slot of a template: its path, its span on the timeline, how it may
 * be replaced, and its group. It is filled from JSON, from an overlay or from a scene, and written
 * back with toJson. setTemplateScenes returns the end time, so successive scenes can be laid out
 * end to end.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.LockingType;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMediaInfo {

    private static final String KEY_PATH = "path";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_GROUP = "groupId";


    public String path;  //媒体路径
    public float timelineFrom;//时间轴的开始
    public float timelineTo;  //时间轴结束
    public LockingType replaceType; // 替换类型
    public int groupId; // 组号

    public boolean readJson(JSONObject jsObj) {
        if (jsObj == null) {
            return false;
        }
        path = jsObj.optString(KEY_PATH);
        // Missing times become NaN through optDouble.
        timelineFrom = (float) jsObj.optDouble(KEY_TIMELINE_FROM);
        timelineTo = (float) jsObj.optDouble(KEY_TIMELINE_TO);
        // replaceType is stored as the LockingType ordinal; a missing key gives 0, and an
        // out-of-range value such as 7 or -1 falls back to the first constant.
        int type = jsObj.optInt(KEY_REPLACE_TYPE);
        LockingType[] types = LockingType.values();
        replaceType = (type >= 0 && type < types.length) ? types[type] : types[0];
        groupId = jsObj.optInt(KEY_GROUP);
        return true;
    }

    /**
     * The group is copied from any overlay, but times, type and path only when it has media.
     */
    public void setTemplateOverlay(TemplateOverlay temp) {
        if (temp != null) {
            groupId = temp.groupId;
            TemplateMedia media = temp.media;
            if (media != null) {
                timelineFrom = temp.timelineFrom;
                timelineTo = temp.timelineTo;
                replaceType = media.replaceType;
                path = media.path;
            }
        }
    }

    // 返回新的时间轴
    public float setTemplateScenes(TemplateScenes temp, float timelineFrom) {
        // Only the first media of the scene is used, and this slot starts at the given time.
        if (temp != null) {
            groupId = temp.groupId;
            ArrayList<TemplateMedia> mediaList = temp.getMediaList();
            if (mediaList.size() > 0) {
                TemplateMedia media = mediaList.get(0);
                replaceType = media.replaceType;
                path = media.path;
                this.timelineFrom = timelineFrom;
                MediaObject mediaObject = media.getData(null);
                if (mediaObject == null) {
                    // Without a MediaObject the length comes from the trim range, e.g. start 2
                    // with trim 1 to 4 ends at 5; otherwise it comes from the MediaObject
                    // duration.
                    timelineTo = timelineFrom + media.trimTimeEnd - media.trimTimeStart;
                } else {
                    timelineTo = timelineFrom + mediaObject.getDuration();
                }
                return timelineTo;
            }
        }
        // With no scene or no media, the input time is returned unchanged, so the next scene
        // starts at the same point.
        return timelineFrom;
    }


    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PATH, path);
            Helper.putNumber(object, KEY_TIMELINE_FROM, timelineFrom);
            Helper.putNumber(object, KEY_TIMELINE_TO, timelineTo);
            // A null type is written as ordinal 0.
            object.put(KEY_REPLACE_TYPE, replaceType == null ? 0 : replaceType.ordinal());
            object.put(KEY_GROUP, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
