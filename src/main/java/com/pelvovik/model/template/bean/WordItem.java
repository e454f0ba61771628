/*
 * Holds one caption entry of a template, text plus its style, placement, timing, background, glow,
 * ktv colors, text styles and animations, and converts it between template JSON, the engine's
 * CaptionItem and a ReplaceableText. readJson and setData fill the fields, and toJson writes them
 * back in one of two shapes, a reduced one once setReplaceableText has run and a full one
 * otherwise. getData builds a CaptionItem on its first call only, by running preConfig, then the
 * base style, then this entry's own fields, and returns that cached item afterwards. setBubblePath
 * marks font, flower and animation paths under a bubble folder, so moveFile leaves them in place
 * and fixUnMovePath rewrites them instead.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.fragment.subtitle.LabelStyleHandler;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubText;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.BackgroundConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;
import com.alvaza.models.caption.GlowConfig;
import com.alvaza.models.caption.ReplaceableText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:字幕以及花字
 */
public class WordItem extends BaseTemplateTextStyle implements BaseInfo<CaptionItem> {
    private static final String TAG = "WordItem";

    /**
     * The text is read from this key, and readJson falls back to KEY_TEXT_HINT when it is missing
     * or empty.
     */
    private static final String KEY_TEXT = "text";

    private static final String KEY_TEXT_HINT = "textHint";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_ALIGNMENT = "textAlignment";
    private static final String KEY_IS_VERTICAL_TEXT = "isVertical";
    private static final String KEY_ANGLE = "angle";
    /**
     * Legacy background modes: getData turns BG_1 into BackgroundConfig(0) and BG_2 into
     * BackgroundConfig(1), and BG_NONE means no legacy background is applied or written.
     */
    @Deprecated
    private static final int BG_NONE = -1;
    @Deprecated
    private static final int BG_1 = 0;
    @Deprecated
    private static final int BG_2 = 1;
    @Deprecated
    private static final String KEY_BACKGROUND_MODE = "backgroundMode";
    @Deprecated
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    /**
     * Stored in the JSON in degrees and kept in memory divided by 360.
     */
    private static final String KEY_CURVED = "curved";
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_GLOW_MODE = "glowMode";
    private static final String KEY_GLOW_COLOR = "glowColor";

    /**
     * Each ktv color is optional; readJson leaves the field null when the object is missing or
     * unreadable.
     */
    private static final String KEY_KTV_COLOR = "ktvColor";
    private static final String KEY_KTV_OUTLINE_COLOR = "ktvOutlineColor";
    private static final String KEY_KTV_SHADOW_COLOR = "ktvShadowColor";

    private static final String KEY_TIME_FROM = "startTime";
    private static final String KEY_TIME_DURATION = "duration";
    private static final String KEY_LINE_SPACING = "lineSpacing";
    private static final String KEY_WORD_KERNING = "wordSpacing";
    private static final String KEY_ANIM_CUSTOM = "animates";

    /**
     * Only read when "textStyles" is missing or empty; toJson never writes it.
     */
    @Deprecated
    private static final String KEY_LABEL_LIST = "labelStyleList";
    private static final String KEY_TEXT_STYLE_LIST = "textStyles";

    /**
     * 动画
     */
    private static final String KEY_ANIM_LIST = "animList";

    /**
     * Orientation unknown: applyVertical leaves the caption's alignment untouched and toJson omits
     * "isVertical".
     */
    static final int ERROR_VERTICAL = -1;
    /**
     * Glow modes: GLOW_1 becomes GlowConfig(0), GLOW_2 becomes GlowConfig(1), and GLOW_NONE
     * disables reading, writing and applying glow.
     */
    private static final int GLOW_NONE = -1;
    private static final int GLOW_1 = 0;
    private static final int GLOW_2 = 1;

    /**
     * Set to null by readJson when "showRectF" is absent; fixShowRectF and setData recreate it
     * before use.
     */
    private SizeInfo showInfo = new SizeInfo();
    /**
     * One alignment value; applyVertical puts it on the axis of the text direction and 1 on the
     * other axis.
     */
    private int textAlignment;
    private String textContent;
    /**
     * 旋转角度
     */
    public int angle;
    /**
     * 是否竖直
     * -1: 错误
     * 0: 非竖直;
     * 1: 竖直;
     */
    int isVertical = ERROR_VERTICAL;
    /**
     * 背景模式
     */
    @Deprecated
    public int bgMode;
    /**
     * 背景色
     */
    @Deprecated
    public TemplateColor backgroundColor;
    /**
     * 背景
     */
    private LabelBackground mLabelBackground;

    /**
     * 文字的发光
     */
    private int mGlowMode;
    /**
     * 发光颜色
     */
    private TemplateColor glowColor;

    /**
     * A null ktv color means not configured and getData skips it; setData always creates all
     * three.
     */
    private TemplateColor ktvColor;
    private TemplateColor ktvOutlineColor;
    private TemplateColor ktvShadowColor;

    /**
     * 弧度
     */
    private float mCurvedDegree;

    /**
     * Once set, toJson writes only the reduced replaceable-text shape.
     */
    private ReplaceableText mReplaceableText;
    /**
     * Built once by getData and returned on every later call; setData does not replace it.
     */
    private CaptionItem mCaptionItem;
    /**
     * The CaptionItem's own style list as last given to setData.
     */
    private List<CaptionTextStyle> mTextStylesList;
    /**
     * 花字模板
     */
    private List<TemplateItemTextStyle> mTemplateTextStyleList;

    /**
     * Both default to 0 when missing from the JSON.
     */
    private float startTime;
    private float duration;
    float lineSpacing;
    float wordKerning;
    private List<TemplateAnimBean> mAnimList;
    /**
     * Path prefix of a bubble folder; assets whose paths start with it are skipped by moveFile and
     * rewritten by fixUnMovePath.
     */
    private String mBubblePath;
    /**
     * 气泡字幕
     */
    ArrayList<AnimCustom> animCustomList;

    /**
     * Forwarded to the base style's getData and to every text style before they build their data.
     */
    int previewW;
    /**
     * preConfig uses templateInfo first and falls back to styleInfo only when templateInfo is
     * null.
     */
    SubTemplateInfo templateInfo;
    StyleInfo styleInfo;
    String baseFolderPath;
    /**
     * Index into templateInfo.getText(); an index past the end means no SubText is applied.
     */
    int _index;
    /**
     * 缩放比例
     */
    float diffScale = 1;
    /**
     * 是否自动计算字号auto size
     */
    private boolean isAutoTextSize = false;

    private WordItem() {
    }

    /**
     * Read from "extensionDirection" with 1 as default and passed straight to
     * CaptionItem.setDirect.
     */
    private int direct = 1;

    /**
     * The flag is handed to the base setData and to every text style created in setData.
     */
    public WordItem(boolean isAutoTextSize) {
        this.isAutoTextSize = isAutoTextSize;
    }

    /**
     * Copies this entry into a ReplaceableText: the font only when fontPath is non-empty, so an
     * existing font survives an empty one; the background only when both a background and its
     * color exist; and the stroke only when the width is positive and a color is set.
     */
    public void apply(ReplaceableText text) {
        text.text = textContent;
        if (!TextUtils.isEmpty(fontPath)) {
            text.font = fontPath;
        }
        LabelBackground background = mLabelBackground;
        if (background != null) {
            TemplateColor color = background.backgroundColor;
            if (color != null) {
                text.backgroundColor = color.getRGB();
                // Alpha is kept as 0 to 1 here and sent as 0 to 255. For example, 0.5 becomes 127
                // because the cast truncates. setReplaceableText divides by 255 to go back, giving about
                // 0.498.
                text.backgroundAlpha = (int) (color.getAlpha() * 255);
            }
        }
        if (outlineWidth > 0 && outlineColor != null) {
            text.strokeWidth = outlineWidth;
            text.strokeColor = outlineColor.getRGB();
        }
        text.fauxBold = bold;
        text.fauxItalic = italic;
    }

    /**
     * Recreates showInfo first because readJson may have set it to null.
     */
    public void fixShowRectF(RectF rectF) {
        if (null == showInfo) {
            showInfo = new SizeInfo();
        }
        showInfo.setShowRectF(rectF);
    }

    /**
     * Computed by setBubblePath; true means the path lies inside the bubble folder and must not be
     * copied.
     */
    private boolean unMoveFlower = false;
    private boolean unMoveFont = false;

    /**
     * Rewrites bubble-owned paths after the bubble folder has moved, replacing every occurrence of
     * oldPath with nPath; note the new path comes first in the arguments. For example folderPath
     * "/a/bubble/x" with no "file" child, oldPath "/a" and nPath "/b" gives "/b/bubble/x".
     */
    public void fixUnMovePath(String nPath, String oldPath) {
        //TODO 修复文件路径
        if (null != animCustomList && !animCustomList.isEmpty()) {
            for (AnimCustom bean : animCustomList) {
                //只修复属于气泡（未移动）的动画
                if (null != mBubblePath && bean.folderPath.startsWith(mBubblePath)) {
                    // An animation folder holding a "file" entry is pointed at that entry;
                    // otherwise the folder itself is kept.
                    File file = new File(bean.folderPath, "file");
                    if (!FileUtils.isExist(file)) {
                        file = new File(bean.folderPath);
                    }
                    bean.folderPath = file.getAbsolutePath().replace(oldPath, nPath);
                }
            }
        }
        // unMoveFont is only true when fontPath was non-empty at setBubblePath, so this replace
        // has a string to work on.
        if (unMoveFont) {
            fontPath = fontPath.replace(oldPath, nPath);
        }
        if (unMoveFlower) {
            flowerPath = flowerPath.replace(oldPath, nPath);
        }
        if (null != mTemplateTextStyleList && !mTemplateTextStyleList.isEmpty()) {
            //TODO 花字
            for (TemplateItemTextStyle item : mTemplateTextStyleList) {
                item.fixUnMovePath(oldPath, flowerPath);
            }
        }
    }

    /**
     * get有可能null
     */
    public List<TemplateAnimBean> getAnimList() {
        return mAnimList;
    }

    private boolean mSuccess;

    @Override
    public ResultInfo moveFile(String projectPath, String srcPath, String catePath) {
        // After a fully successful run, later calls return success without copying again; any
        // failure resets mSuccess to false, so the next call redoes every step.
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;
        //TODO 气泡字幕
        if (null != animCustomList && !animCustomList.isEmpty()) {
            // Only animations outside the bubble folder are moved, each into an "Anim" folder
            // under the project; the first failure stops the whole move.
            for (AnimCustom bean : animCustomList) {
                //属于气泡
                if (null != mBubblePath && bean.folderPath.startsWith(mBubblePath)) {
                    continue;
                }
                ResultInfo resultInfo = bean.moveFile(projectPath, TemplateUtils.mkDir(projectPath, "Anim"), "Anim");
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        String ntPath;
        //字体
        if (!TextUtils.isEmpty(fontPath) && !unMoveFont) {
            File oldFlower = new File(fontPath);
            ntPath = null;
            if (oldFlower.exists()) {
                ntPath = oldFlower.getName();
                File newFlower = new File(srcPath, oldFlower.getName());
                // The mSuccess check right after this call only sees errors that reach onError
                // before the call returns.
                FileUtils.syncCopyFile(oldFlower, newFlower, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }
                });
                if (!mSuccess) {
                    return new ResultInfo(fontPath + "move error");
                }
            } else {
                //防止出错
                fontPath = null;
            }
            if (!TextUtils.isEmpty(ntPath)) {
                fontPath = catePath + "/" + ntPath;
            }
        }
        //花字
        if (!TextUtils.isEmpty(flowerPath) && !unMoveFlower) {
            File oldFlower = new File(flowerPath);
            ntPath = oldFlower.getName();
            File newFlower = new File(srcPath, ntPath);
            // listFiles gives null for a path that is not a directory, and then the path is copied
            // as it is.
            File[] files = oldFlower.listFiles();
            if (null != files && files.length > 0) {
                File childFolder = null;
                boolean hasJson = false;
                // The loop stops at the first ".json" file; childFolder is the first directory
                // seen before that. For children [dirA, cfg.json] the top folder is copied, and
                // for [dirA, dirB] the content of dirA is copied instead.
                for (File child : files) {
                    if (child.isDirectory() && childFolder == null) {
                        childFolder = child;
                    }
                    if (child.getName().endsWith(".json")) {
                        hasJson = true;
                        break;
                    }
                }
                //顶层没有配置文件时，复制第一个子目录
                if (!hasJson && childFolder != null) {
                    oldFlower = childFolder;
                }
            }
            // newFlower was fixed before oldFlower may have moved down to a child, so the
            // destination keeps the top-level folder name.
            FileUtils.syncCopyFolder(oldFlower, newFlower, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(flowerPath + "move error");
            }
            if (!TextUtils.isEmpty(ntPath)) {
                flowerPath = catePath + "/" + ntPath;
            }
        }

        //TODO 花字
        if (null != mTemplateTextStyleList && !mTemplateTextStyleList.isEmpty()) {
            for (TemplateItemTextStyle item : mTemplateTextStyleList) {
                ResultInfo resultInfo = item.moveFile(projectPath, srcPath, catePath);
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        //字幕动态
        if (null != mAnimList && !mAnimList.isEmpty()) {
            for (TemplateAnimBean item : mAnimList) {
                ResultInfo resultInfo = item.moveFile(projectPath, srcPath, catePath);
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        return new ResultInfo();
    }

    /**
     * Needs mCaptionItem to exist, so it only works after getData. Vertical text puts
     * textAlignment on the second axis, horizontal text on the first, and ERROR_VERTICAL changes
     * nothing.
     */
    private void applyVertical() {
        if (isVertical == 1) {
            //竖直
            mCaptionItem.setAlignment(1, textAlignment);
            mCaptionItem.setVertical(1);
        } else if (isVertical == 0) {
            mCaptionItem.setAlignment(textAlignment, 1);
            mCaptionItem.setVertical(0);
        }
    }

    /**
     * Runs on a fresh CaptionItem before the base style and this entry's own fields are applied,
     * so anything set later in getData overrides what the SubText or StyleInfo set here.
     */
    private void preConfig() {
        if (null != templateInfo) {
            SubText subText = null;
            if (templateInfo.getText().length > _index) {
                subText = templateInfo.getText()[_index];
            }
            if (null != subText) {
                subText.apply(mCaptionItem);

                int showW = templateInfo.getWidth();
                int showH = templateInfo.getHeight();
                if (showW > 0 && showH > 0) {
                    RectF rectF = subText.getShowRect(showW, showH);
                    // The rectangle is scaled to 0 to 1, e.g. left 180 on a width of 720 becomes
                    // 0.25; a showInfo rectangle set later in getData replaces it.
                    mCaptionItem.setShowRect(new RectF(rectF.left / showW, rectF.top / showH, rectF.right / showW, rectF.bottom / showH));
                }
                // An empty string means the flower was cleared on purpose, while null means unset:
                // from template version 10 it is then taken from the SubText under baseFolderPath,
                // and before that no effect is used.
                if ("".equals(flowerPath)) {
                    mCaptionItem.setEffectConfig(null);
                } else if (TextUtils.isEmpty(flowerPath)) {
                    if (TemplateUtils.tempVersion >= 10) {
                        flowerPath = baseFolderPath + "/" + subText.color_text;
                    } else {
                        mCaptionItem.setEffectConfig(null);
                    }
                }
                // Same rule as for the flower: empty clears the font, and null derives it from the
                // SubText from template version 10.
                if ("".equals(fontPath)) {
                    mCaptionItem.setFontFile(null);
                } else if (TextUtils.isEmpty(fontPath)) {
                    if (TemplateUtils.tempVersion >= 10) {
                        fontPath = baseFolderPath + "/" + subText.fontFile;
                    } else {
                        mCaptionItem.setFontFile(null);
                    }
                }
            }
        } else if (null != styleInfo) {
            int defColor = styleInfo.getTextDefaultColor();
            //TODO 兼容处理
            mCaptionItem.setTextColor(defColor);
            mCaptionItem.setShowRect(styleInfo.getTextRectF());
        }
    }

    /**
     * Only valid once getData has built mCaptionItem, since applyVertical writes straight to it.
     */
    public void reSetVertical(boolean b) {
        isVertical = b ? 1 : 0;
        applyVertical();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        super.readJson(jsonObject);
        // Reads the base style fields first, then this entry's own; a null object returns false
        // with nothing changed.
        direct = jsonObject.optInt("extensionDirection", 1);
        textContent = jsonObject.optString(KEY_TEXT);
        if (TextUtils.isEmpty(textContent)) {
            textContent = jsonObject.optString(KEY_TEXT_HINT);
        }
        // A missing rectangle sets showInfo to null, so getData keeps the rectangle from
        // preConfig.
        JSONObject json = jsonObject.optJSONObject(KEY_SHOW);
        if (null != json) {
            if (null == showInfo) {
                showInfo = new SizeInfo();
            }
            showInfo.readJson(json);
        } else {
            showInfo = null;
        }
        textAlignment = jsonObject.optInt(KEY_ALIGNMENT);
        // Absence of the key is kept as ERROR_VERTICAL, not as horizontal, so toJson can omit it
        // again.
        if (jsonObject.has(KEY_IS_VERTICAL_TEXT)) {
            isVertical = jsonObject.optBoolean(KEY_IS_VERTICAL_TEXT) ? 1 : 0;
        } else {
            isVertical = ERROR_VERTICAL;
        }
        angle = jsonObject.optInt(KEY_ANGLE);

        // A fresh TemplateColor is kept only when its readJson succeeds, otherwise the field
        // becomes null.
        ktvColor = new TemplateColor();
        JSONObject colorObj = jsonObject.optJSONObject(KEY_KTV_COLOR);
        if (!ktvColor.readJson(colorObj)) {
            ktvColor = null;
        }
        ktvOutlineColor = new TemplateColor();
        colorObj = jsonObject.optJSONObject(KEY_KTV_OUTLINE_COLOR);
        if (!ktvOutlineColor.readJson(colorObj)) {
            ktvOutlineColor = null;
        }
        ktvShadowColor = new TemplateColor();
        colorObj = jsonObject.optJSONObject(KEY_KTV_SHADOW_COLOR);
        if (!ktvShadowColor.readJson(colorObj)) {
            ktvShadowColor = null;
        }

        startTime = (float) jsonObject.optDouble(KEY_TIME_FROM, 0);
        duration = (float) jsonObject.optDouble(KEY_TIME_DURATION, 0);
        lineSpacing = (float) jsonObject.optDouble(KEY_LINE_SPACING, 0);
        wordKerning = (float) jsonObject.optDouble(KEY_WORD_KERNING, 0);
        // After readJson the list is never null; entries whose readJson fails are dropped.
        animCustomList = new ArrayList<>();
        JSONArray customJsonArray = jsonObject.optJSONArray(KEY_ANIM_CUSTOM);
        if (null != customJsonArray && customJsonArray.length() > 0) {
            for (int index = 0; index < customJsonArray.length(); index++) {
                AnimCustom bean = new AnimCustom();
                if (bean.readJson(customJsonArray.optJSONObject(index))) {
                    animCustomList.add(bean);
                }
            }
        }

        //TODO 背景释放
        mCurvedDegree = Float.NaN;
        mLabelBackground = null;

        if (jsonObject.has(KEY_CURVED)) {
            //读取到值，就代表配置了,
            mCurvedDegree = (float) (jsonObject.optDouble(KEY_CURVED, 0) / 360);
        }
        //曲线中不支持背景
        if (Float.isNaN(mCurvedDegree) || mCurvedDegree == 0) {

            //新版本背景
            JSONObject bgJsonObj = jsonObject.optJSONObject(KEY_BACKGROUND);
            if (null != bgJsonObj) {
                mLabelBackground = new LabelBackground();
                mLabelBackground.readJson(bgJsonObj);
            } else if (jsonObject.has(KEY_BACKGROUND_COLOR)) {
                bgMode = jsonObject.optInt(KEY_BACKGROUND_MODE, BG_NONE);
                backgroundColor = new TemplateColor();
                if (!backgroundColor.readJson(jsonObject.optJSONObject(KEY_BACKGROUND_COLOR))) {
                    backgroundColor = null;
                }
                //旧版本的只有颜色而没有开关
                if (null != backgroundColor && bgMode == BG_NONE) {
                    bgMode = BG_1;
                }
            }

        }
        // The glow color is only read when a mode other than GLOW_NONE is given, and it stays null
        // if unreadable.
        mGlowMode = jsonObject.optInt(KEY_GLOW_MODE, GLOW_NONE);
        glowColor = null;
        if (mGlowMode != GLOW_NONE) {
            if (jsonObject.has(KEY_GLOW_COLOR)) {
                glowColor = new TemplateColor();
                if (!glowColor.readJson(jsonObject.optJSONObject(KEY_GLOW_COLOR))) {
                    glowColor = null;
                }
            }
        }
		/*
		 * 优先级 先读取新版本，在取旧的标签值
		 */
        JSONArray array = jsonObject.optJSONArray(KEY_TEXT_STYLE_LIST);
        // Cleared first, so the list stays null when neither style array has entries.
        mTemplateTextStyleList = null;
        if (array != null && array.length() > 0) {
            restoreTextStyles(array);
        } else {

            array = jsonObject.optJSONArray(KEY_LABEL_LIST);
            if (array != null && array.length() > 0) {
                restoreTextStyles(array);
            }
        }
        //动态字幕
        array = jsonObject.optJSONArray(KEY_ANIM_LIST);
        // Items whose array entry is not an object are skipped; the result of each item's readJson
        // is not checked.
        mAnimList = null;
        if (array != null && array.length() > 0) {
            int length = array.length();

            mAnimList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                try {
                    TemplateAnimBean item = new TemplateAnimBean();
                    item.readJson(array.getJSONObject(i));
                    mAnimList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns true for any non-null object, even one with no known keys.
        return true;
    }

    /**
     * 恢复标签样式
     */
    private void restoreTextStyles(JSONArray array) {
        int length = array.length();
        mTemplateTextStyleList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                TemplateItemTextStyle item = new TemplateItemTextStyle();
                item.readJson(jsonObject);
                mTemplateTextStyleList.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Empties the list in place and refills it from arrayList, keeping the same list object; null
     * or empty input just clears it.
     */
    public void setAnim(ArrayList<AnimCustom> arrayList) {
        if (null == animCustomList) {
            animCustomList = new ArrayList<>();
        } else {
            animCustomList.clear();
        }
        if (null != arrayList && !arrayList.isEmpty()) {
            animCustomList.addAll(arrayList);
        }
    }

    /**
     * Same refill pattern as setAnim; afterwards mAnimList is never null, and toJson omits it when
     * empty.
     */
    public void setAnimList(List<TemplateAnimBean> list) {
        if (null == mAnimList) {
            mAnimList = new ArrayList<>();
        } else {
            mAnimList.clear();
        }
        if (null != list && !list.isEmpty()) {
            mAnimList.addAll(list);
        }
    }

    /**
     * 外部提示此气泡
     */
    public void setBubblePath(String path) {
        unMoveFlower = false;
        unMoveFont = false;
        mBubblePath = path;
        if (!TextUtils.isEmpty(mBubblePath)) {
            if (!TextUtils.isEmpty(flowerPath)) {
                if (flowerPath.startsWith(mBubblePath)) {
                    unMoveFlower = true;
                }
            }
            if (!TextUtils.isEmpty(fontPath)) {
                if (fontPath.startsWith(mBubblePath)) {
                    unMoveFont = true;
                }
            }
            //TODO 花字
            if (null != mTemplateTextStyleList && !mTemplateTextStyleList.isEmpty()) {
                for (TemplateItemTextStyle item : mTemplateTextStyleList) {
                    item.setBubblePath(path);
                }
            }
        }
    }

    /**
     * Reverse of apply: a background is always created, and alpha goes back from 0 to 255 to 0 to
     * 1, e.g. 127 becomes about 0.498. A stroke width of 0 or less zeroes outlineWidth and keeps
     * the old outlineColor.
     */
    public void setReplaceableText(ReplaceableText text) {
        mReplaceableText = text;
        this.textContent = text.text;

        fontPath = text.font;

        mLabelBackground = new LabelBackground();
        TemplateColor color = new TemplateColor();
        color.setData(text.backgroundColor);
        color.setAlpha(text.backgroundAlpha / 255f);
        mLabelBackground.backgroundColor = color;

        bold = text.fauxBold;
        this.italic = text.fauxItalic;
        if (text.strokeWidth > 0) {
            this.outlineWidth = text.strokeWidth;
            outlineColor = new TemplateColor();
            outlineColor.setData(text.strokeColor);
        } else {
            this.outlineWidth = 0;
        }
    }

    /**
     * Writes the reduced shape when mReplaceableText is set and the full template shape otherwise;
     * a JSONException is printed and the object built so far is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TEXT, textContent);
            jsonObject.put(KEY_ANGLE, angle);

            // Background and curvature are exclusive, matching readJson; curvature goes back to
            // degrees, e.g. 0.5 becomes 180.
            if (Float.isNaN(mCurvedDegree) || mCurvedDegree == 0) {
                //背景只有不是曲线才存储
                //背景
                if (null != mLabelBackground) {
                    jsonObject.put(KEY_BACKGROUND, mLabelBackground.toJson());
                } else if (bgMode != BG_NONE && null != backgroundColor) {
                    jsonObject.put(KEY_BACKGROUND_COLOR, backgroundColor.toJson());
                    jsonObject.put(KEY_BACKGROUND_MODE, bgMode);
                }
            } else {
                jsonObject.put(KEY_CURVED, mCurvedDegree * 360);
            }

            //仅成效文字使用
            if (null != mReplaceableText) {
                // The reduced shape keeps only text, angle, background or curvature, color, font,
                // bold, italic and stroke; no position, timing or styles.
                if (null != textColor) {
                    jsonObject.put("textColor", textColor.toJson());
                }
                jsonObject.put("fontPath", formatEmpty(fontPath));
                jsonObject.put("isBold", bold);
                jsonObject.put("isItalic", italic);
                if (outlineWidth > 0) {
                    if (null != outlineColor) {
                        jsonObject.put("strokeColor", outlineColor.toJson());
                    }
                    jsonObject.put("strokeWidth", outlineWidth);
                }
            } else {
                // The base style's fields are written first into the same object.
                toJson(jsonObject);
                if (null != showInfo) {
                    jsonObject.put(KEY_SHOW, showInfo.toJson());
                }
                jsonObject.put(KEY_ALIGNMENT, textAlignment);
                // ERROR_VERTICAL is not written, so reading the result back gives ERROR_VERTICAL
                // again.
                if (isVertical >= 0) {
                    jsonObject.put(KEY_IS_VERTICAL_TEXT, isVertical == 1);
                }
                if (null != ktvColor) {
                    jsonObject.put(KEY_KTV_COLOR, ktvColor.toJson());
                }
                if (null != ktvOutlineColor) {
                    jsonObject.put(KEY_KTV_OUTLINE_COLOR, ktvOutlineColor.toJson());
                }
                if (null != ktvShadowColor) {
                    jsonObject.put(KEY_KTV_SHADOW_COLOR, ktvShadowColor.toJson());
                }

                jsonObject.put(KEY_TIME_FROM, startTime);
                jsonObject.put(KEY_TIME_DURATION, duration);
                jsonObject.put(KEY_LINE_SPACING, lineSpacing);
                jsonObject.put(KEY_WORD_KERNING, wordKerning);

                if (null != animCustomList && !animCustomList.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (AnimCustom anim : animCustomList) {
                        jsonArray.put(anim.toJson());
                    }
                    jsonObject.put(KEY_ANIM_CUSTOM, jsonArray);
                }

                // Glow is written only for a mode other than GLOW_NONE, with its color when one is
                // set.
                if (mGlowMode != GLOW_NONE) {
                    if (null != glowColor) {
                        jsonObject.put(KEY_GLOW_COLOR, glowColor.toJson());
                    }
                    jsonObject.put(KEY_GLOW_MODE, mGlowMode);
                }

                //花字
                if (null != mTemplateTextStyleList && !mTemplateTextStyleList.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (TemplateItemTextStyle style : mTemplateTextStyleList) {
                        jsonArray.put(style.toJson());
                    }
                    jsonObject.put(KEY_TEXT_STYLE_LIST, jsonArray);
                }

                if (null != mAnimList && !mAnimList.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (TemplateAnimBean style : mAnimList) {
                        jsonArray.put(style.toJson());
                    }
                    jsonObject.put(KEY_ANIM_LIST, jsonArray);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public CaptionItem getData(String projectFolder) {
        // The item is built only on the first call, so projectFolder and later field changes only
        // count before that.
        if (mCaptionItem == null) {
            mCaptionItem = new CaptionItem();
            preConfig();
            //基础
            diffScale = super.getData(mCaptionItem, projectFolder, previewW);
            mCaptionItem.setTextContent(textContent);
            mCaptionItem.setDirect(direct);
            if (null != showInfo) {
                RectF rectF = showInfo.getShowRectF();
                // The rectangle must be a fraction of the frame; an empty one or one wider or
                // taller than 1, e.g. left 0.2 and right 1.4, becomes full screen 0,0,1,1.
                if (rectF.isEmpty() || rectF.width() > 1 || rectF.height() > 1) {
                    //全屏
                    rectF.set(0, 0, 1, 1);
                }
                mCaptionItem.setShowRect(rectF);
            }
            applyVertical();
            mCaptionItem.setAngle(angle);
            //不为空
            if (null != mLabelBackground) {
                mCaptionItem.setBackground(mLabelBackground.toConfig());
            } else if (bgMode != BG_NONE && null != backgroundColor) {
                BackgroundConfig bg = null;
                if (bgMode == BG_1) {
                    bg = new BackgroundConfig(0);
                } else if (bgMode == BG_2) {
                    bg = new BackgroundConfig(1);
                }
                if (null != bg) {
                    bg.setColor(backgroundColor.getRGB());
                    bg.setAlpha(backgroundColor.getAlpha());
                    mCaptionItem.setBackground(bg);
                }
            } else if (!Float.isNaN(mCurvedDegree)) {
                mCaptionItem.setCurvedDegree(mCurvedDegree);
            }
            // Any mode other than GLOW_1 or GLOW_2 adds no glow; without a glow color the engine
            // is told not to use a set color.
            if (mGlowMode != GLOW_NONE) {
                GlowConfig glowConfig = null;
                if (mGlowMode == GLOW_1) {
                    glowConfig = new GlowConfig(0);
                } else if (mGlowMode == GLOW_2) {
                    glowConfig = new GlowConfig(1);
                }

                if (null != glowConfig) {
                    if (glowColor != null) {
                        glowConfig.setUseSetColor(true);
                        glowConfig.setColor(glowColor.getData(null));
                    } else {
                        glowConfig.setUseSetColor(false);
                    }
                    mCaptionItem.setGlowConfig(glowConfig);
                }
            }
            if (null != ktvColor) {
                mCaptionItem.setKtvColor(ktvColor.getRGB());
            }
            if (null != ktvOutlineColor) {
                mCaptionItem.setKtvOutlineColor(ktvOutlineColor.getRGB());
            }
            if (null != ktvShadowColor) {
                mCaptionItem.setKtvShadowColor(ktvShadowColor.getRGB());
            }
            mCaptionItem.setStartTime(startTime);
            mCaptionItem.setDuration(duration);
            mCaptionItem.setLineSpacing(lineSpacing);
            mCaptionItem.setWordKerning(wordKerning);

            //TODO 花字
            if (null != mTemplateTextStyleList && !mTemplateTextStyleList.isEmpty()) {
                List<CaptionTextStyle> list = new ArrayList<>();
                for (int i = 0, size = mTemplateTextStyleList.size(); i < size; i++) {
                    TemplateItemTextStyle item = mTemplateTextStyleList.get(i);
                    item.previewW = previewW;
                    CaptionTextStyle ctStyle = item.getData(projectFolder);
                    if (!TextUtils.isEmpty(item.flowerPath)) {
                        //花字
                        String fPath = TemplateUtils.getPath(projectFolder, item.flowerPath);
                        Flower flower = new Flower(item.flowerCategoryId, item.flowerResourceId, fPath);
                        WordBaseExt.applyFlower(ctStyle, flower);
                        LabelStyleHandler.getOrCreateLabelTag(ctStyle).flower = flower;
                    }
                    list.add(ctStyle);
                }
                mCaptionItem.setTextStyles(list);
            }
        }
        return mCaptionItem;
    }


    @Override
    public boolean setData(CaptionItem data) {
        if (null == data) {
            return false;
        }
        super.setData(data, isAutoTextSize);

        direct = data.getDirect();
        // Falls back to the hint when the text content is empty, as readJson does.
        textContent = TextUtils.isEmpty(data.getTextContent()) ? data.getHintContent() : data.getTextContent();
        if (null == showInfo) {
            showInfo = new SizeInfo();
        }
        showInfo.setShowRectF(data.getShowRect());
        // Vertical 1 takes the vertical alignment; any other value, ERROR_VERTICAL included, takes
        // the horizontal one.
        isVertical = data.getVertical();
        if (isVertical == 1) {
            textAlignment = data.getAlignmentVer();
        } else {
            textAlignment = data.getAlignmentHor();
        }
        angle = data.getAngle();
        BackgroundConfig bgConfig = data.getBackground();
        if (null != bgConfig) {
            mLabelBackground = new LabelBackground();
            mLabelBackground.read(bgConfig);
        } else {
            mLabelBackground = null;
        }
        // Copied as is, so a NaN from the item still means not configured.
        mCurvedDegree = data.getCurvedDegree();

        mGlowMode = GLOW_NONE;
        glowColor = null;
        GlowConfig glowConfig = data.getGlowConfig();
        if (null != glowConfig) {
            // Modes other than 0 and 1 leave GLOW_NONE, but a set color is still copied.
            int mode = glowConfig.getMode();
            if (mode == 0) {
                mGlowMode = GLOW_1;
            } else if (mode == 1) {
                mGlowMode = GLOW_2;
            }
            if (glowConfig.useSetColor) {
                glowColor = new TemplateColor();
                glowColor.setData(glowConfig.getColor());
            }
        }
        // All three ktv colors are always created here, so a later toJson always writes them.
        ktvColor = new TemplateColor();
        ktvColor.setData(data.getKtvColor());
        ktvOutlineColor = new TemplateColor();
        ktvOutlineColor.setData(data.getKtvOutlineColor());
        ktvShadowColor = new TemplateColor();
        ktvShadowColor.setData(data.getKtvShadowColor());
        startTime = data.getStartTime();
        duration = data.getDuration();
        lineSpacing = data.getLineSpacing();
        wordKerning = data.getWordKerning();

        //TODO 支持富文本
        mTextStylesList = data.getTextStyles();
        mTemplateTextStyleList = null;
        if (null != mTextStylesList && !mTextStylesList.isEmpty()) {
            mTemplateTextStyleList = new ArrayList<>();
            for (CaptionTextStyle item : mTextStylesList) {
                TemplateItemTextStyle textStyle = new TemplateItemTextStyle();
                textStyle.previewW = previewW;
                textStyle.isAutoTextSize = isAutoTextSize;
                textStyle.setData(item);
                mTemplateTextStyleList.add(textStyle);
            }
        }
        return true;
    }

}
