/*
 * Converts one timeline clip between an editing MediaObject and a template JSON record. setData
 * copies the clip's trim, audio, flip, color grading, filter, chroma key, crop, placement,
 * animation, speed, effect and equalizer settings into flat fields. toJson and readJson write and
 * read those fields under fixed keys. getData rebuilds a MediaObject from the fields and resolves
 * stored relative paths against a root folder. mMediaObject is shared state: getData builds only
 * while it is null and then returns the cached object, and moveFile needs it set plus a Context
 * from setContext. moveFile copies the media and its resources, then rewrites the path fields to
 * the new relative locations.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.RectFHelper;
import com.dalrivio.helper.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Template form of a single media clip. It fills BaseInfo's round trip: setData or readJson fill
 * the fields, and getData or toJson read them out.
 */
public class TemplateMedia implements BaseInfo<MediaObject> {

    private static final String TAG = "TemplateMedia";

    /**
     * Every KEY_ constant below is a JSON field name shared by toJson and readJson. Renaming one
     * makes templates saved earlier lose that value on read, because the opt* getters fall back
     * silently to 0, false, an empty string or NaN.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_PATH = "path";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_TRIM_TIME_FROM = "trimTimeStart";
    private static final String KEY_TRIM_TIME_TO = "trimTimeEnd";
    private static final String KEY_AUDIO_FADE_OUT = "audioFadeOutDuration";
    private static final String KEY_AUDIO_FADE_IN = "audioFadeInDuration";
    private static final String KEY_AUDIO_FILTER_TYPE = "audioFilterType";
    private static final String KEY_PITCH = "pitch";
    private static final String KEY_DENOISE_LEVEL = "denoiseLevel";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_FILTER_TYPE = "filterType";
    private static final String KEY_STRIP = "strip";
    private static final String KEY_FILTER_PATH = "filterPath";
    private static final String KEY_FILTER_INTENSITY = "filterIntensity";
    private static final String KEY_BLUR_INTENSITY = "blurIntensity";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_SHAKE = "antiShake";
    private static final String KEY_BLEND_TYPE = "blendType";
    private static final String KEY_BEAUTY_BLUR = "beautyBlurIntensity";
    private static final String KEY_BEAUTY_BRIGHT = "beautyBrightIntensity";
    private static final String KEY_BEAUTY_TONE = "beautyToneIntensity";
    private static final String KEY_BEAUTY_THIN_FACE = "beautyThinFaceIntensity";
    private static final String KEY_BEAUTY_BIG_EYE = "beautyBigEyeIntensity";
    //色度抠图
    private static final String KEY_CUTOUT_EDGE_SIZE = "cutoutEdgeSize";
    private static final String KEY_CUTOUT_ALPHA_LOWER = "cutoutAlphaLower";
    private static final String KEY_CUTOUT_ALPHA_UPPER = "cutoutAlphaUpper";
    private static final String KEY_CUTOUT_FACTOR = "cutoutFactor";
    private static final String KEY_CUTOUT_SPILL = "cutoutSpill";
    private static final String KEY_CUTOUT_COLOR = "cutoutColor";

    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_MASK = "maskObject";
    private static final String KEY_SHOW_POINT = "pointsF";
    /**
     * Written only when pointsList is null. The two placement forms, points or rectangle, are
     * never written together.
     */
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_DEGREES = "degrees";
    /**
     * Written and read only when degrees is nonzero. A zero rotation leaves mRT unsaved and
     * unread.
     */
    private static final String KEY_RT = "rt";

    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_ANIM_CUSTOM = "customAnimations";

    private static final String KEY_SPEED = "speed";
    private static final String KEY_SPEED_HOLD_PITCH = "speedHoldPitch";
    private static final String KEY_SPEED_CURVED = "curvedSpeedPointArray";
    private static final String KEY_EFFECT = "specialEffects";
    private static final String KEY_REVERSE = "isReverse";
    private static final String KEY_REVERSE_TYPE = "reverseType";
    /**
     * Never written. readJson checks it only when segmentType is absent, and maps true to segment
     * 1 and false to 0.
     */
    @Deprecated
    private static final String KEY_SEGMENT = "autoSegment";
    private static final String KEY_THEME_TYPE = "themeMaterialType";
    private static final String KEY_SEGMENT_TYPE = "segmentType";
    private static final String KEY_EQ = "eq";
    private static final String KEY_MASK_CAPTION = "maskCaption";//蒙版字幕
    /**
     * The network resource and category ids are copied from the clip's IMediaParamImp when a fixed
     * or pixelate filter is read. getData puts them back only when both are nonempty.
     */
    private static final String KEY_RESOURCE_ID = "filterNetworkResourceId";
    private static final String KEY_CATEGORY_ID = "filterNetworkCategoryId";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_ADD_TEXT_LIST = "addTextList";
    private static final String KEY_ADD_TEXT_REPLACE_TYPE = "addTextReplaceType";//辅助字幕的原始媒体是否可以替换
    private static final String KEY_ADD_TEXT_ORIGINAL_IMAGE_URL = "addTextOriginalImageUrl";//辅助字幕的原始媒体链接
    private static final String KEY_NEW_BEAUTY_VALUE = "newBeautyValue";//新美颜配置

    private static final String KEY_AUDIO_SEPARATE = "audioSeparate";

    private static final String KEY_ADD_TEXT_CROP = "addTextCrop";//辅助字幕的范围
    private static final String KEY_IMPORT_MORPH = "importMorph"; // 导入分离

    private static final String KEY_PANORAMA = "panorama";
    /**
     * These four keys live inside the nested panorama object, not at the top level of the record.
     */
    private static final String KEY_PANORAMA_SCALE = "scale";
    private static final String KEY_PANORAMA_ASP = "aspectRatio";
    private static final String KEY_PANORAMA_ROTATE_X = "x";
    private static final String KEY_PANORAMA_ROTATE_Y = "y";
    private static final String KEY_HORIZONTAL_DEGREES = "horizontalDegrees";
    private static final String KEY_VERTICAL_DEGREES = "verticalDegrees";

    // 抠像模式
    private final int CHROMA_MODE1 = 0;
    private final int CHROMA_MODE2 = 1;
    private final int CHROMA_MODE3 = 2;
    private final int CHROMA_MODE4 = 3;
    private final int CHROMA_MODE5 = 4;

    /**
     * setData sets this to the MediaObject id as a decimal string. readJson reads it back as text
     * and never parses it.
     */
    public String identifier;
    /**
     * Source media location. After moveFile it holds newRootPath, a slash and the hashed file
     * name, and getData joins it with the root through TemplateUtils.getPath.
     */
    public String path;

    public boolean isHorizontalMirror;
    public boolean isVerticalMirror;
    private int degrees;//粗旋转角度
    /**
     * Holds the rotate rectangle that goes with degrees. It is filled and used only when degrees
     * is nonzero.
     */
    private SizeInfo mRT = new SizeInfo();
    private int horizontalDegrees;
    private int verticalDegrees;

    /**
     * setData keeps trimTimeEnd above trimTimeStart. When the clip reports end <= start, the end
     * becomes start plus the clip's duration without speed.
     */
    public float trimTimeStart;
    public float trimTimeEnd;
    public float audioFadeOutDuration;
    public float audioFadeInDuration;
    public int audioFilterType;
    public float pitch;
    public int denoiseLevel = 0;
    /**
     * A 0..1 fraction of the integer mix factor. A mix factor of 80 gives 0.8, and getData turns
     * it back into (int)(0.8 * 100) = 80.
     */
    public float volume = 1.0f;
    /**
     * 11, 13 and 14 come from the fixed filter ids 0x10001, 0x10002 and 0x10003. Pixelate filters
     * take their code from TemplateUtils.getFilterType instead. A value of 0 means no filter when
     * filterPath is empty.
     */
    public int filterType;
    /**
     * 1 when the pixelate filter has its strip flag set, otherwise 0. getData passes mStrip == 1
     * back into the Pixelate config.
     */
    private int mStrip;
    public String filterPath;
    public int blendType;
    public float filterIntensity;
    public float blurIntensity;
    //beauty
    public float beautyBlurIntensity;
    public float beautyToneIntensity; //<! 肤色
    public float beautyThinFaceIntensity; //<! 瘦脸
    public float beautyBigEyeIntensity; //<! 大眼
    public float beautyBrightIntensity; //<! 美白
    //抠像
    public float cutoutAlphaLower; //降低透明度
    public float cutoutAlphaUpper; //提高透明度
    public float cutoutFactor; //暗部溢出去除
    public float cutoutSpill; //边缘溢出去除
    /**
     * Holds one of the CHROMA_MODE constants and decides which chroma key thresholds land in which
     * cutout fields.
     */
    private int cutoutMode;
    /**
     * Zero means no chroma key. getData builds a ChromaKey only when this is nonzero, so a key
     * whose color is exactly 0 is not restored.
     */
    public int cutoutColor = 0;

    private BeautyValue mBeautyValue;

    public float alpha = 1.0f;
    public int rotate;
    /**
     * Crop stored as fractions of the media width and height. The full frame is 0,0,1,1, and
     * getData skips clipping for that value.
     */
    public final SizeInfo cropRect = new SizeInfo();
    /**
     * The four corner points in the order lt, rt, rb, lb. It stays null when the clip is placed by
     * showRectF.
     */
    public ArrayList<PointF> pointsList;
    public final SizeInfo showRectF = new SizeInfo();
    /**
     * Keyframes from the first animation group only. getData sorts them and uses them only when
     * there are at least two.
     */
    private ArrayList<AnimKeyframe> animateKeyList;
    public ArrayList<AnimCustom> animCustomList;

    public float speed = 1.0f;
    public boolean speedHoldPitch = false;
    /**
     * Curve speed points. When the list is present and nonempty, getData applies it with a base
     * speed of 1 and ignores speed.
     */
    private ArrayList<CurvedSpeed> speedCurvedList;
    private ArrayList<TemplateEffect> effectList;
    public boolean isReverse;
    public int reverseType;
    /**
     * 0, 1 or 2. readJson clamps the stored value into that range.
     */
    public int segment;
    public String filterResourceId;
    public String filterCategoryId;
    /**
     * Controls whether the clip can be swapped. updatePath refuses new paths while this is
     * LockingType.Locking, and toJson stores its ordinal.
     */
    public LockingType replaceType = LockingType.LockingNone;//是否可以替换
    public int themeType;

    /**
     * Cached runtime clip. Once set, by setData or the first getData, getData returns it as is
     * without applying the fields again.
     */
    private MediaObject mMediaObject;
    //blur
    public TemplateBlur mBlur;
    private TemplateMask templateMask;
    private TemplateWordExt mMaskText;
    /**
     * Guards moveFile. It becomes true when copying starts and false again on any failure, so a
     * finished move is not repeated but a failed one can be retried.
     */
    private boolean mSuccess;
    private Context mContext;
    private Equalizer mEqualizer;
    public VisualFilterConfig.Panorama mPanorama;
    public boolean mIsImportMorph = false; // 是否为分离媒体
    /**
     * Normalized crop of the auxiliary caption image. addTextCrop below holds the same area in
     * pixels of the image at addTextOriginalImageUrl.
     */
    public final SizeInfo addTextCropRect; //辅助字幕的范围
    protected RectF addTextCrop = new RectF();
    protected ArrayList<WordInfoExt> addTextList = new ArrayList<>();
    /**
     * Captions parsed by readJson. The first getData converts them and appends them to
     * addTextList.
     */
    protected ArrayList<TemplateWordExt> tempAddTextList = new ArrayList<>();
    protected boolean addTextReplaceType;
    protected String addTextOriginalImageUrl;
    private boolean mIsAudioSeparate;
    /**
     * Collects color correction, vignette, RGB, highlight/shadow and HSL settings. It is read from
     * filter configs or JSON and turned back into configs through IMediaParamImp in getData.
     */
    private BaseToning mBaseToning;
    public TemplateShake mShake; // 防抖

    {
        // The initializer runs before any constructor body, so these are set even for instances
        // filled through readJson.
        addTextCropRect = new SizeInfo();
        mBaseToning = new BaseToning();
        mIsAudioSeparate = false;
    }

    public TemplateMedia() {

    }


    /**
     * Copies a live clip into the template fields. It keeps the clip itself as mMediaObject, so a
     * later getData returns this same object. The return is false only for a null clip. Flip flags
     * are only ever set to true here, so a new instance starts with both false.
     */
    @Override
    public boolean setData(MediaObject object) {
        if (null == object) return false;
        identifier = String.valueOf(object.getId());
        mMediaObject = object;
        mBeautyValue = object.getBeautyValue();
        path = mMediaObject.getMediaPath();
        FlipType flipType = mMediaObject.getFlipType();
        // A flip of both axes sets both mirror flags. getData reverses this mapping.
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            isVerticalMirror = true;
            isHorizontalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            isVerticalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            isHorizontalMirror = true;
        }
        trimTimeStart = mMediaObject.getTrimStart();
        trimTimeEnd = mMediaObject.getTrimEnd();
        // Example: trim 2..0 with a duration of 5 gives 2..7.
        if (trimTimeEnd - trimTimeStart <= 0) {
            trimTimeEnd = trimTimeStart + mMediaObject.getDurationNoneSpeed();
        }
        audioFadeInDuration = mMediaObject.getAudioFadeIn();
        audioFadeOutDuration = mMediaObject.getAudioFadeOut();
        pitch = mMediaObject.getPitch();
        audioFilterType = TemplateUtils.getAudioIndex(mMediaObject.getMusicFilterType());
        denoiseLevel = mMediaObject.getMusicNsLevel();
        volume = mMediaObject.getMixFactor() * 1.0f / 100.0f;
        blendType = TemplateUtils.getBlendIndex(mMediaObject.getBlendParameters());

        // Perspective correction is truncated to whole degrees. Without a correction both values
        // are reset to 0, so getData adds none.
        VisualFilterConfig.Correction correction = mMediaObject.getCorrection();
        if (null != correction) {
            horizontalDegrees = (int) correction.getHorizontalDegrees();
            verticalDegrees = (int) correction.getVerticalDegrees();
        } else {
            horizontalDegrees = 0;
            verticalDegrees = 0;
        }
        degrees = mMediaObject.getDegree();
        // The rotate rectangle is copied only for a nonzero degree and a nonempty rectangle.
        // Otherwise mRT keeps its previous contents.
        if (degrees != 0) {
            RectF rotateRectF = mMediaObject.getRotateRectF();
            if (rotateRectF != null && !rotateRectF.isEmpty()) {
                mRT.setShowRectF(rotateRectF);
            }
        }
        List<VisualFilterConfig> filterList = mMediaObject.getFilterList();
        // Marks that a fixed or pixelate filter has been read. An id-0 color config that comes
        // after such a filter is skipped. One that comes before it is read, and readConfigValue
        // then runs again with the filter's config.
        boolean isFixEffect = false;
        for (VisualFilterConfig filterConfig : filterList) {

            if (filterConfig instanceof VisualFilterConfig.SkinBeauty) {
                VisualFilterConfig.SkinBeauty skinBeauty = (VisualFilterConfig.SkinBeauty) filterConfig;
                beautyBlurIntensity = skinBeauty.getDefaultIntegerValue();
                beautyBrightIntensity = skinBeauty.getWhitening();
                beautyToneIntensity = skinBeauty.getRuddy();
            } else if (filterConfig instanceof VisualFilterConfig.FaceAdjustment) {
                VisualFilterConfig.FaceAdjustment faceAdjust = (VisualFilterConfig.FaceAdjustment) filterConfig;
                beautyBigEyeIntensity = faceAdjust.getBigEyes();
                beautyThinFaceIntensity = faceAdjust.getFaceLift();
            } else if (filterConfig.getId() == 0x10011) {
                mBaseToning.vignette = filterConfig.getDefaultValue();
            } else if (filterConfig.getId() == 0x1000c) {
                blurIntensity = filterConfig.getDefaultValue();
            } else if (filterConfig.getId() == 0) {//颜色矫正
                if (!isFixEffect)
                    mBaseToning.readConfigValue(filterConfig);
            } else if (filterConfig.getId() == 0x10001 || filterConfig.getId() == 0x10002 || filterConfig.getId() == 0x10003) {
                // Maps 0x10001 to 11, 0x10003 to 14 and 0x10002 to 13. getData maps 13 to 65538
                // (0x10002), 14 to 65539 (0x10003) and anything else to 65537 (0x10001).
                filterType = filterConfig.getId() == 0x10001 ? 11 : (filterConfig.getId() == 0x10003 ? 14 : 13);
                filterIntensity = filterConfig.getDefaultValue();
                filterPath = filterConfig.getFilterFilePath();
                // Resource and category ids are taken only when the tag is a VideoOb that carries
                // a media parameter object. Otherwise the fields keep their earlier values.
                Object tag = mMediaObject.getTag();
                if( tag instanceof VideoOb ){
                    IMediaParamImp imp = ((VideoOb) tag).getMediaParamImp();
                    if (imp != null) {
                        filterCategoryId = imp.getTypeId();
                        filterResourceId = imp.getResourceId();
                    }
                }
                mBaseToning.readConfigValue(filterConfig);
                isFixEffect = true;
            } else if (filterConfig instanceof VisualFilterConfig.Pixelate) {
                filterType = TemplateUtils.getFilterType(filterConfig);
                // Pixelate filters share filterType, filterIntensity and filterPath with the fixed
                // filters. They add only the strip flag.
                mStrip = ((VisualFilterConfig.Pixelate) filterConfig).isStrip() ? 1 : 0;
                filterIntensity = filterConfig.getDefaultValue();
                filterPath = filterConfig.getFilterFilePath();
                Object tag = mMediaObject.getTag();
                if( tag instanceof VideoOb ){
                    IMediaParamImp imp = ((VideoOb) tag).getMediaParamImp();
                    if (imp != null) {
                        filterCategoryId = imp.getTypeId();
                        filterResourceId = imp.getResourceId();
                    }
                }
                mBaseToning.readConfigValue(filterConfig);
                isFixEffect = true;
            }
            //HASL调色
            else if (filterConfig instanceof VisualFilterConfig.RGB) {
                mBaseToning.setRgb((VisualFilterConfig.RGB) filterConfig);
            } else if (filterConfig instanceof VisualFilterConfig.HighLightShadow) {
                mBaseToning.setHighLightShadow((VisualFilterConfig.HighLightShadow) filterConfig);
            } else if (filterConfig instanceof VisualFilterConfig.Hsl) {
                mBaseToning.setHsl((VisualFilterConfig.Hsl) filterConfig);
            }
        }
        VisualFilterConfig.ChromaKey chromaKey = mMediaObject.getChromaKey();
        if (null != chromaKey) {
            // Mode 5 stores threshold, shadow, threshold3 and threshold4 in alphaUpper, factor,
            // alphaLower and spill. Mode 4 swaps the roles of shadow and threshold3. getChromaKey
            // writes the fields back along the same paths.
            if (chromaKey.getMode() == 5) {
                cutoutMode = CHROMA_MODE5;
                cutoutAlphaUpper = chromaKey.getThreshold();
                cutoutFactor = chromaKey.getShadow();
                cutoutAlphaLower = chromaKey.getThreshold3();
                cutoutSpill = chromaKey.getThreshold4();
            } else if (chromaKey.getMode() == 4) {
                cutoutMode = CHROMA_MODE4;
                cutoutAlphaUpper = chromaKey.getThreshold();
                cutoutAlphaLower = chromaKey.getShadow();
                cutoutFactor = chromaKey.getThreshold3();

            } else if (chromaKey.getMode() == 4) {
                cutoutMode = CHROMA_MODE4;
                cutoutAlphaUpper = chromaKey.getThreshold();
                cutoutAlphaLower = chromaKey.getShadow();
                cutoutFactor = chromaKey.getThreshold3();
            } else if (chromaKey.getMode() == 3) {
                cutoutMode = CHROMA_MODE3;
                cutoutAlphaUpper = chromaKey.getThreshold();
                cutoutAlphaLower = chromaKey.getShadow();
            } else {
                // Modes 1 and 2 use separate upper and lower thresholds instead of threshold and
                // shadow.
                cutoutMode = chromaKey.getMode() == 1 ? CHROMA_MODE1 : CHROMA_MODE2;
                cutoutAlphaUpper = chromaKey.getThresholdUpper();
                cutoutAlphaLower = chromaKey.getThresholdLower();
            }
            cutoutColor = chromaKey.getColor();
        }

        //辅助字幕的Crop数据
        if( addTextCrop != null && !addTextCrop.isEmpty()) {
            try {
                // addTextCrop and addTextOriginalImageUrl must be set through their setters before
                // setData for this conversion to happen.
                MediaObject originalImageMediaObject = new MediaObject(addTextOriginalImageUrl);
                float left = addTextCrop.left / originalImageMediaObject.getWidth();
                float top = addTextCrop.top / originalImageMediaObject.getHeight();
                float right = addTextCrop.right / originalImageMediaObject.getWidth();
                float bottom = addTextCrop.bottom / originalImageMediaObject.getHeight();
                this.addTextCropRect.setShowRectF(new RectF(left, top, right, bottom));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }else{
            this.addTextCropRect.setShowRectF(new RectF(0, 0, 1, 1));
        }

        VisualFilterConfig.BlurConfig blurConfig = mMediaObject.getBlurConfig();
        // Blur and anti-shake objects are created only when the clip has these configs. Otherwise
        // any existing mBlur or mShake is kept.
        if (null != blurConfig) {
            mBlur = new TemplateBlur();
            mBlur.setKeyframe(blurConfig);
        }

        VisualFilterConfig.AntiShake antiShake = mMediaObject.getShakeConfig();
        if (null != antiShake) {
            mShake = new TemplateShake();
            mShake.setAntiShake(antiShake);
        }

        mPanorama = mMediaObject.getPanoramaConfig();

        //Alpha
        alpha = mMediaObject.getAlpha();
        // Brings any angle into 0..359. -90 gives (-90 + 360) % 360 = 270, and 450 gives 90.
        rotate = (mMediaObject.getShowAngle() % 360 + 360) % 360;
        RectF cutRect = mMediaObject.getClipRectF();
        if (null != cutRect && !cutRect.isEmpty()) {
            // Pixel crop to fractions. A clip rectangle of 0,0,960,540 on 1920x1080 gives
            // 0,0,0.5,0.5.
            float left = cutRect.left / mMediaObject.getWidth();
            float top = cutRect.top / mMediaObject.getHeight();
            float right = cutRect.right / mMediaObject.getWidth();
            float bottom = cutRect.bottom / mMediaObject.getHeight();
            cropRect.setShowRectF(new RectF(left, top, right, bottom));
        } else {
            cropRect.setShowRectF(new RectF(0, 0, 1, 1));
        }

        // Placement is stored either as a rectangle or as four corner points, never both. getData
        // picks points when at least four are present.
        if (mMediaObject.isShowByRectF()) {
            RectF showRect = mMediaObject.getShowRectF();
            if (null != showRect && !showRect.isEmpty()) {
                showRectF.setShowRectF(showRect);
            } else {
                showRectF.setShowRectF(new RectF(0, 0, 1, 1));
            }
        } else {
            pointsList = new ArrayList<>();
            pointsList.add(mMediaObject.getLt());
            pointsList.add(mMediaObject.getRt());
            pointsList.add(mMediaObject.getRb());
            pointsList.add(mMediaObject.getLb());
        }
        // Only the first animation group is kept, and each keyframe is marked as belonging to a
        // media clip rather than a caption.
        List<AnimationGroup> animGroupList = mMediaObject.getAnimGroupList();
        if (animGroupList != null && !animGroupList.isEmpty()) {
            AnimationGroup animationGroup = animGroupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
            if (animationObjectList != null && !animationObjectList.isEmpty()) {
                animateKeyList = new ArrayList<>();
                for (AnimationObject ao : animationObjectList) {
                    AnimKeyframe wf = new AnimKeyframe();
                    wf.setData(ao);
                    wf.setMedia(true);
                    animateKeyList.add(wf);
                }
            }
        }

        // VideoOb carries editor extras: segment, audio separation, custom animations, reverse
        // state and import separation. When the audio is separated, its own mix factor replaces
        // the volume read above.
        VideoOb videoObj = (VideoOb) mMediaObject.getTag();
        if (null != videoObj) {
            segment = videoObj.getSegment();
            //根据音视频分离状态读取混流音量数值
            mIsAudioSeparate = videoObj.isAudioSeparate();
            if (mIsAudioSeparate)
                volume = videoObj.getMixFactor() * 1.0f / 100.0f;

            // A group animation replaces separate in and out animations. A custom-painted
            // animation inherits its parent's type so getData can route it by type 1, 2 or 3.
            animCustomList = new ArrayList<>();
            AnimInfo groupInfo = videoObj.getGroupAnimInfo();
            if (groupInfo == null) {
                AnimInfo inAnimInfo = videoObj.getInAnimInfo();
                if (null != inAnimInfo) {
                    AnimCustom animCustom = new AnimCustom();
                    AnimInfo customPaint = inAnimInfo.getCustomPaint();
                    if (customPaint != null) {
                        customPaint.setAnimType(inAnimInfo.getAnimType());
                        animCustom.setData(customPaint);
                    } else {
                        animCustom.setData(inAnimInfo);
                    }
                    animCustomList.add(animCustom);
                }
                AnimInfo outAnimInfo = videoObj.getOutAnimInfo();
                if (null != outAnimInfo) {
                    AnimCustom animCustom = new AnimCustom();
                    AnimInfo customPaint = outAnimInfo.getCustomPaint();
                    if (customPaint != null) {
                        customPaint.setAnimType(outAnimInfo.getAnimType());
                        animCustom.setData(customPaint);
                    } else {
                        animCustom.setData(outAnimInfo);
                    }
                    animCustomList.add(animCustom);
                }
            } else {
                AnimCustom animCustom = new AnimCustom();
                animCustom.setData(groupInfo);
                animCustomList.add(animCustom);
            }
            VideoObjectPack videoObjectPack = videoObj.getVideoObjectPack();
            if (null != videoObjectPack) {
                isReverse = videoObjectPack.isReverse;
                reverseType = videoObjectPack.type;
            }

            mIsImportMorph = videoObj.isImportMorph();
        }

        MaskObject maskObject = mMediaObject.getMaskObject();
        if (null != maskObject) {
            templateMask = new TemplateMask();
            // A mask whose conversion fails is dropped, so neither toJson nor moveFile sees it.
            if (!templateMask.setData(maskObject)) {
                templateMask = null;
            }
        }

        speed = mMediaObject.getSpeed();
        speedHoldPitch = mMediaObject.getSpeedHoldPitch();
        // Curve points are wrapped only when present. Otherwise speedCurvedList keeps whatever it
        // held before.
        List<SpeedCurvePoint> speedCurvePoints = mMediaObject.getSpeedCurvePoints();
        if (null != speedCurvePoints && !speedCurvePoints.isEmpty()) {
            speedCurvedList = new ArrayList<>();
            for (SpeedCurvePoint speedCurvePoint : speedCurvePoints) {
                CurvedSpeed curvedSpeed = new CurvedSpeed();
                curvedSpeed.setData(speedCurvePoint);
                speedCurvedList.add(curvedSpeed);
            }
        }
        ArrayList<EffectInfo> effectInfos = mMediaObject.getEffectInfos();
        if (null != effectInfos && !effectInfos.isEmpty()) {
            effectList = new ArrayList<>();
            for (EffectInfo effectInfo : effectInfos) {
                TemplateEffect materialEffect = new TemplateEffect();
                // Each effect is wrapped in ExtEffectInfo before conversion. getData casts the
                // results back to ExtEffectInfo.
                materialEffect.setData(new ExtEffectInfo(effectInfo));
                effectList.add(materialEffect);
            }
        }
        // An equalizer is recorded only when both the gain and sample arrays exist.
        if (null != mMediaObject.getGainEQ()&&null!=mMediaObject.getSampleEQ()){
            mEqualizer=new Equalizer(1);
            mEqualizer.setMusicFilter(mMediaObject.getSampleEQ(), mMediaObject.getGainEQ());
        }
        return true;
    }

    /**
     * Builds the runtime clip on the first call only, and later calls return the cached object.
     * Relative paths are resolved against root. If the media cannot be opened, the
     * InvalidArgumentException is printed and null is returned. If the later caption image fails
     * to open, the clip is returned with the steps after that point left undone.
     */
    @Override
    public MediaObject getData(String root) {
        if (null == mMediaObject) {
            String newPath = TemplateUtils.getPath(root, path);

            // The resolved value replaces the stored URL, so the field holds the joined path from
            // here on.
            addTextOriginalImageUrl = TemplateUtils.getPath(root, addTextOriginalImageUrl);

            try {
                mMediaObject = new MediaObject(newPath);
                mMediaObject.setClearImageDefaultAnimation(true);
                if (isVerticalMirror && isHorizontalMirror) {
                    mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                } else {
                    if (isVerticalMirror) {
                        mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                    } else if (isHorizontalMirror) {
                        mMediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                    }
                }

                // A still image gets a duration of end minus start, so trim 0..3 gives 3 seconds.
                // A motion image gets a range only when start < end and end is below its own
                // duration. Video gets the range directly.
                if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    if (mMediaObject.isMotionImage()) {
                        if (trimTimeStart < trimTimeEnd && trimTimeEnd < mMediaObject.getIntrinsicDuration()) {
                            mMediaObject.setTimeRange(trimTimeStart, trimTimeEnd);
                        }
                    } else {
                        mMediaObject.setIntrinsicDuration(trimTimeEnd - trimTimeStart);
                    }
                } else {
                    mMediaObject.setTimeRange(trimTimeStart, trimTimeEnd);
                }

                mMediaObject.setMusicNsLevel(denoiseLevel);
                // audioFilterType is the saved index. TemplateUtils turns it back into the
                // MusicFilterType value before pitch is applied.
                int index = TemplateUtils.getAudioFilterType(audioFilterType);
                MusicFilterType tp = MusicFilterType.valueOf(index);
                mMediaObject.setMusicFilterType(tp, pitch);
                mMediaObject.setAudioFadeIn(audioFadeInDuration);
                mMediaObject.setAudioFadeOut(audioFadeOutDuration);
                mMediaObject.setBlendParameters(TemplateUtils.getBlend(blendType));

                // Each correction axis is set only when nonzero, and no correction is attached
                // when both are 0.
                if (verticalDegrees != 0 || horizontalDegrees != 0) {
                    VisualFilterConfig.Correction correction = new VisualFilterConfig.Correction();
                    if (verticalDegrees != 0) {
                        correction.setVerticalDegrees(verticalDegrees);
                    }
                    if (horizontalDegrees != 0) {
                        correction.setHorizontalDegrees(horizontalDegrees);
                    }
                    mMediaObject.setCorrection(correction);
                }
                if (degrees != 0) {
                    mMediaObject.setDegree(degrees);
                    mMediaObject.setRotateRectF(mRT.getShowRectF());
                }

                // Collects the toning values. The same object is attached to the VideoOb later,
                // with any filter config copied into it.
                IMediaParamImp imp = new IMediaParamImp();
                mBaseToning.toParam(imp);
                ArrayList<VisualFilterConfig> configList = new ArrayList<>();
                // The basic color config is added only when some adjustment is nonzero. NaN in the
                // later fields counts as unset, since NaN != 0 would otherwise be true.
                if (imp.getSharpen() != 0f || imp.getSaturation() != 0f || imp.getContrast() != 0f || imp.getBrightness() != 0f ||
                        imp.getTemperature() != 0f || (imp.getTint() != 0f && !Float.isNaN(imp.getTint()))
                        || (imp.getHighlights() != 0f && !Float.isNaN(imp.getHighlights()))
                        || (imp.getShadows() != 0f && !Float.isNaN(imp.getShadows()))
                        || (imp.getGraininess() != 0f && !Float.isNaN(imp.getGraininess()))
                        || (imp.getLightSensation() != 0f && !Float.isNaN(imp.getLightSensation()))
                        || (imp.getFade() != 0f && !Float.isNaN(imp.getFade()))) {
                    VisualFilterConfig filterConfig;
                    filterConfig = getVisualFilterConfig(imp);
                    configList.add(filterConfig);
                }
                // Rebuilt with id 65553, the same number setData reads as 0x10011.
                if (imp.getDefaultValue() != 0) {
                    VisualFilterConfig config = new VisualFilterConfig(65553);
                    config.setDefaultValue(imp.getDefaultValue());
                    configList.add(config);
                }
                VisualFilterConfig highLightShadow = imp.getHighLightShadow();
                if (highLightShadow != null) {
                    configList.add(highLightShadow);
                }
                VisualFilterConfig rgb = imp.getRgb();
                if (rgb != null) {
                    configList.add(rgb);
                }
                VisualFilterConfig hsl = imp.getHsl();
                if (hsl != null) {
                    configList.add(hsl);
                }

                // Adds nothing for 0 or for NaN, which readJson yields when the key is missing,
                // since NaN > 0 is false.
                if (blurIntensity > 0.0f) {
                    VisualFilterConfig config = new VisualFilterConfig(65548);
                    config.setDefaultValue(blurIntensity);
                    configList.add(config);
                }

                // Beauty configs are added only for positive intensities. NaN and 0 leave them
                // out.
                if (beautyBlurIntensity > 0.0f
                        || beautyBrightIntensity > 0.0f
                        || beautyToneIntensity > 0.0f) {
                    VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(beautyBlurIntensity);
                    skinBeauty.setWhitening(beautyBrightIntensity);
                    skinBeauty.setRuddy(beautyToneIntensity);
                    configList.add(skinBeauty);
                }
                if (beautyBigEyeIntensity > 0.0f
                        || beautyThinFaceIntensity > 0.0f) {
                    VisualFilterConfig.FaceAdjustment faceAdjust = new VisualFilterConfig.FaceAdjustment();
                    faceAdjust.setBigEyes(beautyBigEyeIntensity);
                    faceAdjust.setFaceLift(beautyThinFaceIntensity);
                    configList.add(faceAdjust);
                }

                // A filter folder without readable config.json text becomes a fixed filter whose
                // id follows filterType. With text, only a builtIn value of MosaicPixel produces a
                // Pixelate filter. Any other builtIn value, or JSON that fails to parse, adds no
                // filter.
                if (!TextUtils.isEmpty(filterPath)) {
                    String path = TemplateUtils.getPath(root, filterPath);
                    String filterData = PathUtils.readTextFile(PathUtils.resolvePath(path, "config.json"), null);
                    if (TextUtils.isEmpty(filterData)) {
                        int status;
                        if (filterType == 13) {
                            status = 65538;
                        } else if (filterType == 14) {
                            status = 65539;
                        } else {
                            status = 65537;
                        }
                        VisualFilterConfig config = new VisualFilterConfig(status, TemplateUtils.getPath(root, filterPath));
                        config.setDefaultValue(filterIntensity);
                        imp.setConfig(config.copy());
                        configList.add(config);
                    } else {
                        VisualFilterConfig filterConfig = null;
                        try {
                            JSONObject jsonObject = new JSONObject(filterData);
                            String extend = jsonObject.optString("builtIn");
                            if ("MosaicPixel".equals(extend)) {
                                filterConfig = new VisualFilterConfig.Pixelate(mStrip == 1);
                                filterConfig.setDefaultValue(filterIntensity);
                            }
                        } catch (JSONException e) {
                            // unreadable config: no filter
                        }
                        if (null != filterConfig) {
                            imp.setConfig(filterConfig.copy());
                            configList.add(filterConfig);
                        }
                    }
                } else if (filterType != 0) {
                    VisualFilterConfig config = TemplateUtils.filterTypeToId(filterType);
                    if (config instanceof VisualFilterConfig.Pixelate) {
                        ((VisualFilterConfig.Pixelate) config).setStrip(mStrip == 1);
                    }
                    config.setDefaultValue(filterIntensity);
                    configList.add(config);
                }

                // The whole list replaces the clip's filters, so every config above must be
                // collected before this call.
                mMediaObject.changeFilterList(configList);

                //抠像
                if (cutoutColor != 0) {
                    VisualFilterConfig.ChromaKey chromaKey = getChromaKey();
                    mMediaObject.setChromaKey(chromaKey);
                }

                if (mBlur != null) {
                    VisualFilterConfig.BlurConfig blurConfig = mBlur.getBlurConfig();
                    mMediaObject.setBlurConfig(blurConfig);
                }

                if (mShake != null) {
                    VisualFilterConfig.AntiShake antiShake = mShake.getShakeConfig(root);
                    mMediaObject.setShakeConfig(antiShake);
                }

                mMediaObject.setPanoramaConfig(mPanorama);

                mMediaObject.setAlpha(alpha);
                mMediaObject.setShowAngle(rotate);
                RectF cutRectF = cropRect.getShowRectF();
                RectF rectF = null;
                // Clipping is applied only for a nonempty crop that is not exactly 1x1.
                // RectFHelper.fixShow receives the fractions along with the media's pixel width
                // and height.
                if (!cutRectF.isEmpty() && !(cutRectF.width() == cutRectF.height() && cutRectF.width() == 1)) {
                    rectF = RectFHelper.fixShow(cutRectF, mMediaObject.getWidth(), mMediaObject.getHeight());
                    mMediaObject.setClipRectF(rectF);
                }
                if (null != pointsList && pointsList.size() >= 4) {
                    // pointsList is ordered lt, rt, rb, lb, so indexes 0, 1, 3, 2 pass lt, rt, lb,
                    // rb.
                    mMediaObject.setShowPointFs(pointsList.get(0), pointsList.get(1), pointsList.get(3), pointsList.get(2));
                } else {
                    mMediaObject.setShowRectF(showRectF.getShowRectF());
                }
                // Needs at least two keyframes. They are sorted by time, and a keyframe not later
                // than the previous one is moved 0.01 earlier. Times 0,1,1,2 become 0,1,0.99,2,
                // and the second sort gives 0,0.99,1,2. A duplicate at 0 becomes -0.01 and is
                // dropped.
                if (null != animateKeyList && animateKeyList.size() > 1) {
                    List<AnimationObject> aoList = new ArrayList<>();
                    // Null entries compare equal to anything, so the sort leaves them in place.
                    Collections.sort(animateKeyList, (o1, o2) -> {
                        int res = 0;
                        if (null != o1 && null != o2) {
                            if (o1.atTime > o2.atTime) res = 1;
                            else if (o1.atTime < o2.atTime) {
                                res = -1;
                            }
                        }
                        return res;
                    });
                    float lastTime = -1;
                    for (AnimKeyframe animKeyframe : animateKeyList) {
                        AnimationObject ao = animKeyframe.getData(root);
                        if (null != ao) {
                            if (ao.getAtTime() > lastTime) {
                                lastTime = ao.getAtTime();
                            } else {
                                ao.setAtTime(ao.getAtTime() - 0.01f);
                            }
                            if (ao.getAtTime() < 0) continue;
                            aoList.add(ao);
                        }
                    }
                    Collections.sort(aoList, (o1, o2) -> {
                        int res = 0;
                        if (null != o1 && null != o2) {
                            if (o1.getAtTime() > o2.getAtTime()) res = 1;
                            else if (o1.getAtTime() < o2.getAtTime()) {
                                res = -1;
                            }
                        }
                        return res;
                    });
                    mMediaObject.setAnimationList(aoList);
                }


                // A VideoOb is created from the trim range only when the clip has none. Reverse
                // data is attached only to that newly created VideoOb.
                VideoOb videoOb = (VideoOb) mMediaObject.getTag();
                if (null == videoOb) {
                    videoOb = new VideoOb(mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(),
                            mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(),
                            mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(), 0, null, 1);
                    mMediaObject.setTag(videoOb);
                    if (isReverse) {
                        VideoObjectPack videoObjectPack = new VideoObjectPack(null, true, trimTimeStart, trimTimeEnd);
                        videoObjectPack.setType(reverseType);
                        videoOb.setVideoObjectPack(videoObjectPack);
                    }
                }
                if (!TextUtils.isEmpty(filterCategoryId) && !TextUtils.isEmpty(filterResourceId)) {
                    imp.setTypeId(filterCategoryId);
                    imp.setResourceId(filterResourceId);
                }
                videoOb.setMediaParamImp(imp);
                videoOb.setSegment(segment);

                videoOb.setFaceAdjust(beautyBigEyeIntensity, beautyThinFaceIntensity);

                if (segment == 1) {
                    mMediaObject.setBlendEnabled(true);
                }
                videoOb.setAudioSeparate(mIsAudioSeparate);
                // With separated audio the clip's own mix is 0 and the VideoOb keeps the level.
                // Volume 0.8 stores 80. A NaN volume casts to 0.
                if (mIsAudioSeparate) {
                    mMediaObject.setMixFactor(0);
                    videoOb.setMixFactor((int) (volume * 100));
                } else {
                    mMediaObject.setMixFactor((int) (volume * 100));
                }

                videoOb.setImportMorph(mIsImportMorph);

                // Type 1 sets the in animation and type 2 the out animation. Type 3, a group, sets
                // the in slot with its id and the out slot with id 0, both using the group
                // duration.
                if (null != animCustomList && animCustomList.size() > 0) {
                    for (AnimCustom animCustom : animCustomList) {
                        AnimInfo animInfo = animCustom.getData(root);
                        if (null != animInfo) {
                            if (animInfo.getAnimType() == 1) {
                                videoOb.setInAnimInfo(animInfo);
                                mMediaObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
                            } else if (animInfo.getAnimType() == 2) {
                                videoOb.setOutAnimInfo(animInfo);
                                mMediaObject.setAnimation(2, animInfo.getAnimId(), animInfo.getAnimDuration());
                            } else if (animInfo.getAnimType() == 3) {
                                videoOb.setGroupAnimInfo(animInfo);
                                mMediaObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
                                mMediaObject.setAnimation(2, 0, animInfo.getAnimDuration());
                            }
                        }
                    }
                }

                // A restored mask also turns blending on.
                if (null != templateMask) {
                    mMediaObject.setMaskObject(templateMask.getData(root));
                    mMediaObject.setBlendEnabled(true);
                }
                if (null != mMaskText) {
                    WordBaseExt wordExt = mMaskText.getData(root);
                    if (null != wordExt) {
                        TemplateUtils.restoreMediaMaskWordExt(mMediaObject, wordExt);
                    }
                }
                if (null != speedCurvedList && !speedCurvedList.isEmpty()) {
                    List<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
                    // Each curve point is added as returned by CurvedSpeed.getData, without a null
                    // check.
                    for (CurvedSpeed speed : speedCurvedList) {
                        SpeedCurvePoint speedCurvePoint = speed.getData(root);
                        speedCurvePoints.add(speedCurvePoint);
                    }
                    // 曲线变速时基础速度为 1
                    mMediaObject.setSpeed(1, speedHoldPitch);
                    mMediaObject.setCurveSpeed(speedCurvePoints);
                } else {
                    mMediaObject.setSpeed(speed, speedHoldPitch);
                }

                // Each effect receives the resolved media path before conversion. Effects that
                // convert to null are skipped.
                if (null != effectList && !effectList.isEmpty()) {
                    ArrayList<EffectInfo> objectArrayList = new ArrayList<>();
                    for (TemplateEffect effect : effectList) {
                        effect.setFreezePath(newPath);
                        ExtEffectInfo effectInfo = (ExtEffectInfo) effect.getData(root);
                        if (null != effectInfo) {
                            objectArrayList.add(effectInfo);
                        }
                    }
                    mMediaObject.setEffectInfos(objectArrayList);
                }
                if (mEqualizer!=null){
                    mMediaObject.setMusicFilter(mEqualizer.getSampleEQ(), mEqualizer.getGainEQ());
                }

                mMediaObject.setBlendEnabled(true);

                //Caption
                if( tempAddTextList != null && !tempAddTextList.isEmpty()){
                    for (TemplateWordExt wordExt : tempAddTextList) {
                        WordBaseExt wordBaseExt = wordExt.getData(root);
                        addTextList.add((WordInfoExt) wordBaseExt);
                    }
                }
                //clipRect
                RectF cutRectF1 = addTextCropRect.getShowRectF();
                if (!cutRectF1.isEmpty() && !(cutRectF1.width() == cutRectF1.height() && cutRectF1.width() == 1)) {
                    MediaObject originalImageMediaObject = new MediaObject(addTextOriginalImageUrl);
                    RectF rectF2 = RectFHelper.fixShow(cutRectF1, originalImageMediaObject.getWidth(), originalImageMediaObject.getHeight());
                    addTextCrop.set(rectF2);
                }

                mMediaObject.setBeautyValue(mBeautyValue);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        return mMediaObject;
    }

    /**
     * Brings toning values from templates older than version 5 up to date. It has an effect only
     * when called after readJson and before getData.
     */
    public void upgrade(int curVersion) {
        if( curVersion < 5 ){
            mBaseToning.upgrade();
        }
    }

    /**
     * Builds the id-0 color correction config, the same id that setData passes to readConfigValue.
     * It copies every basic adjustment, including ones that are 0 or NaN.
     */
    @NonNull
    private VisualFilterConfig getVisualFilterConfig(IMediaParamImp imp) {
        VisualFilterConfig filterConfig;
        filterConfig = new VisualFilterConfig(0);
        filterConfig.setBrightness(imp.getBrightness());
        filterConfig.setContrast(imp.getContrast());
        filterConfig.setSaturation(imp.getSaturation());
        filterConfig.setSharpen(imp.getSharpen());
        filterConfig.setTemperature(imp.getTemperature());
        filterConfig.setTint(imp.getTint());
        filterConfig.setHighlights(imp.getHighlights());
        filterConfig.setShadows(imp.getShadows());

        filterConfig.setGraininess(imp.getGraininess());
        filterConfig.setLightSensation(imp.getLightSensation());
        filterConfig.setFade(imp.getFade());
        return filterConfig;
    }

    /**
     * The inverse of the chroma key mapping in setData. cutoutColor goes into the constructor, and
     * the mode decides which setters get which cutout fields.
     */
    private VisualFilterConfig.ChromaKey getChromaKey() {
        VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(cutoutColor);
        if (cutoutMode == CHROMA_MODE5) {
            chromaKey.setMode(5);
            chromaKey.setThreshold(cutoutAlphaUpper);
            chromaKey.setShadow(cutoutFactor);
            chromaKey.setThreshold3(cutoutAlphaLower);
            chromaKey.setThreshold4(cutoutSpill);
        } else if (cutoutMode == CHROMA_MODE4) {
            chromaKey.setMode(4);
            chromaKey.setThreshold(cutoutAlphaUpper);
            chromaKey.setShadow(cutoutAlphaLower);
            chromaKey.setThreshold3(cutoutFactor);
        } else if (cutoutMode == CHROMA_MODE3) {
            chromaKey.setMode(3);
            chromaKey.setThreshold(cutoutAlphaUpper);
            chromaKey.setShadow(cutoutAlphaLower);
        } else {
            chromaKey.setMode(cutoutMode == CHROMA_MODE1 ? 1 : 2);
            chromaKey.setThresholdUpper(cutoutAlphaUpper);
            chromaKey.setThresholdLower(cutoutAlphaLower);
        }
        return chromaKey;
    }

    /**
     * Copies the media and its resources for saving. It returns an error when savePath is empty,
     * mMediaObject is null or no Context was set. A repeat call after a success returns success
     * without copying. Sub-resources are moved in order, and the first failure is returned.
     */
    @Override
    public ResultInfo moveFile(String oldRootPath, String savePath, String newRootPath) {
        if (TextUtils.isEmpty(savePath) || null == mMediaObject || null == mContext) {
            return new ResultInfo(savePath + "or media is null");
        }
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;
        File srcFile;
        // A content URI is copied from its legacy file path when one can be resolved. Otherwise
        // the raw string is used as a file path.
        if (UriUtils.isUri(path)) {
            Uri uri = Uri.parse(path);
            String legacyPath = UriUtils.getLegacyPath(mContext, uri);
            if (legacyPath != null) {
                srcFile = new File(legacyPath);
            } else {
                srcFile = new File(path);
            }
        } else {
            srcFile = new File(path);
        }
        final String name = srcFile.getName();
        int dotIndex = name.lastIndexOf(".");
        // The destination name is the source name's hashCode plus its lowercased extension.
        // clip.MP4 becomes the hash of "clip.MP4" followed by ".mp4". A name without a dot gets no
        // extension.
        String ext = dotIndex >= 0 ? name.substring(dotIndex).toLowerCase() : "";
        final String newName;
        // HEIC, HEIF and DNG sources are decoded and saved again as .jpg. If decoding returns
        // null, no file is written and the move fails.
        if (".heic".equals(ext) || ".heif".equals(ext) || ".dng".equals(ext)) {
            newName = name.hashCode() + ".jpg";
            File dst = new File(savePath, newName);
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getCanonicalPath(srcFile));
            if (null != bitmap) {
                BitmapUtils.saveBitmap(bitmap, PathUtils.getCanonicalPath(dst));
                bitmap.recycle();
            } else {
                mSuccess = false;
            }
        } else {
            newName = name.hashCode() + ext;
            // The copy runs synchronously. onError clears mSuccess, which the check below then
            // reports as a failure.
            FileUtils.syncCopyFile(srcFile, new File(savePath, newName), new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        }
        if (!mSuccess) {
            return new ResultInfo(srcFile.getAbsolutePath() + "move error");
        }
        // The filter is copied into a Filter folder made under oldRootPath. After every copy
        // succeeds, filterPath becomes the relative form Filter/<name>.
        String newFilterFileName = null;
        if (!TextUtils.isEmpty(filterPath)) {
            String newFilterPath = TemplateUtils.mkDir(oldRootPath, "Filter");
            File oldFilter = new File(filterPath);
            newFilterFileName = oldFilter.getName();
            File newFilterFile = new File(newFilterPath, newFilterFileName);
            // A single filter file is copied as a file. Anything else, such as a filter folder, is
            // copied as a folder.
            if (oldFilter.isFile()) {
                FileUtils.syncCopyFile(oldFilter, newFilterFile, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }
                });
            } else {
                FileUtils.syncCopyFolder(oldFilter, newFilterFile, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }
                });
            }
            if (!mSuccess) {
                return new ResultInfo(newFilterPath + "move error");
            }
        }

        // The mask, caption, animations and effects each go into their own folder under
        // oldRootPath. Any failure clears mSuccess and returns that resource's result.
        if (null != templateMask) {
            String newMaskPath = TemplateUtils.mkDir(oldRootPath, "Mask");
            ResultInfo resultInfo = templateMask.moveFile(oldRootPath, newMaskPath, "Mask");
            if (resultInfo.isFail()) {
                mSuccess = false;
                return resultInfo;
            }
        }
        if (null != mMaskText) {
            String newMaskPath = TemplateUtils.mkDir(oldRootPath, "Subtitle");
            ResultInfo resultInfo = mMaskText.moveFile(oldRootPath, newMaskPath, "Subtitle");
            if (resultInfo.isFail()) {
                mSuccess = false;
                return resultInfo;
            }
        }
        if (null != animCustomList && animCustomList.size() > 0) {
            String newAnimPath = TemplateUtils.mkDir(oldRootPath, "Anim");
            for (AnimCustom animInfo : animCustomList) {
                ResultInfo resultInfo = animInfo.moveFile(oldRootPath, newAnimPath, "Anim");
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        if (null != effectList && effectList.size() > 0) {
            String newEffectPath = TemplateUtils.mkDir(oldRootPath, "Effect");
            for (TemplateEffect effect : effectList) {
                ResultInfo resultInfo = effect.moveFile(oldRootPath, newEffectPath, "Effect");
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        // Anti-shake data shares the Filter folder with the color filter.
        if( mShake != null ){
            String newFilterPath = TemplateUtils.mkDir(oldRootPath, "Filter");
            ResultInfo resultInfo = mShake.moveFile( newFilterPath );
            if( resultInfo.isFail() ){
                mSuccess = false;
                return resultInfo;
            }
        }

        // filterPath and path are rewritten only after every copy above has succeeded.
        if (!TextUtils.isEmpty(newFilterFileName)) {
            filterPath = "Filter/" + newFilterFileName;
        }

        path = newRootPath + "/" + newName;

        // The caption's original image is copied into savePath with the same naming and
        // HEIC/HEIF/DNG handling. A failure here is reported after path has already been
        // rewritten.
        if (null != addTextOriginalImageUrl) {
            File srcFile1;
            if (UriUtils.isUri(addTextOriginalImageUrl)) {
                Uri uri = Uri.parse(addTextOriginalImageUrl);
                String legacyPath = UriUtils.getLegacyPath(mContext, uri);
                if (legacyPath != null) {
                    srcFile1 = new File(legacyPath);
                } else {
                    srcFile1 = new File(addTextOriginalImageUrl);
                }
            } else {
                srcFile1 = new File(addTextOriginalImageUrl);
            }
            final String name1 = srcFile1.getName();
            int dotIndex1 = name1.lastIndexOf(".");
            String ext1 = dotIndex1 >= 0 ? name1.substring(dotIndex1).toLowerCase() : "";
            final String newName1;
            if (".heic".equals(ext1) || ".heif".equals(ext1) || ".dng".equals(ext1)) {
                newName1 = name1.hashCode() + ".jpg";
                File dst = new File(savePath, newName1);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getCanonicalPath(srcFile1));
                if (null != bitmap) {
                    BitmapUtils.saveBitmap(bitmap, PathUtils.getCanonicalPath(dst));
                    bitmap.recycle();
                } else {
                    mSuccess = false;
                }
            } else {
                newName1 = name1.hashCode() + ext1;
                FileUtils.syncCopyFile(srcFile1, new File(savePath, newName1), new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int max) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }
                });
            }
            if (!mSuccess) {
                return new ResultInfo(srcFile1.getAbsolutePath() + "move error");
            }
            this.addTextOriginalImageUrl = newRootPath + "/" + newName1;
        }
        return new ResultInfo();
    }

    /**
     * Writes every field under its key. Optional parts such as beauty, captions, blur, shake,
     * rotation, points, animations, mask, mask caption, speed curve, effects, equalizer and
     * panorama appear only when present. A JSONException is printed and the partly filled object
     * is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if( mBeautyValue != null ){
                jsonObject.put(KEY_NEW_BEAUTY_VALUE,mBeautyValue.toJson());
            }
            if( addTextList != null && addTextList.size() > 0 ){
                JSONArray addTextListJsonArray = new JSONArray();
                // Each caption is serialized through a TemplateWordExt sized to the caption's
                // parent size.
                for (WordInfoExt n: addTextList) {
                    TemplateBaseWordExt tempWordExt = new TemplateWordExt(n.getCaption().getParentSize().x,n.getCaption().getParentSize().y);
                    tempWordExt.setData(n);
                    addTextListJsonArray.put(tempWordExt.toJson());
                }
                jsonObject.put(KEY_ADD_TEXT_LIST, addTextListJsonArray );
            }
            jsonObject.put( KEY_ADD_TEXT_REPLACE_TYPE,addTextReplaceType);
            jsonObject.put( KEY_ADD_TEXT_ORIGINAL_IMAGE_URL,addTextOriginalImageUrl);
            jsonObject.put( KEY_ADD_TEXT_CROP,addTextCropRect.toJson());
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_PATH, path);
            jsonObject.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            jsonObject.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            jsonObject.put(KEY_TRIM_TIME_FROM, trimTimeStart);
            jsonObject.put(KEY_TRIM_TIME_TO, trimTimeEnd);
            jsonObject.put(KEY_AUDIO_FADE_OUT, audioFadeOutDuration);
            jsonObject.put(KEY_AUDIO_FADE_IN, audioFadeInDuration);
            jsonObject.put(KEY_AUDIO_FILTER_TYPE, audioFilterType);
            jsonObject.put(KEY_PITCH, pitch);
            jsonObject.put(KEY_DENOISE_LEVEL, denoiseLevel);
            jsonObject.put(KEY_VOLUME, volume);
            jsonObject.put(KEY_FILTER_TYPE, filterType);
            jsonObject.put(KEY_STRIP, mStrip);
            // org.json refuses to put NaN and throws JSONException, which would stop writing all
            // later keys. NaN is therefore written as 0.
            jsonObject.put(KEY_FILTER_INTENSITY, Float.isNaN(filterIntensity) ? 0 : filterIntensity);
            jsonObject.put(KEY_FILTER_PATH, filterPath);
            jsonObject.put(KEY_CATEGORY_ID, filterCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, filterResourceId);
            jsonObject.put(KEY_BLUR_INTENSITY, blurIntensity);
            if (null != mBlur)
                jsonObject.put(KEY_BLUR, mBlur.toJson());
            //防抖
            if( mShake != null ){
                jsonObject.put(TemplateMedia.KEY_SHAKE , mShake.toJson());
            }
            jsonObject.put(KEY_BEAUTY_BLUR, Float.isNaN(beautyBlurIntensity) ? 0 : beautyBlurIntensity);
            jsonObject.put(KEY_BEAUTY_BRIGHT, Float.isNaN(beautyBrightIntensity) ? 0 : beautyBrightIntensity);
            jsonObject.put(KEY_BEAUTY_TONE, Float.isNaN(beautyToneIntensity) ? 0 : beautyToneIntensity);
            jsonObject.put(KEY_BEAUTY_THIN_FACE, Float.isNaN(beautyThinFaceIntensity) ? 0 : beautyThinFaceIntensity);
            jsonObject.put(KEY_BEAUTY_BIG_EYE, Float.isNaN(beautyBigEyeIntensity) ? 0 : beautyBigEyeIntensity);
            jsonObject.put(KEY_CUTOUT_EDGE_SIZE, cutoutMode);
            jsonObject.put(KEY_CUTOUT_ALPHA_LOWER, cutoutAlphaLower);
            jsonObject.put(KEY_CUTOUT_ALPHA_UPPER, cutoutAlphaUpper);
            jsonObject.put(KEY_CUTOUT_FACTOR, cutoutFactor);
            jsonObject.put(KEY_CUTOUT_SPILL, cutoutSpill);

            // The color is wrapped as a TemplateColor object. readJson accepts this form and also
            // a plain integer.
            TemplateColor templateColor = new TemplateColor();
            templateColor.setData(cutoutColor);
            jsonObject.put(KEY_CUTOUT_COLOR, templateColor.toJson());
            mBaseToning.toJsonToing(jsonObject);
            jsonObject.put(KEY_ALPHA, alpha);
            jsonObject.put(KEY_ROTATE, rotate);
            jsonObject.put(KEY_BLEND_TYPE, blendType);
            jsonObject.put(KEY_CROP_RECT_F, cropRect.toJson());
            if( degrees != 0 ){
                jsonObject.put(TemplateMedia.KEY_DEGREES, degrees);
                jsonObject.put(TemplateMedia.KEY_RT, mRT.toJson());
            }
            // Each point is written as a two-element array of x and y. showRectF is written only
            // in the other case.
            if (null != pointsList) {
                JSONArray pointJA = new JSONArray();
                JSONArray pJ;
                for (PointF pointF : pointsList) {
                    pJ = new JSONArray();
                    pJ.put(pointF.x);
                    pJ.put(pointF.y);
                    pointJA.put(pJ);
                }
                jsonObject.put(KEY_SHOW_POINT, pointJA);
            } else {
                jsonObject.put(KEY_SHOE_RECT_F, showRectF.toJson());
            }

            if (null != animateKeyList && animateKeyList.size() > 0) {
                JSONArray animateKeyJA = new JSONArray();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    animateKeyJA.put(animKeyframe.toJson());
                }
                jsonObject.put(KEY_ANIM_KEYFRAME, animateKeyJA);
            }
            if (null != animCustomList && animCustomList.size() > 0) {
                JSONArray customAnimJA = new JSONArray();
                for (AnimCustom customAnim : animCustomList) {
                    customAnimJA.put(customAnim.toJson());
                }
                jsonObject.put(KEY_ANIM_CUSTOM, customAnimJA);
            }

            if (null != templateMask) {
                jsonObject.put(KEY_MASK, templateMask.toJson());
            }

            if (null != mMaskText){
                jsonObject.put(KEY_MASK_CAPTION, mMaskText.toJson());
            }


            jsonObject.put(KEY_SPEED, speed);
            jsonObject.put(KEY_SPEED_HOLD_PITCH, speedHoldPitch);
            if (null != speedCurvedList && !speedCurvedList.isEmpty()) {
                JSONArray curvedSpeedJA = new JSONArray();
                for (CurvedSpeed curvedSpeed : speedCurvedList) {
                    curvedSpeedJA.put(curvedSpeed.toJson());
                }
                jsonObject.put(KEY_SPEED_CURVED, curvedSpeedJA);
            }
            if (null != effectList && !effectList.isEmpty()) {
                JSONArray effectJA = new JSONArray();
                for (TemplateEffect effect : effectList) {
                    effectJA.put(effect.toJson(false));
                }
                jsonObject.put(KEY_EFFECT, effectJA);
            }
            jsonObject.put(KEY_REVERSE, isReverse);
            jsonObject.put(KEY_REVERSE_TYPE, reverseType);
            jsonObject.put(KEY_SEGMENT_TYPE, segment);
            // The ordinal of replaceType is stored, with null written as 0. readJson indexes
            // LockingType.values() with it, so the enum order has to stay fixed.
            jsonObject.put(KEY_REPLACE_TYPE, null == replaceType ? 0 : replaceType.ordinal());
            if (null != mEqualizer) {
                // Each equalizer band is written through TemplateEqualizer in the array's order.
                EqualizerItem[] eq = mEqualizer.getEq();
                JSONArray eqJA = new JSONArray();
                for (EqualizerItem item : eq) {
                    TemplateEqualizer equalizer = new TemplateEqualizer();
                    equalizer.setData(item);
                    eqJA.put(equalizer.toJson());
                }
                jsonObject.put(KEY_EQ, eqJA);
            }

            jsonObject.put(KEY_AUDIO_SEPARATE, mIsAudioSeparate);

            jsonObject.put(KEY_IMPORT_MORPH, mIsImportMorph);
            if( mPanorama != null ) {
                JSONObject panorama = new JSONObject();
                panorama.put(TemplateMedia.KEY_PANORAMA_SCALE, mPanorama.getScale());
                panorama.put(TemplateMedia.KEY_PANORAMA_ASP, mPanorama.getViewportAspectRatio());
                panorama.put(TemplateMedia.KEY_PANORAMA_ROTATE_X, mPanorama.getRotateX());
                panorama.put(TemplateMedia.KEY_PANORAMA_ROTATE_Y, mPanorama.getRotateY());
                jsonObject.put(TemplateMedia.KEY_PANORAMA, panorama);
            }

            jsonObject.put(KEY_HORIZONTAL_DEGREES, horizontalDegrees);
            jsonObject.put(KEY_VERTICAL_DEGREES, verticalDegrees);
            jsonObject.put( KEY_THEME_TYPE,themeType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fills the fields from a template record and returns true for any non-null object. Missing
     * keys fall back to org.json defaults: NaN from optDouble, 0 from optInt, false from
     * optBoolean and an empty string from optString. mMediaObject is left untouched, so getData
     * only rebuilds when it is still null.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (null == jsonObject) return false;
        // A fresh BeautyValue gets its initial values first, so keys missing from the stored
        // object keep those values.
        if ( jsonObject.has(KEY_NEW_BEAUTY_VALUE) ){
            mBeautyValue = new BeautyValue();
            mBeautyValue.onInitialValue();
            JSONObject beautyValue = jsonObject.optJSONObject(KEY_NEW_BEAUTY_VALUE);
            mBeautyValue.readJson(beautyValue);
        }
        final JSONArray addTextArray = jsonObject.optJSONArray(KEY_ADD_TEXT_LIST);
        if (null != addTextArray){
            tempAddTextList = new ArrayList<>();
            for (int i = 0; i < addTextArray.length(); i++) {
                // Caption size comes from the static TemplateUtils.tempPreviewSize as it stands
                // when parsing runs. Captions that fail to parse are skipped.
                Point previewSize = TemplateUtils.tempPreviewSize;
                TemplateBaseWordExt wordExt = new TemplateWordExt(previewSize.x, previewSize.y);
                if (wordExt.readJson(addTextArray.optJSONObject(i))) {
                    tempAddTextList.add((TemplateWordExt) wordExt);
                }
            }
        }

        addTextReplaceType = jsonObject.optBoolean(KEY_ADD_TEXT_REPLACE_TYPE);
        addTextOriginalImageUrl = jsonObject.optString(KEY_ADD_TEXT_ORIGINAL_IMAGE_URL);
        addTextCropRect.readJson(jsonObject.optJSONObject(KEY_ADD_TEXT_CROP));
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        path = jsonObject.optString(KEY_PATH);
        isHorizontalMirror = jsonObject.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jsonObject.optBoolean(KEY_MIRROR_VERTICAL);
        // Missing float keys become NaN, not 0. getData's range checks, such as start < end, are
        // false for NaN.
        trimTimeStart = (float) jsonObject.optDouble(KEY_TRIM_TIME_FROM);
        trimTimeEnd = (float) jsonObject.optDouble(KEY_TRIM_TIME_TO);
        audioFadeOutDuration = (float) jsonObject.optDouble(KEY_AUDIO_FADE_OUT);
        audioFadeInDuration = (float) jsonObject.optDouble(KEY_AUDIO_FADE_IN);
        audioFilterType = jsonObject.optInt(KEY_AUDIO_FILTER_TYPE);
        pitch = (float) jsonObject.optDouble(KEY_PITCH);
        denoiseLevel = jsonObject.optInt(KEY_DENOISE_LEVEL);
        volume = (float) jsonObject.optDouble(KEY_VOLUME);
        filterType = jsonObject.optInt(KEY_FILTER_TYPE);
        mStrip = jsonObject.optInt(KEY_STRIP);
        filterPath = jsonObject.optString(KEY_FILTER_PATH);
        filterIntensity = (float) jsonObject.optDouble(KEY_FILTER_INTENSITY);
        filterCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        filterResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        blurIntensity = (float) jsonObject.optDouble(KEY_BLUR_INTENSITY);
        if (jsonObject.has(KEY_BLUR)) {
            mBlur = new TemplateBlur();
            mBlur.readJson(jsonObject.optJSONObject(KEY_BLUR));
        }

        //防抖
        if( jsonObject.has(TemplateMedia.KEY_SHAKE) ){
            mShake = new TemplateShake();
            mShake.readJson(jsonObject.optJSONObject(KEY_SHAKE));
        }

        beautyBlurIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BLUR);
        beautyToneIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_TONE);
        beautyThinFaceIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_THIN_FACE);
        beautyBigEyeIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BIG_EYE);
        beautyBrightIntensity = (float) jsonObject.optDouble(KEY_BEAUTY_BRIGHT);
        cutoutAlphaLower = (float) jsonObject.optDouble(KEY_CUTOUT_ALPHA_LOWER);
        cutoutMode = jsonObject.optInt(KEY_CUTOUT_EDGE_SIZE);
        cutoutAlphaUpper = (float) jsonObject.optDouble(KEY_CUTOUT_ALPHA_UPPER);
        cutoutFactor = (float) jsonObject.optDouble(KEY_CUTOUT_FACTOR);
        cutoutSpill = (float) jsonObject.optDouble(KEY_CUTOUT_SPILL);
        // An object is read through TemplateColor. Otherwise a plain integer is read, and a
        // missing key gives 0, which means no chroma key.
        JSONObject cutoutColorJson = jsonObject.optJSONObject(KEY_CUTOUT_COLOR);
        if( cutoutColorJson != null){
            TemplateColor templateColor = new TemplateColor();
            templateColor.readJson(cutoutColorJson);
            cutoutColor = templateColor.getData(null);
        }else {
            cutoutColor = jsonObject.optInt(KEY_CUTOUT_COLOR);
        }

        mBaseToning.readJsonToning(jsonObject);

        alpha = (float) jsonObject.optDouble(KEY_ALPHA);
        rotate = jsonObject.optInt(KEY_ROTATE);
        blendType = jsonObject.optInt(KEY_BLEND_TYPE);
        cropRect.readJson(jsonObject.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));

        // Points are read only when the key exists. Each inner array supplies x and y, and short
        // arrays yield NaN.
        if (jsonObject.has(KEY_SHOW_POINT)) {
            pointsList = new ArrayList<>();
            JSONArray pointJA = jsonObject.optJSONArray(KEY_SHOW_POINT);
            if (null != pointJA) {
                JSONArray pJA;
                PointF pointF;
                for (int i = 0; i < pointJA.length(); i++) {
                    pJA = pointJA.optJSONArray(i);
                    pointF = new PointF();
                    pointF.set((float) pJA.optDouble(0), (float) pJA.optDouble(1));
                    pointsList.add(pointF);
                }
            }
        }
        // mRT is read only for a nonzero degree, matching toJson.
        degrees = jsonObject.optInt(KEY_DEGREES);
        if( degrees != 0 ){
            mRT.readJson(jsonObject.optJSONObject(KEY_RT));
        }
        JSONArray animateKeyJA = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (null != animateKeyJA) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < animateKeyJA.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                if (animKeyframe.readJson(animateKeyJA.optJSONObject(i))) {
                    // Keyframes from templates before version 6, as recorded in the static
                    // TemplateUtils.tempVersion, are upgraded as they are read.
                    if( TemplateUtils.tempVersion < 6 )
                        animKeyframe.upgrade();
                    animateKeyList.add(animKeyframe);
                }
            }
        }

        // The animation, speed curve and effect lists are always allocated, even when empty.
        // getData and toJson treat an empty list as none.
        animCustomList = new ArrayList<>();
        JSONArray customAnimJA = jsonObject.optJSONArray(KEY_ANIM_CUSTOM);
        if (null != customAnimJA && customAnimJA.length() > 0) {
            for (int i = 0; i < customAnimJA.length(); i++) {
                AnimCustom animInfo = new AnimCustom();
                if (animInfo.readJson(customAnimJA.optJSONObject(i))) {
                    animCustomList.add(animInfo);
                }
            }
        }
        // The mask object is created even when the key is absent, so templateMask is never null
        // after readJson.
        templateMask = new TemplateMask();
        templateMask.readJson(jsonObject.optJSONObject(KEY_MASK));

        if( jsonObject.has(KEY_MASK_CAPTION)){
            Point previewSize = TemplateUtils.tempPreviewSize;
            mMaskText = new TemplateWordExt(previewSize.x, previewSize.y);
            mMaskText.readJson(jsonObject.optJSONObject(KEY_MASK_CAPTION));
            // restoreMask uses showRectF, which is read above. Moving this block before that read
            // would pass an unset rectangle.
            mMaskText.restoreMask( showRectF.getShowRectF());
        }

        speed = (float) jsonObject.optDouble(KEY_SPEED);
        speedHoldPitch = jsonObject.optBoolean(KEY_SPEED_HOLD_PITCH);
        speedCurvedList = new ArrayList<>();
        JSONArray curvedSpeedJA = jsonObject.optJSONArray(KEY_SPEED_CURVED);
        if (null != curvedSpeedJA) {
            for (int i = 0; i < curvedSpeedJA.length(); i++) {
                CurvedSpeed curvedSpeed = new CurvedSpeed();
                if (curvedSpeed.readJson(curvedSpeedJA.optJSONObject(i))) {
                    speedCurvedList.add(curvedSpeed);
                }
            }
        }
        effectList = new ArrayList<>();
        JSONArray effectArray = jsonObject.optJSONArray(KEY_EFFECT);
        if (null != effectArray) {
            for (int i = 0; i < effectArray.length(); i++) {
                TemplateEffect effect = new TemplateEffect();
                if (effect.readJson(effectArray.optJSONObject(i))) {
                    effectList.add(effect);
                }
            }
        }
        isReverse = jsonObject.optBoolean(KEY_REVERSE);
        reverseType = jsonObject.optInt(KEY_REVERSE_TYPE);

        // The value is clamped to 0..2, so 5 becomes 2 and -1 becomes 0. Older records fall back
        // to the autoSegment flag.
        if (jsonObject.has(KEY_SEGMENT_TYPE)) {
            segment = Math.min(2, Math.max(0, jsonObject.optInt(KEY_SEGMENT_TYPE)));
        } else {
            boolean has = jsonObject.has(KEY_SEGMENT);
            if (has)
                segment = jsonObject.optBoolean(KEY_SEGMENT) ? 1 : 0;
            else
                segment = 0;
        }

        int replaceIndex = jsonObject.optInt(KEY_REPLACE_TYPE);
        replaceType = LockingType.values()[replaceIndex];

        JSONArray eqJA = jsonObject.optJSONArray(KEY_EQ);
        if( null != eqJA ){
            mEqualizer = new Equalizer(1);
            // The array matches the JSON length. A band that fails to parse leaves a null slot.
            EqualizerItem[] items = new EqualizerItem[eqJA.length()];
            for (int i = 0; i < eqJA.length(); i++) {
                TemplateEqualizer equalizer = new TemplateEqualizer();
                if( equalizer.readJson(eqJA.optJSONObject(i)) ){
                    items[i] = equalizer.getData(path);
                }
            }
            mEqualizer.setEq(items);
        }

        mIsAudioSeparate = jsonObject.optBoolean(KEY_AUDIO_SEPARATE);

        mIsImportMorph = jsonObject.optBoolean(KEY_IMPORT_MORPH);

        JSONObject panorama = jsonObject.optJSONObject(TemplateMedia.KEY_PANORAMA);
        // Scale, aspect ratio and both rotations come from the nested object. A missing value
        // becomes NaN.
        if( panorama != null ){
            float scale = (float) panorama.optDouble(TemplateMedia.KEY_PANORAMA_SCALE);
            float aspectRatio = (float) panorama.optDouble(TemplateMedia.KEY_PANORAMA_ASP);
            float rotateX = (float) panorama.optDouble(TemplateMedia.KEY_PANORAMA_ROTATE_X);
            float rotateY = (float) panorama.optDouble(TemplateMedia.KEY_PANORAMA_ROTATE_Y);
            mPanorama = new VisualFilterConfig.Panorama();
            mPanorama.setScale(scale, aspectRatio);
            mPanorama.setRotate(rotateX, rotateY);
        }

        horizontalDegrees = jsonObject.optInt(KEY_HORIZONTAL_DEGREES);
        verticalDegrees = jsonObject.optInt(KEY_VERTICAL_DEGREES);

        themeType = jsonObject.optInt(KEY_THEME_TYPE);
        return true;
    }

    /**
     * moveFile needs this Context to turn content URIs into file paths, and returns an error while
     * it is null.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public String toString() {
        return "TemplateMedia{" +
                "identifier='" + identifier + '\'' +
                ", path='" + path + '\'' +
                ", replaceType=" + replaceType +
                '}';
    }

    public void setMaskText(TemplateWordExt wordExt) {
        mMaskText = wordExt;
    }

    /**
     * LockingImage maps to themeType 1 and LockingVideo to 2, with 0 for anything else. A locked
     * replacement forces LockingType.Locking. The media is then copied through setData. Nothing
     * happens for a null replacement or a replacement without media.
     */
    public void setReplace(ReplaceMedia replaceMedia) {
        if(null!=replaceMedia&&null!=replaceMedia.getMediaObject()){
            if(replaceMedia.getLockingType()==LockingType.LockingImage){
                themeType=1;
            }else if(replaceMedia.getLockingType()==LockingType.LockingVideo){
                themeType=2;
            }else{
                themeType=0;
            }
            if(replaceMedia.isLocking()){
                replaceType=LockingType.Locking;
            }
            else {
                replaceType=replaceMedia.getLockingType();
            }
            setData(replaceMedia.getMediaObject());
        }
    }

    /**
     * Shifts every effect's timeline by timeStart. An effect whose end is not after its start gets
     * length minDur. With timeStart 5 and an effect 1..1, it becomes 6..6 and then 6..6+minDur.
     */
    public void setTimeLine(float timeStart,float minDur) {
        if (null != effectList&&effectList.size()>0){
            for (TemplateEffect effect : effectList) {
                effect.timelineFrom += timeStart;
                effect.timelineTo += timeStart;
                if (effect.timelineTo <= effect.timelineFrom) {
                    effect.timelineTo = effect.timelineFrom + minDur;
                }
            }
        }
    }

    /**
     * Returns false and keeps the path when the clip is fully locked. Other locking types accept
     * the new path.
     */
    public boolean updatePath(String path) {
        if( replaceType != LockingType.Locking ){
            this.path = path;
            return true;
        }
        return false;
    }

    /**
     * Only turns reversing off. A true argument changes nothing.
     */
    public void enabledReverse( boolean isEnabled ){
        if( ! isEnabled ){
            isReverse = false;
            return;
        }
    }

    public ArrayList<WordInfoExt> getAddTextList() {
        return addTextList;
    }

    /**
     * Copies the elements into the existing list, so the caller's list is not shared. A null
     * argument makes addAll throw NullPointerException.
     */
    public void setAddTextList(ArrayList<WordInfoExt> addTextList) {
        this.addTextList.clear();
        this.addTextList.addAll(addTextList);
    }

    public boolean getAddTextReplaceType() {
        return addTextReplaceType;
    }

    public void setAddTextReplaceType(boolean addTextReplaceType) {
        this.addTextReplaceType = addTextReplaceType;
    }

    public void setAddTextOriginalImageUrl(String addTextOriginalImageUrl) {
        this.addTextOriginalImageUrl = addTextOriginalImageUrl;
    }

    /**
     * Stores the rectangle by reference. setData reads it to derive addTextCropRect, and getData
     * writes into it in place.
     */
    public void setAddTextCrop(RectF addTextCrop){
        this.addTextCrop = addTextCrop;
    }
}
