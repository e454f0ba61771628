/*
 * Holds one picture-in-picture overlay of a template: its identifier, group, media, timeline span,
 * linked scene and theme type. The fields are filled either from template JSON by readJson or from
 * an edited ReplaceMedia by setMedia, and toJson writes them back under the same keys. getCollage
 * and getReplace each turn the media into a preview object once, through media.getData(baseUrl),
 * and cache it. Later field changes or a different baseUrl do not rebuild it. The remaining
 * methods forward to media only when it is non-null.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

/*
画中画
 */
public class TemplateOverlay {
    /**
     * Each public field is paired with the JSON key above it, and readJson and toJson use the same
     * keys, so an object written by toJson reads back into the same fields.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    public String identifier;
    private static final String KEY_GROUP = "groupId";
    public int groupId;

    private static final String KEY_MEDIA = "media";
    public TemplateMedia media;

    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    public float timelineFrom;
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    public float timelineTo;

    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";//关联的场景信息

    public String identifierScene;//关联的场景信息

    private static final String KEY_THEME_TYPE = "themeMaterialType";
    /**
     * setMedia derives this from the replace media's locking type, and readJson and toJson carry
     * it through unchanged.
     */
    public int themeType = 0;//0:用户替换；1:锁定图片；2:锁定视频； 用于记录当前是在主题编辑还是模版编辑时使用。（在模版编辑时，是锁定图片、锁定视频，还是标准要替换的）

    /**
     * Built by the first successful getCollage call and only assigned there, so it reflects the
     * fields as they were at that moment.
     */
    private CollageInfo mCollageInfo;

    /**
     * Taken from replaceMedia.getId() in setMedia; it stays 0 for overlays that were only read
     * from JSON.
     */
    private int mId;//添加到预览的id
    /**
     * Cache for getReplace. The gid passed to the first successful call fixes its position.
     */
    private ReplaceMedia mReplaceMedia;

    /**
     * Returns the cached collage if there is one. Otherwise it builds it from the media data, the
     * add-text settings, the timeline and the identifiers.
     */
    public CollageInfo getCollage(String baseUrl) {
        if (mCollageInfo == null && media != null) {
            MediaObject object = media.getData(
                    baseUrl
            );
            // Nothing is cached on this path, so a later call tries again. For example,
            // timelineFrom 2.0 and timelineTo 2.0 give a span of 0 and return null.
            if (object == null || timelineTo - timelineFrom <= 0)
                return null;
            mCollageInfo = new CollageInfo(object, null);

            mCollageInfo.setAddTextList(media.getAddTextList());

            //mIsAddTextReplaceType为true时，使用压缩好的图片，replaceType无论是哪种类型都替换压缩好的图片；
            //mIsAddTextReplaceType为false时，则根据replceType来判定需要替换原图还是替换已压缩好的图片
            mCollageInfo.setAddTextReplaceType(media.getAddTextReplaceType());
            // When the stored original-image URL is null or empty, the resolved media path is used
            // as the original image instead.
            String addTextOriginalImageUrl = TextUtils.isEmpty(media.addTextOriginalImageUrl) ?
                    object.getMediaPath() : media.addTextOriginalImageUrl;
            mCollageInfo.setAddTextOriginalImageUrl(addTextOriginalImageUrl);
            mCollageInfo.setAddTextCrop(media.addTextCrop);

            mCollageInfo.updateLineTime(timelineFrom, timelineTo);
            // A fresh nano-based id is assigned, but because the result is cached this runs once
            // per overlay.
            mCollageInfo.setId(Utils.getNanoSuffix());
            mCollageInfo.identifier = identifier;
            mCollageInfo.groupId = groupId;
            mCollageInfo.setBindSceneId(identifierScene);

            mCollageInfo.setImportMorph(media.mIsImportMorph);

        }
        return mCollageInfo;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getId() {
        return mId;
    }

    /**
     * Builds a pip-type ReplaceMedia from the media. gid becomes its position and the field
     * groupId becomes its group.
     */
    public ReplaceMedia getReplace(int gid, String baseUrl) {
        if (media == null)
            return null;
        if (mReplaceMedia == null) {
            MediaObject object = media.getData(
                    baseUrl
            );
            if (object == null)
                return null;
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypePip);
            mReplaceMedia.setLockingType(media.replaceType);
            // For example, trimTimeStart 1.0 and trimTimeEnd 3.5 give the millis of 2.5. If no
            // trim is set and the difference converts to 0, the object's full duration is used
            // instead.
            int duration = Utils.floatToMillis(media.trimTimeEnd - media.trimTimeStart);
            mReplaceMedia.setDuration(duration == 0 ? Utils.floatToMillis(
                    object.getDuration()) : duration);

            mReplaceMedia.setPosition(gid);
            mReplaceMedia.setGroup(groupId);
            mReplaceMedia.setCover(object.getMediaPath());
            mReplaceMedia.setIdentifierOther(identifierScene);
            // A segment is copied only when the media object's tag is a VideoOb. Other tags leave
            // the segment unset.
            Object obj = object.getTag();
            if (obj instanceof VideoOb) {
                mReplaceMedia.setSegment(((VideoOb) obj).getSegment());
            }
            // Only fully locked media carries its MediaObject into the replace entry. Other
            // locking types leave it unset.
            if (media.replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(object);
            }
        }
        return mReplaceMedia;
    }

    /**
     * Moves the media's files into the target folder. Without media it reports an error result
     * instead of throwing.
     */
    public ResultInfo moveFile(String oFolder, String tFolder, String newBaseUrl) {
        if (media != null) {
            return media.moveFile(oFolder, tFolder, newBaseUrl);
        }
        return new ResultInfo("overlay is null");
    }

    /**
     * Fills every field from JSON; missing keys fall back to optString, optInt and optDouble
     * defaults. media is always replaced by a new TemplateMedia, even when the media key is
     * absent.
     */
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        identifier = object.optString(KEY_IDENTIFIER);
        groupId = object.optInt(KEY_GROUP);
        media = new TemplateMedia();
        media.readJson(object.optJSONObject(KEY_MEDIA));
        timelineFrom = (float) object.optDouble(KEY_TIME_LINE_FROM);
        // A negative start is clamped to 0. timelineTo is taken as it is.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) object.optDouble(KEY_TIME_LINE_TO);
        identifierScene = object.optString(KEY_IDENTIFIER_SCENE);
        themeType = object.optInt(KEY_THEME_TYPE);
        return true;
    }

    /**
     * Hands the context to the media so it can use it later; this does nothing when media is null.
     */
    public void setContent(Context context) {
        if (media != null)
            media.setContext(context);
    }

    public void setGroupId(int gid) {
        this.groupId = gid;
    }

    /**
     * Rebuilds this overlay from an edited ReplaceMedia and its mask text. A null argument returns
     * early and leaves every field untouched.
     */
    public void setMedia(ReplaceMedia replaceMedia, TemplateWordExt mask) {
        if (replaceMedia == null)
            return;
        mId = replaceMedia.getId();
        // When the replace media has no identifier, a new "overlay_" plus nano-suffix identifier
        // is made and written back into it, so both objects share the same id.
        if (replaceMedia.getIdentifier() == null) {
            identifier = "overlay_" + Utils.getNanoSuffix();
            replaceMedia.setIdentifier(identifier);
        } else {
            identifier = replaceMedia.getIdentifier();
        }
        this.groupId = replaceMedia.getGroup();

        MediaObject object = replaceMedia.getMediaObject();
        timelineFrom = object.getTimelineFrom();
        timelineTo = object.getTimelineTo();

        media = new TemplateMedia();
        media.setAddTextOriginalImageUrl(replaceMedia.getAddTextOriginalImageUrl());
        media.setAddTextList(replaceMedia.getAddTextList());
        media.setAddTextCrop(replaceMedia.getAddTextCrop());
        media.setAddTextReplaceType(replaceMedia.isAddTextReplaceType());
        media.setReplace(replaceMedia);
        // The media timeline is given as a start plus a duration. The overlay itself keeps the
        // start and end taken from the media object.
        media.setTimeLine(timelineFrom, object.getDuration());
        media.setMaskText(mask);

        identifierScene = replaceMedia.getIdentifierOther();

        // LockingImage maps to 1, LockingVideo to 2, and any other locking type to 0.
        if (replaceMedia.getLockingType() == LockingType.LockingImage)
            themeType = 1;
        else if (replaceMedia.getLockingType() == LockingType.LockingVideo)
            themeType = 2;
        else
            themeType = 0;

    }

    /**
     * pipType is always written as 0. Media is written only when present. If a JSONException
     * occurs, its stack trace is printed and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("pipType", 0);//兼收老模版，以为原来模版的画中画有很多种
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_GROUP, groupId);
            if (media != null)
                object.put(KEY_MEDIA, media.toJson());
            Helper.putNumber(object, KEY_TIME_LINE_FROM, timelineFrom);
            Helper.putNumber(object, KEY_TIME_LINE_TO, timelineTo);
            object.put(KEY_IDENTIFIER_SCENE, identifierScene);
            object.put(KEY_THEME_TYPE, themeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Replaces the media path only when the given identifier matches this overlay and the cover is
     * non-empty. In those cases it returns false without changing anything.
     */
    public boolean updatePath(String identifier, String cover) {
        if (TextUtils.isEmpty(identifier) ||
                !identifier.equals(this.identifier) ||
                TextUtils.isEmpty(cover))
            return false;
        media.updatePath(cover);
        return true;
    }

    /**
     * Passes the template version down to the media. It does nothing when there is no media.
     */
    public void upgrade(int version) {
        if (media != null)
            media.upgrade(version);
    }

    /**
     * Turns reverse on or off for the media, and does nothing when there is no media.
     */
    public void enabledReverse(boolean enabled) {
        if (media != null)
            media.enabledReverse(enabled);
    }
}
