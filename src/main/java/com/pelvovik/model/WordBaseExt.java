/*
 * Models an on-video text caption: it wraps a CaptionExtObject, keeps one CaptionItemStyle per
 * caption item index, and records the bubble, timing, tracking and template state around it. The
 * copy constructor deep-copies that state. setBubble turns a StyleInfo into frame arrays, sizing,
 * wrap width, nine-patch, font size and outline on the caption item. recoverBubble reloads a
 * bubble's config and rebuilds the original and shown rects from key frames or the current show
 * rect. correctScale rescales once against parentSize, then clears it. The font and flower helpers
 * write to the caption item and record the choice in the style map.
 */
package com.pelvovik.model;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelvovik.fragment.subtitle.identify.bean.CharBean;
import com.pelvovik.fragment.track.TrackingProcessing;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.caption.AnimApplyHelper;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.model.caption.CaptionItemStyle;
import com.pelvovik.model.caption.Helper;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.flower.FlowerManager;
import com.pelvovik.model.flower.WordFlower;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AutoWrapHelper;
import com.pelvovik.utils.helper.captionhelper.BubbleHelper;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.BaseCaptionTextStyle;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字使用
 */
@Keep
public abstract class WordBaseExt extends BaseTextTemplateInfo implements ITracker , IPip {

    /**
     * Scale passed by initDefault(String) to the CaptionExtObject when a caption is created from
     * text alone.
     */
    public static final float DEFAULT_SCALE = 1.0F;
    public static final float DEFAULT_SCALE_OLD =  2.5F ;

    private static final String TAG = "WordInfoExt";

    /**
     * Shared static and mutable, so setBubble copies it before use. setBubble uses it in place of
     * the style's show rect when the caption is auto-wrap.
     */
    public final static RectF mDefaultShowRectF = new RectF(0f, 0.1f, 1f, 0.2f);

    public static final int MAX_STROKE_WIDTH = 5;
    public static final int MAX_SHADOW_WIDTH = 10;

    /**
     * 是否锁定 宽度
     */
    public boolean lockWidth = false;

    /**
     * 是否锁定 高度
     */
    public boolean lockHeight = false;


    public int direct = 0;

    /**
     *隐藏字幕边线
     */
    boolean mHideDashed = false;

    boolean mIsCV = false;

    int mGroupId = 0;
    boolean mIsExtractWord = false;
    /**
     * Text colour saved by setFlower when a flower is first applied, so removing the flower can
     * restore it. The value -2 marks that nothing is saved.
     */
    int mTempColor = -2;//-2 表示未保存颜色
    boolean mIsTemplate = false;

    public int nTranslateSourceId = 0;

    /**
     * 备份之前的开始时间
     */
    int mPreviousTimeFrom =0;

    /**
     * 轨道id
     */
    public int mTrackId;

    public transient List<CharBean> mInvalidList;

    /**
     *翻译,得语言ID，用于外面展示
     */
    public String mTranslateLanguage;

    public transient  String mSrcText = null;

    /**
     * Source line start and end as floats, turned into milliseconds by Utils.floatToMillis. Zero
     * means unset, and getPreviewStart/getPreviewEnd then fall back to getStart/getEnd.
     */
    public float mSrcLineFrom;
    public float mSrcLineTo;

    /**
     * Bubble identity, written by both setBubble overloads and nulled by clearBubble. correctScale
     * and recoverBubble look up the StyleInfo with mBubbleResourceId.
     */
    public String mBubbleCategory;
    public String mBubbleResourceId;
    public String mBubblePath;

    String mIdentifier;

    String  speechPath;


    boolean isEnableTracking;



    /**
     * 复制替换模板
     */
    boolean mCoverTemplate;




    /**
     * Tracking rect exposed through the ITracker getter and setter. The copy constructor copies it
     * into a new RectF, so the two objects don't share it.
     */
    RectF mTrackRectF; //在追踪



    /**
     * 模板id
     */
    int mThemeId;

    /**
     * Used by correctScale only while non-null: after one successful correction it is set to null.
     * recoverBubble treats null or a non-positive side as "no parent size" and switches the
     * caption to auto-size.
     */
    public Point parentSize;

    /**
     * Gives the tracker the caption object itself as the Pip, so tracking acts directly on the
     * rendered caption.
     */
    @Override
    public Pip getPip() {
        return getCaption();
    }

    @Override
    public void trackerRefresh(VirtualVideo vv) {
        refresh(false);
    }

    @Override
    public RectF getTrackRectF() {
        return mTrackRectF;
    }

    @Override
    public void setTrackRectF(RectF rect) {
        mTrackRectF = rect;
    }

    @Override
    public int getTimeLineFrom() {
        return getStart();
    }

    @Override
    public int getTimeLineTo() {
        return getEnd();
    }

    @Override
    public void setEnableTracking(boolean enableTracking) {
        isEnableTracking = enableTracking;
    }

    @Override
    public boolean isEnableTracking() {
        return isEnableTracking;
    }


    /**
     * Prefers the source line start when it is set. For example, a non-zero mSrcLineFrom goes
     * through Utils.floatToMillis; otherwise the caption's own start is returned.
     */
    public int getPreviewStart() {
        if(mSrcLineFrom != 0 ){
            return Utils.floatToMillis(mSrcLineFrom);
        }
        return getStart();
    }

    public int getPreviewEnd() {
        if(mSrcLineTo != 0){
            return Utils.floatToMillis(mSrcLineTo);
        }
        return getEnd();
    }

    /**
     * Each new instance gets a fresh CaptionExtObject and an id from Utils.getNanoSuffix, whereas
     * the copy constructor reuses the source id.
     */
    public WordBaseExt(){
        mCaptionExtObject = new CaptionExtObject();
        mId = Utils.getNanoSuffix();
    }

    /**
     * The copy keeps the source id. copyLast runs before the style map and template are copied,
     * and copyAnim runs near the end; copyAnim clears and rebuilds the in, out and group animation
     * maps, so its result is the one that stays.
     */
    public WordBaseExt(WordBaseExt info){
        lockWidth = info.lockWidth;
        lockHeight = info.lockHeight;
        direct = info.direct;
        mTrackId = info.mTrackId ;
        nTranslateSourceId = info.nTranslateSourceId;
        mTranslateLanguage = info.mTranslateLanguage;
        bMeasureImmediately = info.bMeasureImmediately;
        mCaptionExtObject =  new CaptionExtObject(info.getCaption());
        mId = info.getId();
        mBubbleCategory= info.getBubbleCategory();
        mBubbleResourceId= info. getBubbleResourceId();
        mBubblePath = info.getBubblePath();
        mLevel = info.getLevel();
        mPreviewAsp = info.getPreviewAsp();
        copyLast(info);
        // Each non-null style is duplicated through copy(), so editing the copy's styles does not
        // touch the source. Null entries are dropped, not copied.
        if(!info.mCaptionStyleMap.isEmpty()) {
            for (Map.Entry<Integer, CaptionItemStyle> entry : info.mCaptionStyleMap.entrySet()) {
                CaptionItemStyle cs = entry.getValue();
                if (cs != null) {
                    mCaptionStyleMap.put(entry.getKey(), cs.copy());
                }
            }
        }
        mHideDashed = info.mHideDashed;
        setTemplate(info.mTemplateShowRectF, info.mContentList);
        setRecoverScale(info.recoverScale);
        mFontSize = info.mFontSize;
        onlyone = info.onlyone;

        mIdentifier = info.mIdentifier;
        mGroupId = info.mGroupId;
        mIsExtractWord = info.mIsExtractWord;
        mTempColor = info.mTempColor;
        mIsCV = info.mIsCV;
        speechPath = info.speechPath;
        mIdentifierScene = info.mIdentifierScene;
        isEnableTracking = info.isEnableTracking;
        mCoverTemplate = info.mCoverTemplate;
        mPreviousTimeFrom = info.mPreviousTimeFrom;
        mThemeId = info.mThemeId;
        mIsTemplate = info.mIsTemplate;

        // parentSize is always a new Point here, (0,0) when the source had none. correctScale then
        // sees a zero height and returns early instead of taking its null branch.
        parentSize = new Point();
        if(info.parentSize != null){
            parentSize.set(info.parentSize.x, info.parentSize.y);
        }

        mTrackRectF = (null == info.mTrackRectF) ? null : new RectF(info.mTrackRectF);
        copyAnim(info);
        setSrcTimeLine(info.mSrcLineFrom, info.mSrcLineTo);
    }



    @Override
    public void applyZOrderOnTop(VirtualVideo vv) {
        super.applyZOrderOnTop(vv);
    }

    /**
     * 设置KOK字幕行颜色
     * @param kokColor
     */
    public void setKokColor(@ColorInt int kokColor) {
        CaptionItem captionItem = getCaptionItem();
        if(captionItem == null){
            return;
        }
        captionItem.setKtvColor(kokColor);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public int getGroupId(){
        return  mGroupId;
    }

    public void setGroupId(int groupid){
        mGroupId = groupid;
    }

    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public void setIsExtractWord(boolean isExtractWord) {
        mIsExtractWord = isExtractWord;
    }


    @Override
    public String toString() {
        return "WordBaseExt{" +
                "hash=" +hashCode() +
                ", start=" + getStart() +
                ", end=" + getEnd() +
                ", getText=" + getText() +
                ", srcLine = " + mSrcLineFrom + " <> " + mSrcLineTo +
                '}';
    }

    /**
     * Returns -1 when the caption's current index has no style entry; clearBubble writes the same
     * -1.
     */
    public int getStyleId(){
        if(getCaptionItemStyle() != null){
            return getCaptionItemStyle().getStyleId();
        }
        return -1;
    }

    public void setStyleId(int styleId){
        CaptionItemStyle captionItemStyle = getCaptionItemStyle();
        if(captionItemStyle != null){
            captionItemStyle.setStyleId(styleId);
        }
    }

    /**
     * The font file goes onto the caption item first; the FontInfo is then stored only if a style
     * entry exists for the current index.
     */
    public void setFontInfo(FontInfo fontInfo){
        applyFont(getCaptionItem(), fontInfo);
        CaptionItemStyle captionItemStyle = getCaptionItemStyle();
        if(captionItemStyle != null){
            captionItemStyle.setFontInfo(fontInfo);
        }
    }

    public FontInfo getFontInfo(){
        CaptionItemStyle captionItemStyle = getCaptionItemStyle();
        if(captionItemStyle != null){
            return captionItemStyle.getFontInfo();
        }
        return null;
    }

    public Flower getFlower(){
        if(getCaptionItemStyle() != null){
            return getCaptionItemStyle().getFlower();
        }
        return null;
    }

    public void setFlower(Flower flower){
        BaseCaptionTextStyle captionItem = getCaptionItem();
        if(captionItem == null){
            Objects.toString(flower);
            return;
        }
        // Colour bookkeeping. For example, white text plus a first flower saves white; a second
        // flower changes nothing; passing null then restores white and resets the marker to -2.
        if( mTempColor == -2  && flower != null){
             mTempColor = captionItem.getTextColor();
        }else  if( mTempColor != -2  && flower==null){
                captionItem.setTextColor(mTempColor);
                mTempColor = -2;
         }

        applyFlower(captionItem ,flower);
        applyFlowerTAG(flower);
    }

    /**
     * Creates and registers a style entry for the caption's current index when none exists, so the
     * flower choice is always recorded.
     */
    public void applyFlowerTAG(Flower flower){
        CaptionItemStyle captionItemStyle = getCaptionItemStyle();
        if(captionItemStyle  == null){
            captionItemStyle = new CaptionItemStyle();
            mCaptionStyleMap.put(getCaption().getIndex(),captionItemStyle);
        }
        captionItemStyle.setFlower(flower);
    }

    private void resetCaptionStyleMap(){
        // Rebuilds the map with one empty style per caption item, keyed 0 to size-1, dropping any
        // keys beyond that range.
        mCaptionStyleMap.clear();
        int size = getCaption().getCaptionAll().size();
        for (int i = 0; i < size; i++) {
            mCaptionStyleMap.put(i,new CaptionItemStyle());
        }
    }



    /**
     * Parses the flower config from its local path through FlowerManager. A null flower, or a
     * parse that yields null, clears the effect config on the item.
     */
    public static void applyFlower(BaseCaptionTextStyle captionItem, Flower flower){
        WordFlower wordFlower = (null == flower) ? null : FlowerManager.getInstance().parsingConfig(flower.getLocalPath());
        captionItem.setEffectConfig((null == wordFlower) ? null : wordFlower.getEffect());

    }

    public static void applyFont(BaseCaptionTextStyle captionItem, FontInfo fontInfo){
        if(fontInfo == null){
           captionItem.setFontFile(null);
        }else {
           captionItem.setFontFile(fontInfo.getLocalPath());
        }
    }

    /**
     * Resets the per-index styles, then clears the font file and flower effect on the current
     * caption item if there is one.
     */
    public void clearLastStyle(){
       resetCaptionStyleMap();
       BaseCaptionTextStyle captionItem =  mCaptionExtObject.getCaptionItem();
       if(captionItem != null){
           applyFont(captionItem , null);
           applyFlower(captionItem , null);
       }
    }

    /**
     * Forgets the bubble identity and marks the style as having no style id. The caption's frames
     * and nine-patch are left as they are.
     */
    public void clearBubble() {
        CaptionItemStyle captionItemStyle = getCaptionItemStyle();
        if (captionItemStyle != null) {
            captionItemStyle.setStyleId(-1);
        }
        mBubbleCategory = null;
        mBubbleResourceId = null;
        mBubblePath = null;
    }


    /**
     * Runs at most once per parentSize. With no parentSize, it only remeasures when mFontSize is
     * set.
     */
    public void correctScale(float srcParentRatio ,float currRatio, boolean bView){
        if(parentSize == null){
            if(mFontSize){
                measureImmediatelySync();
                refreshFontSize(bView);
            }
            return;
        }


        // Proceeds only when srcParentRatio/currRatio is within 0.01 of parentSize.x/parentSize.y.
        // For example, with parentSize 1080x1920 the quotient must lie within 0.01 of 0.5625.
        if(currRatio <= 0 || parentSize.y<=0 || !(Math.abs((srcParentRatio/currRatio) -(parentSize.x/((parentSize.y*1.0f)))) < 0.01f)){
            return;
        }

        float scale = 1;
        // With center positioning enabled, the scale is left as is (factor 1). Otherwise the
        // factor is currRatio/parentSize.y. For example, 960/1920 gives 0.5, so a scale of 2
        // becomes 1.
        if (!mCaptionExtObject.isEnableCenterPosition()) {
            scale = currRatio / parentSize.y;
        }
        mCaptionExtObject.correctScale(mCaptionExtObject.getScale() * (scale));
        // Cleared before refreshing, so later calls take the null branch and do not scale again.
        parentSize = null;
        getCaption().refresh(true,false,bView);

        if(getCaption().isAutoSize()){
            measureImmediatelySync();
            refreshFontSize(bView);
            return;
        }

        // Fixed-size captions are remeasured only for stretched, non-sample styles; a missing
        // style or a sample/vertical style stops here.
        StyleInfo  styleInfo = SubUtils.getInstance().getStyleInfo(mBubbleResourceId);
        if(styleInfo == null||       BubbleHelper.isSampleOrVerticalStyle(styleInfo)){
            return;
        }
        measureImmediatelySync();
        refreshFontSize(bView);

    }






    /**
     * Scales the original rect about its own center, then moves it to the current show rect's
     * center. For example, an original 0.2 wide with scale 2 becomes 0.4 wide, centered where the
     * caption now sits.
     */
    public void setScale(float scale){
        RectF orignShow = mCaptionExtObject.getOriginShow();
        RectF showRectF = mCaptionExtObject.getShowRectF();
        RectF newShow = new RectF();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, orignShow.centerX(), orignShow.centerY());
        matrix.postTranslate(showRectF.centerX() - orignShow.centerX(), showRectF.centerY() - orignShow.centerY());
        matrix.mapRect(newShow, orignShow);
        refreshShow(newShow);
    }

    public float getScale() {
        return mCaptionExtObject.getScale();
    }


    public boolean isTextTemplate() {
        return !TextUtils.isEmpty(getTemplateResourceId());
    }



    /**
     * 创建一个默认的字幕
     * @param text
     */
    public void initDefault(String text) {
        // Default box from (0.4, 0.45) to (0.6, 0.55), with no original rect.
        initDefault(text, null, new RectF(0.4f, 0.45f, 0.6f, 0.55f), DEFAULT_SCALE);
    }


    public void initDefault(String text, RectF originRectF, RectF showRectF, float scale){
        // The label is added before setBubble because setBubble stops after recording the bubble
        // fields when getCaptionItem returns null.
        mCaptionExtObject.addLabel(initDefaultItem(text));
        mCaptionExtObject.setOriginalRectF(originRectF, new RectF(showRectF));
        mCaptionExtObject.setScale(scale);
        setBubble(SubUtils.getInstance().getDefaultStyleInfo(), true);
    }


    public CaptionItem initDefaultItem(String text){
        CaptionItem captionItem = new CaptionItem();
        captionItem.setFontSize(1f* CommonStyleUtils.DEFAULT_FONT_SIZE);
        captionItem.setTextColor(Color.WHITE);
        captionItem.setHintContent(text);
        captionItem.setTextContent(text);
        return captionItem;
    }


    /**
     *
     * @param text hint文本
     * @param content 内容文本
     * @param textSize 字体大小
     * @param shadow 文字颜色
     * @param scale 缩放
     */
    public void initDefault(String text, String content, float textSize, int shadow, float scale) {
        initDefault(text, content, textSize, shadow, scale, 0.85f);
    }


    /**
     * Moves the center up 0.03 for each extra line of content. For example, three lines with
     * yPositon 0.85 give a center y of 0.79. With null content no center is set.
     */
    public void initDefault(String text, String content, float textSize, int shadow, float scale,float yPositon ) {

        PointF pointF = null;
        if(content != null){
            String[] split = content.split("\n");
            int lines = (split != null) ? split.length : 1;
            pointF = new PointF(0.5f, yPositon - (lines - 1) * 0.03f);
        }
        initDefault(text, content, textSize, pointF, null, new RectF(0.4f, 0.45f, 0.6f, 0.55f), true, shadow, scale);
    }

    /**
     * 创建一个默认的字幕
     */
    private void initDefault(String text, String content, float textSize, @Nullable PointF center, RectF orignScaleRectF, RectF scaleRectF, boolean isStroke, int colorShadow, float scale) {
        // Font size, outline and center are set after setBubble because its recover path rewrites
        // font size and outline on the current item; with a default style it also replaces the
        // colour set here by the style's default colour.
        CaptionItem captionItem = new CaptionItem();
        captionItem.setTextColor(colorShadow);
        captionItem.setHintContent(text);
        mCaptionExtObject.addLabel(captionItem);
        mCaptionExtObject.setText(content);
        mCaptionExtObject.setOriginalRectF(orignScaleRectF, scaleRectF);
        mCaptionExtObject.setScale(scale);

        setBubble(SubUtils.getInstance().getDefaultStyleInfo(), true);

        captionItem.setFontSize(textSize);
        if(isStroke){
            captionItem.setOutline(true);
            captionItem.setOutlineColor(Color.BLACK);
            captionItem.setOutlineWidth(0.4f);
        }

        if(center != null){
            mCaptionExtObject.setCenter(new PointF(center.x, center.y));
        }

    }




    @Override
    public void refreshShow(RectF newScaleRectF){
        // Null rects are ignored.
        if(newScaleRectF != null && mCaptionExtObject != null){
            mCaptionExtObject.refreshShowRectF(newScaleRectF, true);
        }
    }

    @Override
    public void addFrameRect(float frameTime, RectF orignScale, RectF newScale, float biasx, float biasy, float scale) {
        List<AnimationObject> keyFrameAnimateList = getCaption().getKeyFrameAnimateList();
        if (keyFrameAnimateList == null) {
            keyFrameAnimateList = new ArrayList<>();
        }
        AnimationObject frameObject = new AnimationObject(frameTime);
        RectF addFrameRectF = new RectF(orignScale);
        // The frame rect is the original rect moved onto newScale's center, then shifted back by
        // the bias, then scaled by TrackingProcessing.scaleRect. For example, centers (0.5, 0.5)
        // and (0.6, 0.4) with bias (0.02, 0) give a net offset of (0.08, -0.1).
        float cx = newScale.centerX() - orignScale.centerX();
        float cy = newScale.centerY() - orignScale.centerY();
        addFrameRectF.offset(cx, cy);
        addFrameRectF.offset(-biasx, -biasy);
        TrackingProcessing.scaleRect(addFrameRectF, scale);
        frameObject.setRectPosition(addFrameRectF);
        // The angle is truncated to an int, so fractions of a degree are lost in the frame.
        frameObject.setRotate(((int) getAngle()));
        frameObject.setScale(getCaption().getScale());
        keyFrameAnimateList.add(frameObject);
        getCaption().setKeyAnimate(keyFrameAnimateList);
    }

    public int getPreviousTimeFrom() {
        return mPreviousTimeFrom;
    }

    public void setPreviousTimeFrom(int previousTimeFrom) {
        mPreviousTimeFrom = previousTimeFrom;
    }

    /**
     * @param from 开始
     * @param to   结束
     */
    public void setSrcTimeLine(float from, float to) {
        mSrcLineFrom = from;
        mSrcLineTo = to;
    }


    public Map<Integer, CaptionItemStyle> getCaptionStyleMap() {
        return mCaptionStyleMap;
    }

    public CaptionItemStyle getCaptionItemStyle() {
        // Keyed by the caption's current index; null when that index has no entry.
        return mCaptionStyleMap.get((mCaptionExtObject.getIndex()));
    }

    public String getBubbleCategory() {
        return mBubbleCategory;
    }

    public String getBubbleResourceId() {
        return mBubbleResourceId;
    }

    public String getBubblePath() {
        return mBubblePath;
    }

    /**
     * 设置气泡
     *
     * @param category
     * @param resourceId
     * @param mlocalpath
     */
    public void setBubble(String category, @Nullable String resourceId, @Nullable String mlocalpath) {
        mBubbleCategory = category;
        mBubbleResourceId = resourceId;
        mBubblePath = mlocalpath;
    }


    /**
     * 设置气泡
     *
     * @param styleInfo styleInfo
     */
    public void setBubble(StyleInfo styleInfo, boolean recover) {
        if (styleInfo == null) {
            return;
        }
        mBubbleCategory = styleInfo.category;
        mBubbleResourceId = styleInfo.resourceId;
        mBubblePath = styleInfo.mlocalpath;
        onlyone = styleInfo.onlyOne;


        // Copied before anything changes, so the recovered rect can be centered where the caption
        // was.
        RectF currShowRectF = new RectF(mCaptionExtObject.getShowRectF());
        CaptionItem captionItem = mCaptionExtObject.getCaptionItem();
        if (captionItem == null){
            return;
        }
        // Animation maps holding more than one index are cleared; single entries survive.
        if (mAnimInList.size() > 1 || mAnimOutList.size() > 1 || mAnimGroupList.size() > 1) {
            mAnimInList.clear();
            mAnimOutList.clear();
            mAnimGroupList.clear();
            refreshAnim();
        }
        mCaptionExtObject.removeListLiteObject(false);


        SparseArray<com.alvaza.models.caption.FrameInfo> frameArray = new SparseArray<>();
        ArrayList<com.alvaza.models.caption.TimeArray> timeArrays = new ArrayList<>();
        boolean sampleOrVerticalStyle = BubbleHelper.isSampleOrVerticalStyle(styleInfo);

        // Sample and vertical styles get no frames and never keep onlyone. Other styles have their
        // frames (keyed by time) and time ranges copied into the caption library's types.
        if(sampleOrVerticalStyle){
            onlyone = false;
        }else {
            int frameCount = styleInfo.frameArray.size();
            for (int i = 0; i < frameCount; i++) {
                FrameInfo frameInfo = styleInfo.frameArray.valueAt(i);
                frameArray.put(frameInfo.time, new com.alvaza.models.caption.FrameInfo(frameInfo.time, frameInfo.pic));
            }
            for (int i = 0; i < styleInfo.timeArrays.size(); i++) {
                TimeArray timeArray = styleInfo.timeArrays.get(i);
                timeArrays.add(new com.alvaza.models.caption.TimeArray(timeArray.getBegin(), timeArray.getEnd()));
            }
    }

        mCaptionExtObject.setFrameArray(frameArray, timeArrays);
        // Stretched (lashen) styles are fixed-size; all other styles size themselves
        // automatically.
        mCaptionExtObject.setAutoSize(!styleInfo.lashen);

        // Wrap width is 0 for auto-size or onlyone captions. Otherwise WordCaptionInfoExt uses
        // 0.95, and WordInfoExt uses 0.95 only for a stretched horizontal style with a non-zero
        // track id. Any other subclass gets 0.
        if (mCaptionExtObject.isAutoSize() || onlyone) {
            mCaptionExtObject.setWordWarpSize(0);
        } else {
            float warpSize = 0;
            if(this instanceof WordCaptionInfoExt) {
                warpSize = 0.95f;
            } else   if(((this instanceof WordInfoExt)) ){
                WordInfoExt info = (WordInfoExt) this;
                if(info.mTrackId == 0 )  warpSize = 0;
                else warpSize = (styleInfo.lashen && !styleInfo.vertical) ? 0.95f : 0 ;
            }
            mCaptionExtObject.setWordWarpSize(warpSize);
        }

        RectF finalShowRectF;
        if (getCaption().isAutoWrap()) {
            finalShowRectF = new RectF(mDefaultShowRectF);
        }else {
            finalShowRectF = new RectF(styleInfo.mShowRectF);
        }



        // Without recover, only the nine-patch is configured; position, scale and text settings
        // stay as they were.
        if (!recover) {
            if (styleInfo.lashen) {//九宫
                mCaptionExtObject.setAutoSize(false);
                mCaptionExtObject.setNinePatch(styleInfo.getNinePitch(), (float) styleInfo.srcWidth, (float) styleInfo.srcHeight);
                captionItem.setNinePatch(styleInfo.getTextRectF());
            } else {//静态挂件
                mCaptionExtObject.setNinePatch(null, 0, 0);
            }
            return;
        }


        //恢复 不能改变位置和缩放,只恢复bubble文件等, 恢复到bubble包含的showRect,然后恢复到原始区域
        RectF originScaleRectF =  new RectF();
        Matrix echelon = new Matrix();
        // A scale of 1 is the identity, so originScaleRectF becomes a plain copy of the style's
        // show rect.
        echelon.postScale(1, 1, originScaleRectF.centerX(), originScaleRectF.centerY());
        echelon.mapRect(originScaleRectF, finalShowRectF);
        float scale = mCaptionExtObject.getScale();
        finalShowRectF.set(originScaleRectF );
        echelon.reset();
        // Scales the rect by the current scale and moves it onto the saved center. For example,
        // (0.3, 0.4, 0.7, 0.6) with scale 1.5 and center (0.5, 0.8) gives (0.2, 0.65, 0.8, 0.95).
        echelon.postScale(scale, scale,   finalShowRectF.centerX(),  finalShowRectF.centerY());
        echelon.postTranslate(currShowRectF.centerX() -  finalShowRectF.centerX(),currShowRectF.centerY() -  finalShowRectF.centerY());
        echelon.mapRect(finalShowRectF,finalShowRectF);


        mCaptionExtObject.setOriginalRectF(originScaleRectF, finalShowRectF);
        // Dashed edges are hidden for sample/vertical styles and for fixed-size captions.
        mHideDashed = sampleOrVerticalStyle || !mCaptionExtObject.isAutoSize();

        captionItem.setShowRect(styleInfo.getTextRectF());
        captionItem.setTextColor(styleInfo.getTextDefaultColor());

        if (styleInfo.lashen) {//九宫
            mCaptionExtObject.setAutoSize(false);
            mCaptionExtObject.setNinePatch(styleInfo.getNinePitch(), (float) styleInfo.srcWidth, (float) styleInfo.srcHeight);
            captionItem.setNinePatch(styleInfo.getTextRectF());

            // Sample/vertical stretched styles on a WordCaptionInfoExt with a valid parent size
            // take AutoWrapHelper.getMaxLines(width/height) as the font size; every other case
            // uses the default size.
            if(BubbleHelper.isSampleOrVerticalStyle(styleInfo)){
                if(this instanceof WordCaptionInfoExt){
                    Point point = mCaptionExtObject.getParentSize();
                    if(point != null && point.x>0 && point.y>0){
                        captionItem.setFontSize(AutoWrapHelper.getMaxLines(point.x  *1.0f/point.y));
                    }else {
                        captionItem.setFontSize(CommonStyleUtils.DEFAULT_FONT_SIZE);
                    }
                }else {
                    captionItem.setFontSize(CommonStyleUtils.DEFAULT_FONT_SIZE);
                }
            }else {
                // Font size follows the text area's share of the source image: its width for
                // vertical styles, its height otherwise. For example, srcHeight 200 and a text
                // height of 0.5 give 100, which becomes 99 and is capped by Helper.getMaxFontSize
                // before fixTextSize.
                float fsize;
                if(styleInfo.vertical){
                    fsize = (float) ((double) styleInfo.srcWidth * styleInfo.getTextRectF().width());
                }else {
                    fsize = (float) ((double) styleInfo.srcHeight * styleInfo.getTextRectF().height());
                }
                captionItem.setFontSize(TemplateUtils.fixTextSize(Math.min(Helper.getMaxFontSize(styleInfo.vertical), fsize*0.99f), mCaptionExtObject.getParentSize().x));
            }
        } else {//静态挂件,矩形和原始
            // Static stickers get font size 0 and no nine-patch on either the object or the item.
            captionItem.setFontSize(0);
            mCaptionExtObject.setNinePatch(null, 0, 0);
            captionItem.setNinePatch(null);
        }
        List<CaptionTextStyle> captionTextStyles = captionItem.getTextStyles();
        if (captionTextStyles != null && !captionTextStyles.isEmpty()) {
            for (CaptionTextStyle styles : captionTextStyles) {
                styles.setFontSize(0);//样式中设置为0,否则,VE底层会使用这里的字体
            }
        }

        // Text is set to aligned (1, 1) for every style, and vertical layout follows the style's
        // vertical flag.
        captionItem.setAlignment(1, 1);
        if(styleInfo.vertical){
            captionItem.setVertical(1);
        }else {
            captionItem.setVertical(0);
        }
        // Outline follows the style: a positive width turns it on at full opacity, anything else
        // turns it off.
        if (styleInfo.outLineWidth  >  0) {
            captionItem.setOutline(true);
            captionItem.setOutlineWidth(styleInfo.outLineWidth);
            captionItem.setOutlineColor(styleInfo.outLineColor);
            captionItem.setOutLineAlpha(1f);
        } else {
            captionItem.setOutline(false);
        }

        // Key frames are dropped, since their rects were computed for the previous bubble.
        if (mCaptionExtObject.getKeyFrameAnimateList() != null) {
            mCaptionExtObject.setKeyAnimate(null);
        }



    }

    /**
     * 恢复新样式模板
     *
     * @param subTemplateInfo subTemplateInfo
     */
    public void recoverNewTextTemplate(SubTemplateInfo subTemplateInfo) {
        // Does nothing unless both the template info and the template show rect exist. Text and
        // size are recovered after the template.
        if (subTemplateInfo != null && mTemplateShowRectF != null) {
            recoverTextTemplate(subTemplateInfo);
            recoverText();
            recoverSize();
        }
    }


    public void setAnim(int index, AnimInfo animInInfo, AnimInfo animOutInfo, AnimInfo animGroupInfo, boolean needRefresh) {
        // Negative indexes are ignored. Null infos are still stored, overwriting any earlier entry
        // at that index. Pass needRefresh false when setting several indexes, and refresh once
        // afterwards.
        if (index >= 0) {
            mAnimInList.put(index, animInInfo);
            mAnimOutList.put(index, animOutInfo);
            mAnimGroupList.put(index, animGroupInfo);
            if (needRefresh) {
                refreshAnim();
            }
        }
    }

    public boolean isCV() {
        return mIsCV;
    }

    public void setCV(boolean isCV) {
        mIsCV = isCV;
    }

    public boolean isTemplate() {
        return mIsTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        mIsTemplate = isTemplate;
    }

    public void setFontSize(boolean fontSize) {
        mFontSize = fontSize;
    }

    public void setParentSize(Point parentSize) {
        this.parentSize = parentSize;
    }


    public String getSpeechPath(){
        return speechPath;
    }

    /**
     * TTS路径
     * @param speechPath
     */
    public void setSpeechPath(String speechPath) {
        this.speechPath = speechPath;
    }

    public boolean isHideDashed() {
        return mHideDashed;
    }


    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }


    public boolean isCoverTemplate() {
        return mCoverTemplate;
    }

    public void setCoverTemplate(boolean coverTemplate) {
        mCoverTemplate = coverTemplate;
    }

    public boolean isTheme() {
        // Any non-zero theme id counts as a theme.
        return mThemeId != 0;
    }

    /**
     * 复制上一次效果
     * @param info
     */
    public void copyLast(BaseTextTemplateInfo info) {
        // Copies template animations and the template's source, local path, url and icon from
        // info.
        AnimApplyHelper.copyTemplateAnims(info, this);
        setTextTemplateSource(info.getTemplateCategory(), info.getTemplateResourceId());
        setTextTemplateLocalPath(info.getTemplateLocalPath());
        setTextTemplate(info.getUrl(), info.getIcon());
    }



    /**
     * 复制上一次动画
     * @param info
     */
    public void copyAnim(BaseTextTemplateInfo info) {
        // Indexes come from the source's in-animation map. Out and group animations stored at
        // other indexes are not copied. Each AnimInfo is copied, and refreshAnim runs once after
        // all indexes are set.
        HashMap<Integer, AnimInfo> animInInfos = info.getAnimInList();
        HashMap<Integer, AnimInfo> animOutInfos = info.getAnimOutList();
        HashMap<Integer, AnimInfo> animGroupInfos = info.getAnimGroupList();
        mAnimInList.clear();
        mAnimOutList.clear();
        mAnimGroupList.clear();
        for (Map.Entry<Integer, AnimInfo> animInInfoEntry : animInInfos.entrySet()) {
            int index = animInInfoEntry.getKey();
            AnimInfo animInInfo =  animInInfoEntry.getValue();
            AnimInfo animOutInfo = animOutInfos.get(index);
            AnimInfo animGroupInfo = animGroupInfos.get(index);
            setAnim(index ,  animInInfo!=null?animInInfo.copy() :null
                    ,animOutInfo != null ? animOutInfo.copy():null
                    ,animGroupInfo != null ? animGroupInfo.copy():null,false);
        }
        refreshAnim();
    }


    @Override
    public void clearAllKeyFrame() {
        getCaption().setKeyAnimate(null);
    }

    /**
     * Rebuilds the caption from its bubble. With at least two key frames, the second frame
     * supplies recoverScale and the rect; otherwise the current show rect and the existing
     * recoverScale are used.
     */
    public void recoverBubble() {
        List<AnimationObject> keyFrameAnimateList = mCaptionExtObject.getKeyFrameAnimateList();
        RectF initRect = null;
        if (keyFrameAnimateList != null && keyFrameAnimateList.size() > 1) {
            AnimationObject lastFrame = keyFrameAnimateList.get(1);
            recoverScale = lastFrame.getScale();
            initRect = new RectF(lastFrame.getRectPosition());
        } else {
            initRect = new RectF(getShowRectF());
        }
        // An unknown resource id falls back to the default style. Its config.json is reread before
        // the non-recover setBubble, and the style's show rect becomes the original rect.
        StyleInfo styleInfo = SubUtils.getInstance().getStyleInfo(mBubbleResourceId);
        if (styleInfo == null) {
            styleInfo = SubUtils.getInstance().getDefaultStyleInfo();
        }

        if (styleInfo != null) {
            File configFile = new File(styleInfo.mlocalpath, "config.json");
            CommonStyleUtils.readConfig(configFile, styleInfo);
            setBubble(styleInfo, false);
            RectF showRectF  =styleInfo.mShowRectF;
            mCaptionExtObject.setOriginalRectF(showRectF, initRect);
        }

        // The original rect is initRect shrunk by 1/recoverScale about its center. For example, a
        // width of 0.6 with recoverScale 1.5 gives 0.4.
        if (recoverScale > 0) {
            RectF orignScaleRectF = new RectF();
            Matrix echelon = new Matrix();
            echelon.postScale(1 / recoverScale, 1 / recoverScale, initRect.centerX(), initRect.centerY());
            echelon.mapRect(orignScaleRectF, initRect);
            mCaptionExtObject.setOriginalRectF(orignScaleRectF, initRect);

            if (styleInfo != null && !mCaptionExtObject.isAutoSize()) {
                final String dingStyle = "text_sample";
                final String vertical = "text_vertical";
                mHideDashed = dingStyle.equals(styleInfo.code) || vertical.equals(styleInfo.code);
                 //根据实际比例  重新计算
                CaptionItem captionItem = mCaptionExtObject.getCaptionItem();
                // With no parent size and an empty text rect, the style's padding is converted to
                // pixels of the default canvas and divided by the original rect's size. For
                // example, a style rect 0.4 wide with a text left of 0.1 and an original rect 0.4
                // wide gives a left of 0.1.
                if (parentSize == null && captionItem != null  && captionItem.getShowRect().isEmpty()) {
                    float widthScale = 1.0F * CommonStyleUtils.DEFAULT_WIDTH;
                    float heightScal = 1.0F * CommonStyleUtils.DEFAULT_HEIGHT;
                    RectF tstylerectF = styleInfo.mShowRectF;
                    RectF stylerectF = styleInfo.getTextRectF();
                    float left = stylerectF.left * tstylerectF.width() * widthScale;
                    float top = stylerectF.top * tstylerectF.height() * heightScal;
                    float right = (1f - stylerectF.right) * tstylerectF.width() * widthScale;
                    float bottom = (1f - stylerectF.bottom) * tstylerectF.height() * heightScal;
                    float tw = orignScaleRectF.width() * widthScale;
                    float th = orignScaleRectF.height() * heightScal;
                    RectF rate = new RectF(left / tw, top / th, (tw - right) / tw, (th - bottom) / th);
                    captionItem.setShowRect(rate);
                }
            }
        }

        Point parentSize = this.parentSize;
        // Without a usable parent size, mFontSize records whether the caption was fixed-size, and
        // auto-size is then forced on before the final show rect is applied.
        if (parentSize == null || parentSize.x <= 0 || parentSize.y <= 0) {
            mFontSize = !mCaptionExtObject.isAutoSize();
            mCaptionExtObject.setAutoSize(true);
        }
        refreshShow(initRect);
    }


}
