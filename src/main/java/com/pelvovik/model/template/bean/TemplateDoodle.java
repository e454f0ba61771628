/*
 * Converts one graffiti overlay between template JSON and a GraffitiInfo used by the editor.
 * readJson fills the media, timeline and level fields, and getData turns them into a GraffitiInfo
 * with a resolved image path and display rectangle. setData copies an existing GraffitiInfo back
 * into those fields so that toJson or toDraftJson can write them. moveFile is handed to the media
 * object, and setContent passes a Context to it.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;

import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 涂鸦
 */
public class TemplateDoodle implements BaseInfo<GraffitiInfo> {
    private static final String KEY_MEDIA = "media";//图片路径
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";//时间线开始
    private static final String KEY_TIME_LINE_TO = "timelineTo";//时间线结束
    private static final String KEY_LEVEL = "level";
    public TemplateMedia media;
    public float timelineFrom;
    public float timelineTo;
    private int level = 0;
    /**
     * Holds the last object built by getData. It is replaced on each call while media is present
     * and returned unchanged otherwise, so it can be null.
     */
    private GraffitiInfo mGraffitiInfo;
    /**
     * Taken from the source object in setData and never written to either JSON form.
     */
    private transient int mId;

    public int getId() {
        return mId;
    }

    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        if (media != null)
            return media.moveFile(oldRootPath, newRootPath, newRelativePath);
        // Media is null when the "media" object was missing or its readJson returned false, so
        // such doodles fail to move.
        return new ResultInfo("media is null");
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        //图片路径
        media = new TemplateMedia();
        if (!media.readJson(json.optJSONObject(KEY_MEDIA))) {
            // Dropping the half-read media makes moveFile report failure and getData skip
            // building, instead of working from an empty TemplateMedia.
            media = null;
        }

        //时间线
        timelineFrom = (float) json.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO);
        level = json.optInt(KEY_LEVEL);
        return true;
    }

    public void setContent(Context context) {
        if (media != null) {
            media.setContext(context);
        }
    }

    public JSONObject toDraftJson() {
        JSONObject json = new JSONObject();
        try {
            if (media != null) {
                json.put(KEY_MEDIA, media.toJson());
            }
            Helper.putNumber(json, KEY_TIME_LINE_FROM, timelineFrom);
            Helper.putNumber(json, KEY_TIME_LINE_TO, timelineTo);
            // Only the draft form keeps level; toJson leaves it out and writes the pipType marker
            // instead.
            json.put(KEY_LEVEL, level);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (media != null) {
                json.put(KEY_MEDIA, media.toJson());
            }
            json.put("pipType", 5);
            Helper.putNumber(json, KEY_TIME_LINE_FROM, timelineFrom);
            Helper.putNumber(json, KEY_TIME_LINE_TO, timelineTo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public GraffitiInfo getData(String oldRootPath) {
        if (media != null) {
            // The stored media path is joined with oldRootPath, so getData must receive the root
            // the template was read from.
            String mediaPath = TemplateUtils.getPath(oldRootPath, media.path);
            // Timeline floats are converted with floatToMillis here and back with
            // intMillisToSeconds in setData, which lets the two methods round-trip the range.
            mGraffitiInfo = new GraffitiInfo(Utils.floatToMillis(timelineFrom),
                    Utils.floatToMillis(timelineTo));
            mGraffitiInfo.setPath(mediaPath);
            mGraffitiInfo.createObject();
            mGraffitiInfo.setLevel(level);
            // The lite object is fetched only after createObject and setLevel have run on the new
            // info, and it then receives the media's display rectangle.
            CaptionLiteObject liteObject = mGraffitiInfo.getLiteObject();
            //位置信息
            liteObject.setShowRectF(media.showRectF.getShowRectF());
        }
        return mGraffitiInfo;
    }

    @Override
    public boolean setData(GraffitiInfo object) {
        if (object == null) {
            return false;
        }
        // mId is set before the media is parsed, so it is updated even when this method later
        // returns false.
        mId = object.getId();
        //图片信息
        try {
            // A path that MediaObject rejects throws InvalidArgumentException. In that case media
            // keeps its previous value and the timeline and level below are not changed.
            MediaObject mediaObject = new MediaObject(object.getPath());
            media = new TemplateMedia();
            media.setData(mediaObject);
            //位置信息
            CaptionLiteObject liteObject = object.getLiteObject();
            if (liteObject != null) {
                media.showRectF.setShowRectF(liteObject.getShowRectF());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
        timelineFrom = Utils.intMillisToSeconds(object.getTimelineFrom());
        timelineTo = Utils.intMillisToSeconds(object.getTimelineTo());
        level = object.getLevel();
        return true;
    }

}
