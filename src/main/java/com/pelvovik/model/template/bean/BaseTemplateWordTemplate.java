/*
 * Field set and JSON key names for a word-block template: its area and size ratio, level and
 * group, timeline range, clockwise angle, scale, folder, URL and network ids, keyframe animations
 * and the word items it holds. No methods are declared; the keys are package-visible constants for
 * JSON conversion.
 */
package com.pelvovik.model.template.bean;

import java.util.ArrayList;

/**
 * 字块的模版
 */
public class BaseTemplateWordTemplate {
    public final static int DIRECTION_DOWN = 0;
    public final static int DIRECTION_UD = 1;
    public final static int DIRECTION_UP = 2;
    static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    static final String KEY_LEVEL = "level";
    static final String KEY_SPEECH_PATH = "speechPath";
    static final String KEY_TIME_LINE_FROM = "timelineFrom";
    static final String KEY_TIME_LINE_TO = "timelineTo";
    static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_WORD_ITEM = "wordItem";
    static final String KEY_ID = "id";
    /**
     * 字块的大小和坐标点位置信息
     */
    static final String KEY_SHOW = "showRectF";

    /**
     * asp：宽高之比
     */
    static final String KEY_ASP = "asp";

    static final String KEY_CATEGORY_ID = "networkCategoryId";
    static final String KEY_RESOURCE_ID = "networkResourceId";

    /**
     * 扩展方向
     */
    static final String KEY_DIRECT = "extensionDirection";

    static final String KEY_IDENTIFIER = "identifier";

    static final String KEY_FOLDER_PATH = "folderPath";
    /**
     * 顺时针角度
     */
    static final String KEY_ANGLE = "angle";

    static final String KEY_URL = "url";
    static final String KEY_ICON = "icon";
    /**
     * 缩放比例
     */
    static final String KEY_SCALE = "scale";
    static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    static final String KEY_LOCK_HEIGHT = "isLockHeight";
    static final String KEY_LOCK_WIDTH = "isLockWidth";
    static final String KEY_WORD_WRAP_SIZE = "wordWarpSize";

    @Deprecated
    public static final String KEY_CONTENT = "content";

    /**
     * showInfo, itemList and contentList are final and created here, so they are never null;
     * callers fill them in place rather than replacing them.
     */
    public final SizeInfo showInfo = new SizeInfo();
    public int groupId;
    public int level;
    public float timelineFrom, timelineTo;

    public String speechPath;

    public int id;
    public float asp;
    public String identifierScene;
    public String identifier;
    /**
     * 顺时针旋转的角度
     */
    public int angle;
    /**
     * 模版的文件夹路径
     */
    public String folderPath;

    /**
     * 在线模版的url
     */
    public String url;

    public String icon;
    /**
     * 缩放比例
     */
    public float scale;

    /**
     * Unlike itemList, this list stays null until something assigns it.
     */
    public ArrayList<AnimKeyframe> animateKeyList;

    //在线模版的网络参数
    public String networkCategoryId;
    public String networkResourceId;

    public final ArrayList<WordItem> itemList = new ArrayList<>();

    /**
     * @see {@link #itemList}
     */
    @Deprecated
    public final ArrayList<String> contentList = new ArrayList<>();

}
