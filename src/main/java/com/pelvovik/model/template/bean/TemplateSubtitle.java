/*
 * Holds the settings of one caption from a template and converts them in several directions:
 * readJson fills the public fields from a template JSON object and toJson writes them back,
 * setData fills them from an editor WordInfo, and getWordExt turns them into a WordInfoExt with
 * one CaptionItem. moveFile copies the bubble folder and the font into a target folder and
 * rewrites both paths. All of these share the same mutable fields, so getWordExt must run after
 * readJson or setData, and it caches its result, so later field changes are not reflected in it.
 * The preview size from the constructor is used only to fit the font size.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.database.WordData;
import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.StringUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.TemplateHelper;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TemplateSubtitle implements BaseInfo<WordInfo> {
    private static final String TAG = "TemplateSubtitle";

    /**
     * These keys are shared by readJson and toJson, so renaming one changes the template format in
     * both directions.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_FLOWER = "flowerTextType";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_IS_BOLD = "isBold";
    private static final String KEY_IS_ITALIC = "isItalic";
    private static final String KEY_ANGLE = "angle";

    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";

    private static final String KEY_IMAGE_FOLDER_PATH = "imageFolderPath";

    private static final String KEY_FONT_PATH = "fontPath";

    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";

    private static final String KEY_TEXT = "text";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_TEXT_ALIGNMENT = "textAlignment";
    private static final String KEY_IS_STROKE = "isStroke";
    private static final String KEY_STROKE_WIDTH = "strokeWidth";
    private static final String KEY_IS_SHADOW = "isShadow";
    private static final String KEY_SHADOW_COLOR = "shadowColor";
    private static final String KEY_LABEL_COLOR = "backgroundColor";
    private static final String KEY_STROKE_COLOR = "strokeColor";
    private static final String KEY_IMAGE_ANIMATION = "imageAnimation";

    /**
     * toJson still writes mAlpha under this key, while readJson takes the alpha from
     * Helper.readAlpha instead of reading the key itself.
     */
    @Deprecated
    private static final String KEY_OPACITY = "opacity";

    /**
     * 尺寸大小
     */
    private static final String KEY_SIZE = "sizeF";
    /**
     * 中心点位置
     */
    private static final String KEY_CENTER = "centerF";

    /**
     * The size stored under this key is multiplied by scale in setData and divided by scale again
     * in getWordExt.
     */
    private static final String KEY_TEXT_SHOW = "textShowRectF";

    private static final String KEY_SCALE = "scale";

    private static final String KEY_IS_VERTICAL_TEXT = "isVertical";

    // 文本的不透明
    private static final String KEY_TEXT_ALPHA = "textAlpha";
    // 阴影透明
    private static final String KEY_SHADOW_ALPHA = "shadowAlpha";
    // 描边透明
    private static final String KEY_STROKE_ALPHA = "strokeAlpha";

    private static final String KEY_SHADOW_WIDTH = "shadowWidth";


    /**
     * 数据包标识
     */
    public String identifier;

    public int groupId;

    public String imageFolderPath;

    /**
     * 文件名
     */
    public String fontPath;

    public boolean isHorizontalMirror;

    public boolean isVerticalMirror;
    /**
     * 开始时间
     */
    public float timelineFrom;
    /**
     * 结束时间
     */
    public float timelineTo;

    public String text;

    public TemplateColor textColor;
    public int textAlignment;

    public boolean isStroke;
    public float strokeWidth;
    public boolean isShadow;
    public float shadowWidth;

    public TemplateColor shadowColor;

    public TemplateColor strokeColor;

    public boolean isBold;

    public boolean isItalic;

    public int angle;

    /**
     * Stays null unless the JSON has an animates array or the WordInfo has animation objects;
     * toJson leaves the key out when the list is null or empty.
     */
    private ArrayList<AnimKeyframe> animateKeyList;

    /**
     * Used in getWordExt both as the item alpha and as the outline alpha; textAlpha and
     * strokeAlpha are only read from and written to JSON.
     */
    public float mAlpha;
    /**
     * Set from the FlowerTextInfo index in setData and only passed through the JSON; getWordExt
     * does not use it.
     */
    private int flowerTextType;// 花字动画
    /**
     * 宽度 高度 比例， x,y,   放大后的宽高 x和y不关心
     */
    public final SizeInfo sizeShow = new SizeInfo();
    /**
     * Only x and y of this field are used as the caption centre; toJson calls setHideWH on it
     * before writing.
     */
    public final SizeInfo centerF = new SizeInfo();

    public String networkCategoryId;
    public String networkResourceId;

    public SubAnim imageAnimation;

    public TemplateColor labelColor;

    /**
     * 尽显示文本框
     */
    public SizeInfo textShowRectF = new SizeInfo();

    /**
     * Links stored sizes to on-screen sizes: setData divides sizeShow by it and multiplies
     * textShowRectF by it, and getWordExt undoes both.
     */
    public float scale;

    public boolean isVertical;

    public float textAlpha;
    public float shadowAlpha;
    public float strokeAlpha;
    /**
     * Built on the first getWordExt call and returned unchanged on every later call, whatever
     * rootFolder is passed.
     */
    private WordInfoExt mWordInfoExt;
    /**
     * Preview width and height from the constructor, read only by the font-size fitting in
     * getWordExt.
     */
    private Point previewSize;
    /**
     * Set once moveFile has copied everything, so later calls skip the copy; the copy callbacks
     * clear it on error.
     */
    private boolean mSuccess;//标记成功的

    /**
     * Removes every newline and then lets StringUtils.addLineBreaks insert its own; empty or null
     * text gives null.
     */
    private String addLine(String text) {
        if (!TextUtils.isEmpty(text)) {
            return StringUtils.addLineBreaks(text.replace("\n", ""));
        }
        return null;
    }

    /**
     * Builds the caption on the first call: one CaptionItem carrying text, font, colours, box and
     * style goes into the caption, then the bubble, rotation, outer rect, font size, timeline,
     * group and identifier are set and recoverBubble runs last. Relative font and bubble paths are
     * resolved against rootFolder.
     */
    public WordInfoExt getWordExt(String rootFolder) {
        if (mWordInfoExt == null) {
            mWordInfoExt = new WordInfoExt();

            mWordInfoExt.getCaption().setEnableCenterPosition(true);

            CaptionItem item = new CaptionItem();
            item.setTextContent(text);
            if (textColor != null)
                item.setTextColor(textColor.getData(rootFolder));
            if (!TextUtils.isEmpty(fontPath))
                item.setFontFile(PathUtils.resolvePath(rootFolder, fontPath));

            // The stored text box is centred on x,y and scaled back by scale; for example x=0.5,
            // y=0.5, width=0.4, height=0.2 and scale=2 give the rect (0.4, 0.45, 0.6, 0.55).
            float width = textShowRectF != null ? textShowRectF.width / scale : 0, height = textShowRectF != null ? textShowRectF.height / scale : 0;
            RectF showRectF = textShowRectF != null ? new RectF(textShowRectF.x - width / 2, textShowRectF.y - height / 2, textShowRectF.x + width / 2, textShowRectF.y + height / 2) : new RectF();

            // A missing, zero-size or inverted box falls back to the unit rect (0,0,1,1).
            if (showRectF.isEmpty()) {
                item.setShowRect(new RectF(0, 0, 1, 1));
            } else
                item.setShowRect(showRectF);

            // The single stored alignment value is passed for both alignment arguments.
            item.setAlignment(textAlignment, textAlignment);
            item.setBold(isBold);
            item.setItalic(isItalic);
            item.setShadow(isShadow);
            // The shadow colour is applied only when a colour object exists; readJson creates one
            // only when isShadow is set.
            if (isShadow && shadowColor != null) {
                item.setShadow(shadowColor.getData(rootFolder), 0.5f, shadowWidth, 0);
            }

            item.setAlpha(mAlpha);
            item.setOutline(isStroke);
            // The outline colour and width are set only when a stroke colour exists, and the
            // outline alpha reuses mAlpha rather than strokeAlpha.
            if (item.isOutline() && strokeColor != null) {
                item.setOutlineColor(strokeColor.getData(rootFolder));
                item.setOutlineWidth(strokeWidth);
                item.setOutLineAlpha(mAlpha);
            }

            if (labelColor != null) {
                int background = labelColor.getData(rootFolder);
                // A background colour of 0 is treated as no background, so no BackgroundConfig is
                // attached.
                if (background != 0) {
                    BackgroundConfig config = new BackgroundConfig(0);
                    config.setColor(background);
                    item.setBackground(config);
                }
            }

            mWordInfoExt.getCaption().addLabel(item);
            // A bubble is set up only when the template names a bubble folder; without one the
            // caption has text only.
            if (!TextUtils.isEmpty(imageFolderPath)) {
                // Missing category or resource ids are filled with generated values and written
                // back into the fields, so a later toJson stores the generated ids.
                if (TextUtils.isEmpty(networkCategoryId))
                    networkCategoryId = "" + Utils.getNanoSuffix();
                if (TextUtils.isEmpty(networkResourceId))
                    networkResourceId = "" + Utils.getNanoSuffix();

                String path = PathUtils.resolvePath(rootFolder, imageFolderPath);
                File configFile = new File(path, "config.json");
                // The style is registered with SubUtils and the WordData store only when the
                // folder holds config.json; its pid comes from the hash of the unresolved folder
                // path, so the same path always gives the same pid.
                if (FileUtils.isExist(configFile)) {
                    StyleInfo info = new StyleInfo(true, true);
                    info.pid = imageFolderPath.hashCode();
                    info.mlocalpath = configFile.getParent();
                    info.category = networkCategoryId;
                    info.resourceId = networkResourceId;
                    info.isdownloaded = true;

                    SubUtils.getInstance().putStyle(info);
                    WordData.getInstance().insertOrReplace(info);
                }
                // setBubble is called even when config.json is missing, using the resolved folder
                // path.
                mWordInfoExt.setBubble(networkCategoryId, networkResourceId, path);
            }

            final CaptionExtObject subtitle = mWordInfoExt.getCaption();
            // The caption is rotated by the negated stored angle.
            subtitle.setRotateCaption(-angle);

            // Reverses the division in setData: a 300x100 show rect with scale 1.5 is stored as
            // 200x66.7 and rebuilt here as 300x100 around centerF.
            width = sizeShow.width * scale;
            height = sizeShow.height * scale;

            RectF originalRectF = new RectF(centerF.x - width / 2, centerF.y - height / 2, centerF.x + width / 2, centerF.y + height / 2);
            subtitle.setOriginalRectF(null, originalRectF);

            // The fitted size uses the preview width and a height of previewSize.x / (x / y),
            // which equals previewSize.y; for 1080x1920 that is 1080 / 0.5625 = 1920. The result
            // is divided by scale before fixTextSize adjusts it for the preview width.
            String iText = item.getTextContent();
            item.setFontSize(TemplateUtils.fixTextSize(TemplateHelper.fitTextSize(iText,
                    previewSize.x,
                    previewSize.x / (1f * previewSize.x / previewSize.y),
                    subtitle.getShowRectF(),
                    item.getShowRect(),
                    item.getFontFile(),
                    item.getWordKerning(),
                    item.getVertical() == 1,
                    item.getLineSpacing())
                    / scale, previewSize.x));

            // Timeline values are stored as float seconds and converted with Utils.floatToMillis
            // here.
            mWordInfoExt.setRecoverScale(scale);
            mWordInfoExt.setTimeline(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));
            mWordInfoExt.setGroupId(groupId);
            mWordInfoExt.setIdentifier(identifier);

            // Runs last so that the bubble, rects, timeline and ids set above are all in place
            // when it is called.
            mWordInfoExt.recoverBubble();
        }
        return mWordInfoExt;
    }

    /**
     * The width and height are kept only for the font-size fitting in getWordExt.
     */
    public TemplateSubtitle(int width, int height) {
        previewSize = new Point(width, height);
    }

    /**
     * Always returns null; callers build the editor object through getWordExt instead.
     */
    @Deprecated
    @Override
    public WordInfo getData(String path) {
        return null;
    }

    /**
     * Copies the bubble folder, and the font file if one is set, into fileList under their own
     * names, then rewrites both paths as fontFolder plus that name. Returns an error result on an
     * empty bubble path or a failed copy, and an empty result on success or when a copy has
     * already succeeded.
     */
    @Override
    public ResultInfo moveFile(String filePath, String fileList, String fontFolder) {
        if (TextUtils.isEmpty(imageFolderPath))
            return new ResultInfo(imageFolderPath + " is null");

        // A repeated call after a full success copies nothing and reports success again.
        if (mSuccess) //之前移动过了
            return new ResultInfo();

        // The flag is set before copying; each onError callback clears it, and it is read right
        // after each copy call.
        mSuccess = true;

        File file = new File(imageFolderPath);
        String folderName = file.getName();

        FileUtils.syncCopyFolder(file, new File(fileList, file.getName()), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }
        });
        if (!mSuccess)
            return new ResultInfo(imageFolderPath + " move error");

        // Stays null when no font is set, so fontPath is left unchanged below.
        String fontFileName = null;
        if (!TextUtils.isEmpty(fontPath)) {

            file = new File(fontPath);
            fontFileName = file.getName();

            FileUtils.syncCopyFile(file, new File(fileList, file.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
        }

        // When the font copy fails, the paths are not rewritten and mSuccess stays false, so the
        // next call copies the bubble folder again.
        if (!mSuccess)
            return new ResultInfo(fontPath + " move error");

        if (!TextUtils.isEmpty(fontFileName))
            fontPath = fontFolder + "/" + fontFileName;

        // Only the last path segment is kept: for imageFolderPath "/a/b/bubble1" and fontFolder
        // "res" the new path is "res/bubble1". The font path is built the same way.
        imageFolderPath = fontFolder + "/" + folderName;
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;

        identifier = jsonObject.optString(KEY_IDENTIFIER);
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        imageFolderPath = jsonObject.optString(KEY_IMAGE_FOLDER_PATH);

        fontPath = jsonObject.optString(KEY_FONT_PATH);
        isHorizontalMirror = jsonObject.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jsonObject.optBoolean(KEY_MIRROR_VERTICAL);

        // Negative start times are clamped to 0, so -1.5 becomes 0; a missing key gives NaN, which
        // Math.max keeps as NaN.
        timelineFrom = (float) Math.max(jsonObject.optDouble(KEY_TIME_LINE_FROM), 0);
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);

        text = jsonObject.optString(KEY_TEXT);
        textAlignment = jsonObject.optInt(KEY_TEXT_ALIGNMENT);

        // A text colour object is created even when the key is missing, because the result of its
        // readJson is ignored.
        textColor = new TemplateColor();
        textColor.readJson(jsonObject.optJSONObject(KEY_TEXT_COLOR));
        // 透明度
        mAlpha = Helper.readAlpha(jsonObject);

        isStroke = jsonObject.optBoolean(KEY_IS_STROKE);

        // When isStroke is false, strokeColor is not touched and keeps any earlier value; the
        // shadow colour below works the same way.
        if (isStroke) {
            strokeColor = new TemplateColor();
            strokeColor.readJson(jsonObject.optJSONObject(KEY_STROKE_COLOR));
        }

        strokeWidth = (float) jsonObject.optDouble(KEY_STROKE_WIDTH);
        isShadow = jsonObject.optBoolean(KEY_IS_SHADOW);
        shadowWidth = (float) jsonObject.optDouble(KEY_SHADOW_WIDTH);
        if (isShadow) {
            shadowColor = new TemplateColor();
            shadowColor.readJson(jsonObject.optJSONObject(KEY_SHADOW_COLOR));
        }
        labelColor = new TemplateColor();
        // The label colour is dropped when it cannot be read, so getWordExt attaches no
        // background.
        if (!labelColor.readJson(jsonObject.optJSONObject(KEY_LABEL_COLOR)))
            labelColor = null;

        isBold = jsonObject.optBoolean(KEY_IS_BOLD);
        isItalic = jsonObject.optBoolean(KEY_IS_ITALIC);

        angle = jsonObject.optInt(KEY_ANGLE);

        JSONArray array = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);

        // Keyframes that fail to parse are skipped; without the array, animateKeyList keeps its
        // earlier value.
        if (array != null) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AnimKeyframe keyframe = new AnimKeyframe();
                if (keyframe.readJson(array.optJSONObject(i))) {
                    animateKeyList.add(keyframe);
                }
            }
        }
        flowerTextType = jsonObject.optInt(KEY_FLOWER);

        sizeShow.readJson(jsonObject.optJSONObject(KEY_SIZE));
        centerF.readJson(jsonObject.optJSONObject(KEY_CENTER));

        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);

        imageAnimation = new SubAnim();
        if (!imageAnimation.readJson(jsonObject.optJSONObject(KEY_IMAGE_ANIMATION))) {
            imageAnimation = null;
        }

        // A missing text box sets the field to null, and getWordExt then falls back to the unit
        // rect.
        if (!textShowRectF.readJson(jsonObject.optJSONObject(KEY_TEXT_SHOW)))
            textShowRectF = null;

        scale = (float) jsonObject.optDouble(KEY_SCALE);

        isVertical = jsonObject.optBoolean(KEY_IS_VERTICAL_TEXT);

        textAlpha = (float) jsonObject.optDouble(KEY_TEXT_ALPHA);
        shadowAlpha = (float) jsonObject.optDouble(KEY_SHADOW_ALPHA);
        strokeAlpha = (float) jsonObject.optDouble(KEY_STROKE_ALPHA);

        return true;
    }


    @Override
    public JSONObject toJson() {
        // With no bubble folder the result is an empty object with no keys at all.
        JSONObject jsonObj = new JSONObject();
        if (TextUtils.isEmpty(imageFolderPath))
            return jsonObj;

        try {
            jsonObj.put(KEY_IDENTIFIER, identifier);
            jsonObj.put(KEY_GROUP_ID, groupId);
            jsonObj.put(KEY_IMAGE_FOLDER_PATH, imageFolderPath);

            jsonObj.put(KEY_FONT_PATH, fontPath);
            jsonObj.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            jsonObj.put(KEY_MIRROR_VERTICAL, isVerticalMirror);

            Helper.putNumber(jsonObj, KEY_TIME_LINE_FROM, timelineFrom);
            Helper.putNumber(jsonObj, KEY_TIME_LINE_TO, timelineTo);

            jsonObj.put(KEY_TEXT, text);
            jsonObj.put(KEY_TEXT_ALIGNMENT, textAlignment);
            if (textColor != null)
                jsonObj.put(KEY_TEXT_COLOR, textColor.toJson());

            jsonObj.put(KEY_OPACITY, mAlpha);
            jsonObj.put(KEY_IS_STROKE, isStroke);

            Helper.putNumber(jsonObj, KEY_STROKE_WIDTH, strokeWidth);
            if (strokeColor != null)
                jsonObj.put(KEY_STROKE_COLOR, strokeColor.toJson());

            jsonObj.put(KEY_IS_SHADOW, isShadow);

            Helper.putNumber(jsonObj, KEY_SHADOW_WIDTH, shadowWidth);
            if (shadowColor != null)
                jsonObj.put(KEY_SHADOW_COLOR, shadowColor.toJson());

            if (labelColor != null)
                jsonObj.put(KEY_LABEL_COLOR, labelColor.toJson());
            jsonObj.put(KEY_IS_BOLD, isBold);
            jsonObj.put(KEY_IS_ITALIC, isItalic);

            jsonObj.put(KEY_ANGLE, angle);

            if (animateKeyList != null && animateKeyList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe keyframe : animateKeyList) {
                    array.put(keyframe.toJson());
                }
                jsonObj.put(KEY_ANIM_KEYFRAME, array);
            }
            jsonObj.put(KEY_FLOWER, flowerTextType);

            // setHideXY and setHideWH change sizeShow and centerF themselves each time toJson
            // runs, not just a copy used for output.
            sizeShow.setHideXY();
            jsonObj.put(KEY_SIZE, sizeShow.toJson());
            centerF.setHideWH();
            jsonObj.put(KEY_CENTER, centerF.toJson());

            jsonObj.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObj.put(KEY_RESOURCE_ID, networkResourceId);

            if (imageAnimation != null)
                jsonObj.put(KEY_IMAGE_ANIMATION, imageAnimation.toJson());
            if (textShowRectF != null)
                jsonObj.put(KEY_TEXT_SHOW, textShowRectF.toJson());

            Helper.putNumber(jsonObj, KEY_SCALE, scale);
            jsonObj.put(KEY_IS_VERTICAL_TEXT, isVertical);
            Helper.putNumber(jsonObj, KEY_TEXT_ALPHA, textAlpha);
            Helper.putNumber(jsonObj, KEY_SHADOW_ALPHA, shadowAlpha);
            Helper.putNumber(jsonObj, KEY_STROKE_ALPHA, strokeAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Fills the fields from an editor WordInfo. Returns false when the data or its caption object
     * is null, or when neither its style id nor the default style id has a StyleInfo.
     */
    @Deprecated
    @Override
    public boolean setData(WordInfo data) {
        if (data == null)
            return false;
        CaptionObject object = data.getCaptionObject();
        if (object == null)
            return false;
        StyleInfo styleInfo = SubUtils.getInstance().getStyleInfo(data.getStyleId());
        if (styleInfo == null) {
            styleInfo = SubUtils.getInstance().getStyleInfo(SubUtils.DEFAULT_STYLE_ID);
            if (styleInfo == null)
                return false;
        }

        identifier = "subtitle_" + data.getId();

        imageFolderPath = styleInfo.mlocalpath;
        fontPath = data.getTtfLocalPath();
        ArrayList<CaptionLiteObject> range = object.getList();
        if (range != null && !range.isEmpty()) {
            // Mirroring is taken only from the first caption item; the mirror flags are only set
            // to true here, never reset.
            FlipType type = range.get(0).getFlipType();
            if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                isVerticalMirror = true;
                isHorizontalMirror = true;
            } else if (type == FlipType.FLIP_TYPE_VERTICAL)
                isVerticalMirror = true;
            else if (type == FlipType.FLIP_TYPE_HORIZONTAL)
                isHorizontalMirror = true;
        }
        timelineFrom = object.getTimelineStart();
        timelineTo = object.getTimelineEnd();
        text = data.getInputText();

        textAlignment = object.getTextAlignment();

        textColor = new TemplateColor();
        textColor.setData(data.getInputTextColor());

        mAlpha = data.getInputTextColorAlpha();
        // Stroke is treated as enabled exactly when the stroke colour is non-zero.
        isStroke = data.getStrokeColor() != 0;

        if (isStroke) {
            strokeColor = new TemplateColor();
            strokeColor.setData(data.getStrokeColor());
        }
        strokeWidth = data.getInputTextStrokeWidth();
        isShadow = data.isShadow();
        if (isShadow) {
            shadowColor = new TemplateColor();
            shadowColor.setData(data.getShadowColor());
        }

        shadowWidth = data.getShadowWidth();

        // The label colour is always created here, even for a background of 0, which getWordExt
        // then ignores.
        labelColor = new TemplateColor();
        labelColor.setData(data.getBackground());

        isBold = data.isBold();
        isItalic = data.isItalic();

        // The cast applies before the modulo, and negative results are shifted into 0..359: -450.7
        // becomes -450, then -90, then 270, while 725 becomes 5.
        angle = (int) data.getRotateAngle() % 360;
        if (angle < 0)
            angle = 360 + angle;

        List<AnimationObject> animationObjectList = data.getCaptionObject().getAnimationObjectList();

        if (animationObjectList != null && !animationObjectList.isEmpty()) {

            animateKeyList = new ArrayList<>();
            for (AnimationObject o : animationObjectList) {//动画
                AnimKeyframe keyframe = new AnimKeyframe();
                keyframe.setData(o);
                keyframe.setMedia(false);
                animateKeyList.add(keyframe);
            }
        }

        //花字
        FlowerTextInfo flowerTextInfo = data.getFlowerTextInfo();
        if (flowerTextInfo != null) {
            flowerTextType = flowerTextInfo.getIndex();
        }

        // Width and height are stored divided by this scale, and the centre is the show rect
        // centre, or the caption centre when there is no show rect.
        scale = data.getDisf();
        RectF showRectF = object.getShowRectF();
        if (showRectF != null) {
            sizeShow.setSize(showRectF.width() / scale, showRectF.height() / scale);
            centerF.x = showRectF.centerX();
            centerF.y = showRectF.centerY();
        } else {
            centerF.setPintF(object.getCenter());
        }

        networkCategoryId = data.getSortId();
        networkResourceId = data.getResourceId();

        CaptionAnimation animation = data.getCaptionAnimation();
        // The animation is kept only when at least one of its in or out types is set.
        if (animation != null && !(animation.getAnimationType() == null && animation.getAnimationTypeOut() == null)) {
            imageAnimation = new SubAnim();
            imageAnimation.setCenterPointF(object.getCenter());
            imageAnimation.setData(animation);
        }

        // A missing or empty text rect is replaced by the unit rect (0,0,1,1).
        RectF textRectF = data.getCaptionObject().getTextRectF();
        if (textRectF == null || textRectF.isEmpty()) {
            textRectF = new RectF(0, 0, 1, 1);
        }

        // The text box is stored as the centre of the rect plus its size times scale, which
        // getWordExt divides back out.
        textShowRectF.x = textRectF.centerX();
        textShowRectF.y = textRectF.centerY();
        // 应该是输入框的宽高*scale


        textShowRectF.width = textRectF.width() * scale;
        textShowRectF.height = textRectF.height() * scale;

        // Text alpha is always stored as fully opaque here.
        textAlpha = 1;
        shadowAlpha = data.getTextStrokeAlpha();// shadow 暂时没值取，用描边替换
        strokeAlpha = data.getTextStrokeAlpha();
        // Vertical text comes from the style, not from the WordInfo.
        isVertical = styleInfo.vertical;
        return true;
    }
}
