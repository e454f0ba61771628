/*
 * Converts a timeline caption (WordBaseExt) to and from a template record. setData copies a live
 * caption's timing, rotation, scale, show rect, resource folder, per-label WordItems and keyframe
 * animations into fields. json and toJson write those fields out, and readJson reads them back.
 * getData rebuilds a caption from the fields by resolving folderPath against a base path, loading
 * a text-template or bubble-style config and adding each WordItem's label. moveFile copies the
 * resource folder into an export directory and rewrites the stored paths. getData caches its
 * result in mWordInfoExt, and two static maps share parsed configs across instances, keyed by
 * resolved path.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvovik.database.WordData;
import com.pelvovik.handler.caption.AnimApplyHelper;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordCaptionInfoExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.PagTextHelper;
import com.pelvovik.utils.helper.TemplateHelper;
import com.pelvovik.utils.helper.captionhelper.BubbleHelper;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.ReplaceableText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间线字幕导入导出
 */
public abstract class TemplateBaseWordExt extends BaseTemplateWordTemplate implements BaseInfo<WordBaseExt> {
    private static final String TAG = "TemplateBaseWordExt";
    /**
     * Shared by every instance and keyed by the resolved resource path, so a text template config
     * is parsed once per path; nothing in this class removes entries.
     */
    static HashMap<String, SubTemplateInfo> mTemplateCache = new HashMap<>();
    /**
     * Per-path cache of bubble styles; getData stores a style here only when it was read from the
     * caption's own config.json, never when the default style was substituted.
     */
    static HashMap<String, StyleInfo> mStyleCache = new HashMap<>();
    /**
     * Joined with a caption id to form identifier, e.g. id 42 gives "subtitle_42"; setData builds
     * it this way and isSameId compares against the same concatenation.
     */
    public static final String IDENTIFIER_TAG = "subtitle_";
    /**
     * Default type for ordinary text captions; json writes wrap, lock, scale, keyframe and mask
     * keys only for this type or when isCaption is set.
     */
    public static final int subText = 0;
    @Deprecated
    public static final int pagSub = 1;
    @Deprecated
    public static final int pag_sticker_text = 2;
    @Deprecated
    public static final String KEY_TYPE = "type";
    @Deprecated
    private static final String KEY_PREVIEW = "previewSize";
    @Deprecated
    private static final String KEY_PREVIEW_WIDTH = "width";
    @Deprecated
    private static final String KEY_PREVIEW_HEIGHT = "height";
    private static final String KEY_MASK = "mask";
    private static final String KEY_MASK_COLOR = "maskColor";
    private static final String KEY_MASK_ALPHA = "maskAlpha";
    /**
     * Set once by the constructor; when true getData builds a WordCaptionInfoExt whatever type
     * holds, and json writes the caption-specific keys.
     */
    private final boolean isCaption;
    /**
     * 抠取
     */
    private boolean mIsExtractWord = false;
    /**
     * json treats Integer.MIN_VALUE as "no mask"; any other value, including the default 0, causes
     * maskAlpha, maskColor and mask to be written.
     */
    public int mMaskColor;
    public float mMaskAlpha;
    public boolean mIsMask = false;
    public float mAlpha = 1.0f;
    private float wordWarpSize = 0f;//保存字幕换行宽
    private boolean isLockWidth;//是否固定宽
    private boolean isLockHeight;//是否固定高
    /**
     * Written as "extensionDirection" only when one of the lock flags is set, so readJson
     * otherwise restores 0.
     */
    private int direct;//拉伸方向
    /**
     * 是否是文字模板
     */
    private boolean isTextTemplate = false;
    /**
     * 字幕类型
     */
    private int type = subText;
    /**
     * Assigned by the constructor; getData uses it when parentSize is null, and also for the PAG
     * rect and the old-version font refit.
     */
    private Point previewSize;

    /**
     * 父空间的大小 所以坐标都是对应这个大小
     */
    @Deprecated
    public Point parentSize;

    /**
     * width and height describe the preview that the show rect coordinates refer to; isCaption
     * selects the caption object type that getData creates.
     */
    public TemplateBaseWordExt(int width, int height, boolean isCaption) {
        previewSize = new Point(width, height);
        this.isCaption = isCaption;
    }

    /**
     * Pushes the size into the caption of mWordInfoExt without the extra flag, so it must only run
     * once getData has created that object; a null size is ignored.
     */
    private void applyPreviewSize(Point previewSize) {
        if (previewSize != null) {
            mWordInfoExt.getCaption().setParentSize(previewSize.x, previewSize.y, false);
        }
    }

    public boolean isExtractWord() {
        return mIsExtractWord;
    }

    /**
     * True only when identifier equals the prefix plus the given caption's id, matching what
     * setData stores.
     */
    public boolean isSameId(WordBaseExt wordBaseExt) {
        return TextUtils.equals(IDENTIFIER_TAG + wordBaseExt.getId(), identifier);
    }

    public boolean isTextTemplate() {
        return isTextTemplate;
    }

    public void setExtractWord(boolean extractWord) {
        mIsExtractWord = extractWord;
    }

    public void setTextTemplate(boolean textTemplate) {
        isTextTemplate = textTemplate;
    }

    @Override
    public ResultInfo moveFile(String newDataFileName, String toDirPath, String newPath) {
        ResultInfo resultInfo = null;
        // mSuccess set means an earlier call completed, so a repeat call reports success without
        // copying again.
        if (mSuccess) {
            return new ResultInfo();
        }
        // Set before copying so that the copy error callbacks can clear it; a failure leaves it
        // false and allows a later retry.
        mSuccess = true;
        // Items move their own files first; the first failing item stops the move and its result
        // is returned.
        for (WordItem item : itemList) {
            resultInfo = item.moveFile(newDataFileName, toDirPath, newPath);
            if (resultInfo.isFail()) {
                mSuccess = false;
                return resultInfo;
            }
        }
        String dirFileName = null;
        // folderPath may name a single file, such as a PAG file kept by setData, or a whole
        // folder; the two cases are copied differently.
        if (!TextUtils.isEmpty(folderPath)) {
            File sourceFile = new File(folderPath);
            if (!sourceFile.isDirectory()) {
                String fileName = sourceFile.getName();
                File newFile = new File(toDirPath, fileName);
                // An existing file in the target directory is kept rather than overwritten, but
                // folderPath is still rewritten below.
                if (!newFile.exists()) {
                    FileUtils.syncCopyFile(sourceFile, newFile, new FileUtils.IExport2() {
                        @Override
                        public void onError() {
                            mSuccess = false;
                        }

                        @Override
                        public boolean onProgress(int progress, int total) {
                            return false;
                        }
                    });
                    if (!mSuccess) {
                        return new ResultInfo(folderPath + "move error");
                    }
                }
                // The file case returns here, so items are not rebased with fixUnMovePath; only
                // the directory case reaches that step.
                folderPath = newPath + "/" + fileName;
                return new ResultInfo();
            } else {
                // The directory is copied as a whole under its own name, without checking whether
                // the target already exists.
                dirFileName = sourceFile.getName();
                File newDirFile = new File(toDirPath, dirFileName);
                FileUtils.syncCopyFolder(sourceFile, newDirFile, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int progress, int total) {
                        return false;
                    }
                });
                if (!mSuccess) {
                    return new ResultInfo(folderPath + "move error");
                }
            }
        }
        // After a folder copy each item receives the new and the old folder path so its own paths
        // that pointed into the old folder can be rebased.
        if (!TextUtils.isEmpty(dirFileName)) {
            final String oldPath = folderPath;
            folderPath = newPath + "/" + dirFileName;
            for (WordItem item : itemList) {
                item.fixUnMovePath(folderPath, oldPath);
            }
        }
        return new ResultInfo();
    }

    /**
     * Inverse of the normalisation in setMask: relative values become absolute inside outRect,
     * e.g. left 100, width 200 and x 0.25 give x = 100 + 0.25 * 200 = 150.
     */
    public void restoreMask(RectF outRect) {
        showInfo.x = outRect.left + showInfo.x * outRect.width();
        showInfo.y = outRect.top + showInfo.y * outRect.height();
        showInfo.width *= outRect.width();
        showInfo.height *= outRect.height();
    }

    /**
     * Captures a masked caption with its show rect expressed relative to outRect, so each edge
     * becomes a 0..1 fraction; e.g. rect left 150 in outRect left 100, width 200 gives (150 - 100)
     * / 200 = 0.25. A null object leaves every field unchanged.
     */
    public void setMask(CaptionExtObject pagCaptionObject, String identifier, RectF outRect) {
        if (null == pagCaptionObject) {
            return;
        }
        this.identifier = identifier;
        timelineFrom = pagCaptionObject.getStartTimeline();
        timelineTo = pagCaptionObject.getEndTimeline();
        // Rotation is stored negated and truncated to whole degrees; getData negates it again when
        // rebuilding.
        angle = (int) -pagCaptionObject.getRotateCaption();
        this.scale = pagCaptionObject.getScale();
        RectF rectF = new RectF(pagCaptionObject.getShowRectF());
        rectF.left = (rectF.left - outRect.left) / outRect.width();
        rectF.top = (rectF.top - outRect.top) / outRect.height();
        rectF.right = (rectF.right - outRect.left) / outRect.width();
        rectF.bottom = (rectF.bottom - outRect.top) / outRect.height();
        showInfo.setShowRectF(rectF);
        // Masked captions take their resource folder and network ids from the default style rather
        // than from the caption itself.
        StyleInfo selectStyle = SubUtils.getInstance().getDefaultStyle();
        folderPath = selectStyle.mlocalpath;
        networkCategoryId = selectStyle.category;
        networkResourceId = selectStyle.resourceId;
        // Cleared before refilling so that repeated calls do not accumulate items.
        itemList.clear();
        ArrayList<CaptionItem> captionList = pagCaptionObject.getCaptionAll();
        if (null != captionList && !captionList.isEmpty()) {
            for (CaptionItem item : captionList) {
                WordItem wordItem = new WordItem(pagCaptionObject.isAutoSize());
                wordItem.setData(item);
                itemList.add(wordItem);
            }
        }
        // A fresh id is generated rather than taken from the caption.
        id = Utils.getNanoSuffix();
        mMaskColor = pagCaptionObject.getMaskColor();
        mMaskAlpha = pagCaptionObject.getMaskAlpha();
        mIsMask = true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        mAlpha = Helper.readAlpha(jsonObject);
        wordWarpSize = (float) jsonObject.optDouble("wordWarpSize", 0);
        isLockWidth = jsonObject.optBoolean("isLockWidth", false);
        isLockHeight = jsonObject.optBoolean("isLockHeight", false);
        direct = jsonObject.optInt("extensionDirection");
        identifier = jsonObject.optString("identifier");
        identifierScene = jsonObject.optString("identifierScene");
        groupId = jsonObject.optInt("groupId", 0);
        readJsonAppend(jsonObject);
        angle = jsonObject.optInt("angle");
        scale = (float) jsonObject.optDouble("scale");
        showInfo.readJson(jsonObject.optJSONObject("showRectF"));
        folderPath = jsonObject.optString("folderPath");
        networkCategoryId = jsonObject.optString("networkCategoryId");
        networkResourceId = jsonObject.optString("networkResourceId");
        // Records that carry no networkResourceId fall back to the value under "id".
        if (TextUtils.isEmpty(networkResourceId)) {
            networkResourceId = jsonObject.optString("id");
        }
        itemList.clear();
        JSONArray array = jsonObject.optJSONArray("wordItem");
        if (null != array && array.length() > 0) {
            JSONObject object;
            WordItem item;
            for (int i = 0; i < array.length(); i++) {
                // Items are read with auto size off; entries whose readJson returns false are
                // dropped, so later items shift to lower indexes.
                item = new WordItem(false);
                object = array.optJSONObject(i);
                if (item.readJson(object)) {
                    itemList.add(item);
                }
            }
        }
        // Always replaced with a new list, so after readJson it is non-null even when the key is
        // absent.
        animateKeyList = new ArrayList<>();
        array = jsonObject.optJSONArray("keyFrameAnimates");
        if (null != array && array.length() > 0) {
            JSONObject object;
            AnimKeyframe animInfo;
            for (int i = 0; i < array.length(); i++) {
                animInfo = new AnimKeyframe();
                object = array.optJSONObject(i);
                if (animInfo.readJson(object)) {
                    animateKeyList.add(animInfo);
                }
            }
        }
        speechPath = jsonObject.optString("speechPath");
        mMaskAlpha = (float) jsonObject.optDouble(KEY_MASK_ALPHA);
        mMaskColor = jsonObject.optInt(KEY_MASK_COLOR);

        level = jsonObject.optInt("level");
        asp = (float) jsonObject.optDouble("asp");
        mIsMask = jsonObject.optBoolean(KEY_MASK);
        // 这个是兼容旧版本
        JSONObject parentSizeObj = jsonObject.optJSONObject(KEY_PREVIEW);
        // parentSize is set only when this older object is present; getData then prefers it over
        // the constructor's preview size.
        if (parentSizeObj != null) {
            int width = parentSizeObj.optInt(KEY_PREVIEW_WIDTH);
            int height = parentSizeObj.optInt(KEY_PREVIEW_HEIGHT);
            parentSize = new Point(width, height);
        }

        // Refilled from the record; getData rebuilds it from the labels only when it stays empty.
        contentList.clear();
        array = jsonObject.optJSONArray("content");
        if (null != array && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                contentList.add(array.optString(i));
            }
        }
        // Any non-null object counts as read.
        return true;
    }

    @Override
    public boolean setData(WordBaseExt wordBaseExt) {
        if (wordBaseExt == null) {
            return false;
        }
        // Built from the caption id so that isSameId matches this caption later.
        identifier = TemplateBaseWordExt.IDENTIFIER_TAG + wordBaseExt.getId();
        if (wordBaseExt.isCV()) {
            speechPath = wordBaseExt.getSpeechPath();
        }
        id = wordBaseExt.getId();
        identifierScene = wordBaseExt.getIdentifierScene();
        // Start and end are converted from integer milliseconds to seconds; getData converts them
        // back with floatToMillis.
        timelineFrom = Utils.intMillisToSeconds(wordBaseExt.getStart());
        timelineTo = Utils.intMillisToSeconds(wordBaseExt.getEnd());
        angle = (int) -wordBaseExt.getAngle();
        // The PAG branch returns early, so lock, scale, mask and keyframe fields keep whatever
        // values they held before.
        if (wordBaseExt instanceof WordPagCaptionInfoExt) {
            WordPagCaptionInfoExt pagCaptionInfoExt = (WordPagCaptionInfoExt) wordBaseExt;
            CaptionPagObject pagCaptionObject = pagCaptionInfoExt.getPagCaption();
            if (pagCaptionInfoExt.isPagSticker()) {
                type = pag_sticker_text;
            } else {
                type = pagSub;
            }
            mAlpha = pagCaptionObject.getAlpha();
            showInfo.setShowRectF(pagCaptionObject.getShowRectF());
            File file = new File(pagCaptionObject.getPath());
            if (file.isFile()) {
                // When the PAG file sits in a folder whose name ends with "asset", folderPath is
                // the file itself; otherwise it is the containing folder, and moveFile then copies
                // one file or the whole folder.
                if (file.getParent().endsWith("asset")) {
                    folderPath = file.getAbsolutePath();
                } else {
                    folderPath = file.getParent();
                }
            }
            itemList.clear();
            int num = pagCaptionObject.getReplaceableTextNum();
            WordItem wordItem;
            // One WordItem is created for each replaceable text, in index order; getData applies
            // them back by the same index.
            for (int i = 0; i < num; i++) {
                ReplaceableText replaceableText = pagCaptionObject.getReplaceableText(i);
                wordItem = new WordItem(false);
                wordItem.setReplaceableText(replaceableText);
                itemList.add(wordItem);
            }
            return true;
        } else {
            type = subText;
        }

        wordWarpSize = wordBaseExt.getCaption().getWordWarpSize();
        isLockWidth = wordBaseExt.lockWidth;
        isLockHeight = wordBaseExt.lockHeight;
        direct = wordBaseExt.direct;
        mIsExtractWord = wordBaseExt.getIsExtractWord();
        CaptionExtObject captionObject = wordBaseExt.getCaption();
        scale = captionObject.getScale();
        showInfo.setShowRectF(captionObject.getShowRectF());

        isTextTemplate = wordBaseExt.isTextTemplate();
        // Text templates record the template source and bubbles record the bubble source; the
        // chosen folderPath is also handed to every item as its bubble path.
        if (isTextTemplate) {
            folderPath = wordBaseExt.getTemplateLocalPath();
            networkCategoryId = wordBaseExt.getTemplateCategory();
            networkResourceId = wordBaseExt.getTemplateResourceId();
        } else {
            folderPath = wordBaseExt.getBubblePath();
            networkCategoryId = wordBaseExt.getBubbleCategory();
            networkResourceId = wordBaseExt.getBubbleResourceId();
        }
        itemList.clear();
        ArrayList<CaptionItem> captionList = captionObject.getCaptionAll();

        if (null != captionList && !captionList.isEmpty()) {
            int size = captionList.size();
            WordItem wordItem;
            CaptionItem item;
            CaptionItemStyle styleInfo;
            Map<Integer, CaptionItemStyle> captionStyleMap = wordBaseExt.getCaptionStyleMap();
            // m is the label index and serves as the key into the style map and the animation
            // lists.
            for (int m = 0; m < size; m++) {
                item = captionList.get(m);
                wordItem = new WordItem(wordBaseExt.getCaption().isAutoSize());
                wordItem.setData(item);
                RectF labelShowRectF = item.getLabelShowRectF();
                // An empty label rect leaves the rect taken by setData(item) unchanged.
                if (!labelShowRectF.isEmpty()) {
                    wordItem.fixShowRectF(labelShowRectF);
                }
                styleInfo = captionStyleMap.get(m);
                if (null != styleInfo) {
                    wordItem.setFlower(styleInfo.getFlower());
                }
                wordItem.setBubblePath(folderPath);
                ArrayList<AnimCustom> animCustomList = new ArrayList<>();
                // A group animation at this index takes precedence; only when none exists are the
                // in and out animations collected, typed 1 and 2, while a group animation is typed
                // 3. A custom paint, when present, is stored instead of its parent and inherits
                // the parent's type.
                AnimInfo inGroupAnim = wordBaseExt.getAnimGroupList().get(m);
                if (null == inGroupAnim) {
                    inGroupAnim = wordBaseExt.getAnimInList().get(m);
                    if (null != inGroupAnim) {
                        inGroupAnim.setAnimType(1);
                        AnimInfo paintInfo = inGroupAnim.getCustomPaint();
                        AnimCustom animCustom = new AnimCustom();
                        if (null != paintInfo) {
                            paintInfo.setAnimType(inGroupAnim.getAnimType());
                            animCustom.setData(paintInfo);
                        } else {
                            animCustom.setData(inGroupAnim);
                        }
                        animCustomList.add(animCustom);
                    }

                    inGroupAnim = wordBaseExt.getAnimOutList().get(m);
                    if (null != inGroupAnim) {
                        inGroupAnim.setAnimType(2);
                        AnimInfo paintInfo = inGroupAnim.getCustomPaint();
                        AnimCustom animCustom = new AnimCustom();
                        if (null != paintInfo) {
                            paintInfo.setAnimType(inGroupAnim.getAnimType());
                            animCustom.setData(paintInfo);
                        } else {
                            animCustom.setData(inGroupAnim);
                        }
                        animCustomList.add(animCustom);
                    }

                } else {
                    inGroupAnim.setAnimType(3);
                    AnimCustom animCustom = new AnimCustom();
                    animCustom.setData(inGroupAnim);
                    animCustomList.add(animCustom);
                }
                wordItem.setAnim(animCustomList);
                itemList.add(wordItem);
            }
        }

        // The keyframe list is replaced only when the caption has frames; otherwise a list left by
        // an earlier readJson remains. Each frame is marked as non-media.
        List<AnimationObject> animationList = captionObject.getKeyFrameAnimateList();
        if (null != animationList && !animationList.isEmpty()) {
            animateKeyList = new ArrayList<>();
            for (AnimationObject anim : animationList) {
                AnimKeyframe info = new AnimKeyframe();
                info.setData(anim);
                info.setMedia(false);
                animateKeyList.add(info);
            }
        }

        mMaskColor = captionObject.getMaskColor();
        mMaskAlpha = captionObject.getMaskAlpha();
        mAlpha = wordBaseExt.getCaption().getAlpha();

        level = wordBaseExt.getLevel();
        asp = wordBaseExt.getPreviewAsp();
        // Called after itemList is complete so label animations can be matched to the finished
        // items.
        CaptionHelper.labelAnimList(wordBaseExt, itemList);
        return true;
    }


    /**
     * Writes the shared fields for every type; the type-specific keys follow further down.
     */
    private void json(JSONObject object) throws JSONException {
        object.put("alpha", mAlpha);
        object.put("identifier", identifier);
        object.put("identifierScene", identifierScene);
        object.put("groupId", groupId);
        Helper.putNumber(object, "timelineFrom", timelineFrom);
        Helper.putNumber(object, "timelineTo", timelineTo);
        object.put("angle", angle);
        // The constant 3 is written for every record.
        object.put("pipType", 3);
        object.put("showRectF", showInfo.toJson());
        object.put("speechPath", speechPath);
        object.put("folderPath", folderPath);
        object.put("networkCategoryId", networkCategoryId);
        object.put("networkResourceId", networkResourceId);
        JSONObject itemObject;
        if (!itemList.isEmpty()) {
            JSONArray array = new JSONArray();
            for (WordItem item : itemList) {
                itemObject = item.toJson();
                array.put(itemObject);
            }
            object.put("wordItem", array);
        }

        // PAG records written by a non-caption instance carry no wrap width, scale, keyframes or
        // mask, so readJson restores defaults for these.
        if (isCaption || type == TemplateBaseWordExt.subText) {
            object.put("wordWarpSize", wordWarpSize);
            // Lock flags and direction are written only when a lock is active; readJson then
            // defaults to false and 0.
            if (isLockWidth || isLockHeight) {

                object.put("isLockWidth", isLockWidth);
                object.put("isLockHeight", isLockHeight);
                object.put("extensionDirection", direct);
            }
            Helper.putNumber(object, "scale", scale);

            JSONObject animObject;
            if (null != animateKeyList && !animateKeyList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe info : animateKeyList) {
                    animObject = info.toJson();
                    array.put(animObject);
                }
                object.put("keyFrameAnimates", array);
            }
            if (mMaskColor != Integer.MIN_VALUE) {
                Helper.putNumber(object, KEY_MASK_ALPHA, mMaskAlpha);
                object.put(KEY_MASK_COLOR, mMaskColor);
                object.put(KEY_MASK, mIsMask);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (itemList.isEmpty()) {
            return object;
        }
        try {
            json(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * A negative start is clamped to 0; the end time is not clamped.
     */
    private void readJsonAppend(JSONObject object) {
        timelineFrom = (float) object.optDouble("timelineFrom");
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) object.optDouble("timelineTo");
    }

    @Override
    @NonNull
    public String toString() {
        return "TemplateWordExt{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", groupId=" + groupId +
                ", identifierScene='" + identifierScene + '\'' +
                ", timelineFrom=" + timelineFrom +
                ", timelineTo=" + timelineTo +
                ", angle=" + angle +
                ", scale=" + scale +
                ", showInfo=" + showInfo +
                ", folderPath='" + folderPath + '\'' +
                ", networkCategoryId='" + networkCategoryId + '\'' +
                ", networkResourceId='" + networkResourceId + '\'' +
                ", itemList=" + itemList +
                ", animateKeyList=" + animateKeyList +
                ", speechPath='" + speechPath + '\'' +
                ", level=" + level +
                ", asp=" + asp +
                ", mWordInfoExt=" + mWordInfoExt +
                ", mSuccess=" + mSuccess +
                '}';
    }

    /**
     * Built once by getData and returned unchanged on later calls; applyPreviewSize also works on
     * it.
     */
    private WordBaseExt mWordInfoExt;
    /**
     * Completion flag of moveFile, cleared by copy error callbacks.
     */
    private boolean mSuccess;

    @Override
    public WordBaseExt getData(String oldPath) {
        if (mWordInfoExt == null) {

            // isCaption is checked first, so a caption instance never takes the PAG branch even
            // when type says PAG.
            if (isCaption) {
                mWordInfoExt = new WordCaptionInfoExt();
            } else if (type == pag_sticker_text || type == pagSub) {
                CaptionPagObject pagCaptionObject = PagTextHelper.createPagObject(TemplateUtils.getPath(oldPath, folderPath));
                WordPagCaptionInfoExt pagCaptionInfoExt = new WordPagCaptionInfoExt(pagCaptionObject);
                pagCaptionInfoExt.setPagSticker(type == pag_sticker_text);
                mWordInfoExt = pagCaptionInfoExt;
                mWordInfoExt.setTimeline(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));

                pagCaptionObject.setAngle(-angle);
                // The aspect ratio is the bound object's width over its height, e.g. 1920 by 1080
                // gives about 1.78, and it is fitted into the stored rect relative to previewSize.
                RectF pagRect = PagTextHelper.computePagRect(pagCaptionObject.getBindInternalObjectWidth() * 1f / pagCaptionObject.getBindInternalObjectHeight(), showInfo.getShowRectF(), previewSize);
                pagCaptionObject.setShowRectF(pagRect);

                int index = 0;
                // Using the smaller count ignores surplus items or surplus text slots instead of
                // reading past either list.
                int len = Math.min(itemList.size(), pagCaptionObject.getReplaceableTextNum());
                for (; index < len; index++) {
                    ReplaceableText replaceableText = pagCaptionObject.getReplaceableText(index);
                    WordItem wordItem = itemList.get(index);
                    wordItem.apply(replaceableText);
                }
                return mWordInfoExt;
            } else {
                mWordInfoExt = new WordInfoExt();
            }

            mWordInfoExt.lockWidth = isLockWidth;
            mWordInfoExt.lockHeight = isLockHeight;
            mWordInfoExt.direct = direct;
            mWordInfoExt.getCaption().setEnableCenterPosition(true);
            mWordInfoExt.setTimeline(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));

            String resultPath = TemplateUtils.getPath(oldPath, folderPath);
            String path = null;
            // When a non-empty config.json is found, path becomes its folder and isTextTemplate is
            // recomputed from a non-empty "text" array, overriding the value from setData; a parse
            // error leaves it as before.
            String configPath = PathUtils.resolveTxtPath(resultPath, "config.json");
            if (!TextUtils.isEmpty(configPath)) {
                File configFile = new File(configPath);

                String config = FileUtils.readTxtFile(configFile);
                if (!TextUtils.isEmpty(config)) {
                    path = configFile.getParent();

                    try {
                        JSONObject jsonObject = new JSONObject(config);
                        JSONArray textArray = jsonObject.optJSONArray("text");
                        isTextTemplate = (null != textArray && textArray.length() > 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            int size = itemList.size();
            int previewWidth = 1080;
            // parentSize from an older record takes precedence over the constructor's preview size
            // when the label width is chosen.
            Point ps = parentSize;
            if (ps == null) {
                ps = previewSize;
            }
            if (null != ps) {
                previewWidth = ps.x;
            }

            WordItem wordItem;
            CaptionItem captionItem;
            float diffScale = 1.0f;

            SubTemplateInfo templateInfo = null;
            StyleInfo styleInfo = null;
            // A null result from parsingConfig is stored too, so later lookups for that path also
            // get null from the cache.
            if (isTextTemplate) {
                templateInfo = mTemplateCache.get(resultPath);
                if (templateInfo == null) {
                    templateInfo = SubTemplateManager.getInstance().parsingConfig(resultPath);
                    mTemplateCache.put(resultPath, templateInfo);
                }
            } else {
                // Style lookup order: the cached style for this path, then the config next to the
                // caption, then the default style's config.json. Using the default leaves
                // styleInfo non-null, which blocks caching below.
                if (configPath != null) {
                    styleInfo = mStyleCache.get(resultPath);
                    if (styleInfo == null) {
                        File configFile = new File(configPath);
                        if (FileUtils.isExist(configFile)) {
                            path = configFile.getParent();
                        } else {
                            styleInfo = SubUtils.getInstance().getDefaultStyle();
                            configFile = new File(styleInfo.mlocalpath, "config.json");
                            if (FileUtils.isExist(configFile)) {
                                configPath = configFile.getParent();
                                path = configPath;
                            }
                        }

                        if (path != null && FileUtils.isExist(configFile)) {
                            // 未使用默认样式时才保存和缓存
                            boolean add = styleInfo == null;
                            // A new style is built from the chosen config, with pid from the hash
                            // of its folder path and ids from this record, and is filled by
                            // readConfig.
                            styleInfo = new StyleInfo(true,true);
                            styleInfo.pid = path.hashCode();
                            styleInfo.mlocalpath = configFile.getParent();
                            styleInfo.category = networkCategoryId;
                            styleInfo.resourceId = networkResourceId;
                            styleInfo.isdownloaded = true;
                            CommonStyleUtils.readConfig(configFile, styleInfo); //解析config json

                            if (add) {
                                // The style is registered with SubUtils, stored through WordData
                                // and cached, so later instances with the same path reuse it.
                                SubUtils.getInstance().addStyle(styleInfo);
                                WordData.getInstance().insert(styleInfo);
                                mStyleCache.put(resultPath, styleInfo);
                            }
                        }
                    }
                }
            }

            // oldPath is cut out of the config folder to get a relative base; e.g. oldPath "/a/b"
            // and path "/a/b/style1" give "/style1". String.replace removes every occurrence, not
            // only a leading one.
            String basePath = path != null ? path.replace(oldPath, "") : null;
            // Each item gets its preview width, index, template or style and base folder before
            // its own getData reads them. The caption index is set before applyAnimFlower so that
            // call works on that label, and diffScale ends with the last item's value.
            for (int index = 0; index < size; index++) {
                wordItem = itemList.get(index);
                wordItem.previewW = previewWidth;
                wordItem._index = index;
                wordItem.templateInfo = templateInfo;
                wordItem.styleInfo = styleInfo;
                wordItem.baseFolderPath = basePath;
                captionItem = wordItem.getData(oldPath); // 这里面设置data
                diffScale = wordItem.diffScale;
                mWordInfoExt.getCaption().addLabel(captionItem);
                mWordInfoExt.getCaption().setIndex(index);
                CaptionHelper.applyAnimFlower(wordItem.animCustomList, mWordInfoExt, wordItem, index, oldPath);
            }

            // Resets the caption's current label to the first one after all labels are added.
            mWordInfoExt.getCaption().setIndex(0);
            // Fixed fallback ids replace both values when either is null.
            if (networkCategoryId == null || networkResourceId == null) {
                networkCategoryId = "76362999";
                networkResourceId = "1007864";
            }

            if (isTextTemplate) {
                // A text template with an empty resource id uses the hash of its resolved path as
                // the id.
                if (TextUtils.isEmpty(networkResourceId)) {
                    networkResourceId = Integer.toString(resultPath.hashCode());
                }
                mWordInfoExt.setTextTemplateSource(networkCategoryId, networkResourceId);
                mWordInfoExt.setTextTemplateLocalPath(resultPath);

                // Content read from the record is kept; otherwise each label gives its text, or
                // its hint when the text is empty.
                if (contentList.isEmpty()) {
                    contentList.clear();
                    for (CaptionItem item : mWordInfoExt.getCaption().getCaptionAll()) {
                        String content = item.getTextContent();
                        if (TextUtils.isEmpty(content)) {
                            content = item.getHintContent();
                        }
                        contentList.add(content);
                    }
                }
                mWordInfoExt.setTemplate(showInfo.getShowRectF(), contentList);
            } else if (configPath != null) {
                if (styleInfo != null) {
                    int len = itemList.size();
                    for (int index = 0; index < len; index++) { // 未设置方向的项使用样式的方向
                        wordItem = itemList.get(index);
                        // -1 marks an item with no direction of its own.
                        if (wordItem.isVertical == -1) {
                            wordItem.reSetVertical(styleInfo.vertical);
                        }
                    }
                }

                mWordInfoExt.setBubble(networkCategoryId, networkResourceId, path);
            }

            CaptionExtObject captionObject = mWordInfoExt.getCaption();
            // Undoes the negation applied when the angle was stored.
            captionObject.setRotateCaption(-angle);
            captionObject.setOriginalRectF(null, showInfo.getShowRectF());
            AnimationObject animObj;
            if (animateKeyList != null) {
                List<AnimationObject> list = new ArrayList<>();
                for (AnimKeyframe frame : animateKeyList) {
                    animObj = frame.getData(oldPath);
                    if (null != animObj) {
                        list.add(animObj);
                    }
                }
                mWordInfoExt.getCaption().setKeyAnimate(list);
            }


            // 旧版本模板：恢复缩放
            if (TemplateUtils.tempVersion < 8) {
                // With a positive diffScale the recovered scale is scale / diffScale, e.g. 2 / 0.5
                // = 4. Otherwise every label's font is refitted, divided by scale and corrected by
                // fixTextSize, and scale is applied as is. The height passed in is w divided by
                // the preview aspect, e.g. 1080 / (1080 / 1920) = 1920.
                if (diffScale > 0) {
                    mWordInfoExt.setRecoverScale(scale / diffScale);
                } else {
                    float fv;
                    for (int index = 0; index < itemList.size(); index++) {
                        WordItem item = itemList.get(index);
                        captionItem = item.getData(null);
                        String contentText = captionItem.getTextContent();
                        int w = item.previewW;
                        fv = TemplateHelper.fitTextSize(contentText, w, w / (previewSize.x * 1f / previewSize.y), captionObject.getShowRectF(), captionItem.getShowRect(), captionItem.getFontFile(), item.wordKerning, captionItem.getVertical() == 1, item.lineSpacing);
                        fv /= scale;
                        captionItem.setFontSize(TemplateUtils.fixTextSize(fv, item.previewW));
                    }
                    mWordInfoExt.setRecoverScale(scale);
                }
            } else {
                mWordInfoExt.setRecoverScale(scale);
            }

            mWordInfoExt.setIdentifier(identifier);
            mWordInfoExt.setIdentifierScene(identifierScene);
            mWordInfoExt.setGroupId(groupId);
            mWordInfoExt.getCaption().setMaskAlpha(mMaskAlpha);
            mWordInfoExt.getCaption().setMaskColor(mMaskColor);

            // A non-empty speech path marks the rebuilt caption as CV.
            if (!TextUtils.isEmpty(speechPath)) {
                mWordInfoExt.setCV(true);
                mWordInfoExt.setSpeechPath(speechPath);
            }
            // Level and preview aspect are applied only when the stored aspect is positive.
            if (asp > 0) {
                mWordInfoExt.setLevel(level);
                mWordInfoExt.setPreviewAsp(asp);
            }

            mWordInfoExt.setTemplate(true);

            // parentSize takes precedence; otherwise a copy of previewSize is used so the caption
            // does not share this object's Point.
            Point parentPoint;
            if (parentSize != null) {
                parentPoint = parentSize;
            } else if (previewSize != null) {
                parentPoint = new Point(previewSize);
            } else {
                parentPoint = null;
            }
            mWordInfoExt.setParentSize(parentPoint);
            // Only bubble captions get the parent size on the caption and recoverBubble; a bubble
            // style with both width and height locked switches to auto size.
            if (!isTextTemplate) {
                mWordInfoExt.getCaption().setParentSize(parentPoint.x, parentPoint.y, false);

                mWordInfoExt.recoverBubble();
                if (BubbleHelper.isBubbleStyle(mWordInfoExt)) {
                    if (mWordInfoExt.lockWidth && mWordInfoExt.lockHeight) {
                        mWordInfoExt.getCaption().setAutoSize(true);
                    }
                }
            }
            captionObject.setWordWarpSize(wordWarpSize);
            captionObject.setAlpha(mAlpha);
            // Runs for both text templates and bubbles, after wrap width and alpha are set.
            applyPreviewSize(parentPoint);
            // 绑定动画
            if (TemplateUtils.tempVersion >= 9) {
                // For template version 9 and later, a caption object binds each item's animation
                // list by label index, then applyAnims runs with -1.
                if (mWordInfoExt instanceof WordCaptionInfoExt) {
                    WordCaptionInfoExt wordInfo = (WordCaptionInfoExt) mWordInfoExt;
                    int len = itemList.size();
                    for (int index = 0; index < len; index++) {
                        wordItem = itemList.get(index);
                        List<TemplateAnimBean> animList = wordItem.getAnimList();
                        CaptionHelper.bind(oldPath, index, wordInfo, animList);
                    }
                    AnimApplyHelper.applyAnims((WordCaptionInfoExt) mWordInfoExt, -1);
                }
            }
        }
        return mWordInfoExt;
    }



}
