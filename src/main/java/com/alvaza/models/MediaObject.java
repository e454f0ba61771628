/*
 * Models one clip on an editing timeline, either a video or an image, which may be animated. It
 * holds the probed source facts (path, mime, size, angle, length) and the user's edits: trim and
 * timeline ranges, speed or speed curve, geometry, visual filters, masks, animations and audio
 * filter settings. The probing constructors open the file through the editor engine, copy what
 * they need and recycle the probe object at once. Later, one engine ImageObject or a list of them
 * is bound, and setters for audio, alpha and mix factor push straight to whatever is bound; other
 * setters only store state until refresh or refreshFilter hands it to MediaObjectUpdater and the
 * ExtMediaObject in mInternalObj. All persisted state goes through a versioned Parcel layout,
 * which the copy constructor, copy() and moveToDraft reuse, while engine bindings and the bitmap
 * bytes are transient and stay out of it.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.annotation.AnimationType;
import com.alvaza.annotation.Keep;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timeline.VideoCoreUtils;
import timeline.CoreConfigStore;
import timeline.MediaObjectUpdater;
import timeline.AudioFilterUtils;

import common.Copyable;

/**
 * Parcelable clip model whose engine-side work (scene, groups, extra drawing, effect
 * classification) is delegated to the ExtMediaObject each constructor creates; the interfaces
 * supply the filter, picture-in-picture, refresh and copy contracts that the editor drives.
 */
@Keep
public class MediaObject
        implements Parcelable, MediaObjectMeasureInterface, VisualFilterInterface, Refreshable, Copyable<MediaObject>, Pip {
    /**
     * Same value every constructor gives mAlpha; setAlpha clamps any later value into 0..1, so
     * this is also the upper bound.
     */
    public static final float DEFAULT_ALPHA = 1.0F;
    /**
     * Equals the initial mMixFactor; setMixFactor stores and forwards any int without clamping, so
     * this is a default, not a limit.
     */
    public static final int DEFAULT_MIX_FACTOR = 100;
    /**
     * Android's Parcelable hook: it rebuilds through the private Parcel constructor, which first
     * applies the shared defaults and then lets readFromParcel overwrite whatever the parcel
     * holds.
     */
    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel parcel) {
            return new MediaObject(parcel);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
    private static final String TAG = "MediaObject";
    /**
     * Matches the version number writeToParcel writes; readFromParcel reads each field group only
     * when the stored version is at least the group's number, so adding a field means a new
     * highest number written first in both methods.
     */
    private static final int VER = 39;
    /**
     * Marker written first by writeToParcel; readFromParcel compares the first string against it
     * to tell the versioned layout from the older layout, which starts directly with the media
     * path.
     */
    private static final String VER_TAG = "181224mediaobj";
    /**
     * Same length, in seconds, that the constructors give a still image; getDurationNoneSpeed
     * falls back to it while the trim range is empty.
     */
    private static final float IMAGE_DURATION = 3.0F;
    /**
     * Nullable, because readFromParcel maps a stored ordinal of -1 to null through
     * setAspectRatioFitMode.
     */
    private AspectRatioFitMode aspectRatioFitMode;
    private RectF mRotateRectF;
    /**
     * Null until setEffectInfos runs; getEffectInfos hides that by always returning a fresh list,
     * empty in that case.
     */
    private ArrayList<EffectInfo> mEffectInfos;
    private boolean clearImageDefaultAnimation;
    private boolean isMotionImage;
    private boolean mAudioMute;
    private MusicFilterType mMusicFilterType;
    private MattingStrokeObject mMattingStrokeObject;
    private String mMediaPath;
    /**
     * Engine id taken from the probe object; it stays 0 for bitmap-built and empty objects.
     */
    private int mId;
    /**
     * User rotation; setAngle only accepts multiples of 90 and stores them in 0..359, and
     * getAngleInternal adds the source rotation on top.
     */
    private int mAngle;
    /**
     * Timeline placement in seconds, set only through setTimelineRange or the parcel; for images
     * the span also drives the intrinsic duration.
     */
    private float mTimelineFrom;
    private float mTimelineTo;
    /**
     * Trim bounds in seconds inside the source; an end of 0, as stills get, makes the trim span
     * non-positive so durations fall back to mIntrinsicDuration.
     */
    private float mTrimStart;
    private float mTrimEnd;
    private float mAlpha;
    /**
     * Source length in seconds (the engine value divided by 1000); for stills it is the display
     * length and is replaced by setIntrinsicDuration.
     */
    private float mIntrinsicDuration;
    /**
     * Range 0..1; custom music filters store the clamped caller value, every other filter type
     * resets it to 0.5.
     */
    private float mPitch;
    /**
     * Rotation reported by the source; when it is 90 or 270, getWidth, getHeight, getSrcWidth and
     * getSrcHeight swap the stored sides.
     */
    private int mOriginalAngle;
    private Object mTag;
    private ArrayList<BeautyValue> mBeautyValueList;
    private boolean mBlendEnabled;
    /**
     * Encoded pixels for a bitmap-built clip; transient and never parcelled, so the copy
     * constructor copies the array separately.
     */
    private transient byte[] mBytes;
    private BlendParameters mBlendParameters;
    private int mDegree;
    private float mApulsatorDB;
    private PointF mLt;
    private PointF mLb;
    private PointF mRt;
    private PointF mRb;
    /**
     * Keyed by animation type; setAnimation only ever puts keys 1, 2 and 3, and existsAnimation is
     * true as soon as any key is present.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap;
    /**
     * Single engine binding; binding one clears mBindedImageList, and adding to the list nulls
     * this field, so at most one of the two is in use.
     */
    private transient ImageObject mBindedImageObject;
    private transient List<ImageObject> mBindedImageList;
    /**
     * Set with each binding and reset to 0 by cleanBindImageObjectInternal; transient, so copies
     * start at 0.
     */
    private transient float mOutputAspectRatio;
    private float mAudioFadeIn;
    private float mAudioFadeOut;
    private boolean mEnableRepeat;
    /**
     * With mGainEQ it selects the equalizer variants in applyAudioParam, but only when both arrays
     * are non-null.
     */
    private int[] mSampleEQ;
    private float[] mGainEQ;
    private MusicFilterType.MusicReverbOption[] mEchoParam;
    private MusicFilterType.MusicReverbOption[] mReverbParam;
    private MaskObject mMaskObject;
    private String mMime;
    private VisualFilterConfig.ChromaKey mChromaKey;
    /**
     * True while placement comes from mShowRectF; setShowPointFs turns it off and setShowRectF
     * turns it back on.
     */
    private boolean mShowByRectF;
    private List<VisualFilterConfigKeyFrame> mFilterConfigKeyFrames;
    /**
     * Source crop; an empty rect means no crop, and getDisAspectRatio uses it only when mShowRectF
     * gives no usable shape.
     */
    private Rect mClipRect;
    private boolean mSpeedHoldPitch;
    /**
     * When non-empty the curve decides the duration, and mDurationCurveSpeed caches that duration
     * in seconds; setSpeed clears both.
     */
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    private float mDurationCurveSpeed;
    /**
     * Noise suppression level, kept in 0..4 by setMusicNsLevel and stored as a byte.
     */
    private byte mMusicNsLevel;
    private boolean mChildGroupEnabled;
    private boolean mHighQualityEnabled;
    private int mMaxSideLimited;
    private VisualFilterConfig.Correction mCorrection;
    @SerializedName(alternate = "mBackgroundVisiable", value = "mBackgroundVisible")
    private boolean mBackgroundVisible;
    private int mBackgroundFilterType;
    private float mBackgroundFilterParam;
    /**
     * Display rotation; normalised to 0..359 only while no animation groups exist, otherwise
     * stored raw.
     */
    private int mShowAngle;
    private boolean mExtraDrawIncludeFilter;
    private float mHDR;
    private String mHDRPath;
    /**
     * Length of an animated image's own loop; setIntrinsicDuration on a motion image leaves it
     * alone, so it keeps the animation length after the display length changes.
     */
    private float mMotionIntrinsicDuration;
    private FlipType mFlipType;
    private RectF mShowRectF;
    private boolean hasAudio;
    /**
     * Decoded size kept when a video's preview aspect ratio differs from its frames; otherwise a
     * copy of mWidth and mHeight, and 0 means unknown so the getters fall back.
     */
    private int mSrcWidth;
    private int mSrcHeight;
    /**
     * Constant playback rate that divides the trimmed length in getDuration; it is ignored while a
     * speed curve is set.
     */
    private float mSpeed = 1.0F;
    private MediaType mMediaType;
    private int mWidth;
    private int mHeight;
    private float mFog;
    private String mFogPath;
    private BeautyValue mBeautyValue;
    private int mMixFactor = 100;
    private boolean mForceSWDecoder;
    private Doodle mDoodle;
    private List<Music.MixFactorPoint> mMixFactorPoints;
    private VisualFilterConfig.Panorama mPanoramaConfig;
    private VisualFilterConfig.AntiShake mShakeConfig;
    private VisualFilterConfig.BlurConfig mBlurConfig;
    private String mFFmpegFilter;
    private boolean mIndependentMixFactor;
    private List<EffectInfo> mMagnifierList;
    /**
     * Final and created in every constructor after the defaults, so code in this class reaches it
     * without null checks.
     */
    private final transient ExtMediaObject mInternalObj;
    /**
     * Created lazily; every changeFilter variant empties it first, so each call replaces the whole
     * filter set rather than appending.
     */
    private List<VisualFilterConfig> filterList;
    /**
     * Null until an animation-group method runs; setShowAngle treats a non-empty list as the
     * signal to keep angles unnormalised.
     */
    private List<AnimationGroup> mAnimGroupList;

    /**
     * Probes mediaPath through the editor engine and fills the source fields; it throws
     * InvalidArgumentException when the core cannot be initialised, the file is neither video nor
     * image, or the probed size is not positive.
     */
    public MediaObject(Context context, String mediaPath)
            throws InvalidArgumentException {
        // The default block below is repeated in every constructor, and the copy and parcel paths
        // rely on it for fields the parcel does not carry, so a new default has to go into all of
        // them.
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        this.mSpeedHoldPitch = false;
        this.mAngle = 0;
        this.mOriginalAngle = 0;

        this.mShowAngle = 0;
        this.mDegree = 0;
        this.mFlipType = FlipType.FLIP_TYPE_NONE;
        this.mShowRectF = new RectF();
        this.mClipRect = new Rect();
        this.mAudioMute = false;
        this.mId = 0;
        this.mIntrinsicDuration = 0.0F;
        this.mTag = null;
        this.mAlpha = 1.0F;
        this.mBlendEnabled = true;
        this.mEchoParam = null;
        this.mReverbParam = null;
        this.mPitch = 0.5F;
        this.mApulsatorDB = 0.0F;
        this.mShowByRectF = true;
        this.mEffectInfos = null;
        this.mMagnifierList = null;
        this.clearImageDefaultAnimation = false;
        this.isMotionImage = false;
        this.mAudioFadeIn = 0.0F;
        this.mAudioFadeOut = 0.0F;
        this.mEnableRepeat = true;
        this.mMime = "image/jpeg";
        this.mChildGroupEnabled = true;
        this.mHighQualityEnabled = false;
        this.mMaxSideLimited = 0;

        this.mBeautyValueList = new ArrayList();
        this.mExtraDrawIncludeFilter = false;
        this.mBackgroundVisible = false;
        this.mBackgroundFilterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        this.mBackgroundFilterParam = 0.1F;
        this.mSimpleAnimationHashMap = new HashMap();

        this.mOutputAspectRatio = 0.0F;
        this.mTimelineFrom = 0.0F;
        this.mTimelineTo = 0.0F;
        this.mHDR = 1.0F;
        this.mFog = 1.0F;
        this.mForceSWDecoder = false;
        // A core that is not yet initialised is re-initialised from the given context; if that
        // fails, the error is logged and turned into InvalidArgumentException naming the path.
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                throw new InvalidArgumentException("AlvaZa.isInitialized() is false , " + mediaPath);
            }
        }
        M media = null;
        try {
            // The mime type comes from the absolute path UriUtils resolves; any type containing
            // "video" is probed as video, and everything else goes to the image factory.
            String mimeType = FileUtils.getMimeType(UriUtils.getAbsolutePath(context, mediaPath));
            if (mimeType.contains("video")) {
                VideoConfiguration configuration = new VideoConfiguration();
                // getMediaInfo fills configuration with the frame size, audio presence and preview
                // ratio; its int result is handed unchanged into each VideoObject built here.
                int mediaInfo = EnhanceVideoEditor.getMediaInfo(mediaPath, configuration, null, true);
                media = new VideoObject(mediaPath, mediaInfo, configuration.getVideoWidth(), configuration.getVideoHeight(), configuration.hasAudio());
                float aspectRatio = (float) configuration.getVideoWidth() / configuration.getVideoHeight();
                // When a positive preview ratio differs from the frame ratio, the probe is rebuilt
                // at the preview shape on the short side: 1920x1080 with ratio 1.0 gives minSide
                // 1080 and a 1080x1080 object, while mSrcWidth and mSrcHeight keep 1920x1080.
                if ((configuration.getPreviewAspectRatio() > 0.0F) && (aspectRatio != configuration.getPreviewAspectRatio())) {
                    this.mSrcWidth = configuration.getVideoWidth();
                    this.mSrcHeight = configuration.getVideoHeight();
                    int minSide = Math.min(configuration.getVideoWidth(), configuration.getVideoHeight());
                    // The first probe object is recycled before being replaced, since the finally
                    // block below only recycles the object media points to at the end.
                    media.recycle();
                    if (configuration.getVideoWidth() >= configuration.getVideoHeight()) {
                        media = new VideoObject(mediaPath, mediaInfo, (int) (minSide * configuration.getPreviewAspectRatio()), minSide, configuration.hasAudio());
                    } else {
                        media = new VideoObject(mediaPath, mediaInfo, minSide, (int) (minSide / configuration.getPreviewAspectRatio()), configuration.hasAudio());
                    }
                }
            } else {
                // Only an exact "image/jpeg" or "image/png" type sets the flag passed to
                // createMediaObject.
                boolean jpegOrPng = false;
                if (("image/jpeg".toLowerCase().equals(mimeType)) || ("image/png".toLowerCase().equals(mimeType))) {
                    jpegOrPng = true;
                }
                media = EnhanceVideoEditor.createMediaObject(context, mediaPath, false, jpegOrPng);
            }
        } catch (Exception e) {
            // Any exception while probing, including a null mime type failing contains, ends as
            // this single exception type.
            throw new InvalidArgumentException(mediaPath + " is not image or video");
        }
        // The finally block recycles the probe object on every exit, including the
        // InvalidArgumentException paths below, so no engine object outlives the constructor.
        try {
            if (media == null) {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            this.mId = media.getId();
            // Engine duration is in milliseconds; 12500 becomes 12.5 seconds, and the trim range
            // starts out covering all of it.
            this.mIntrinsicDuration = (media.getIntrinsicDuration() / 1000.0F);
            this.mTrimStart = 0.0F;
            this.mTrimEnd = this.mIntrinsicDuration;
            // Lower-cased once here so the later mime comparisons, which all use lower-case
            // literals, match regardless of how the engine spells the type.
            this.mMime = media.getMime().toLowerCase();
            if ((media instanceof VideoObject)) {
                this.mMediaType = MediaType.MEDIA_VIDEO_TYPE;
                this.hasAudio = ((VideoObject) media).isHasAudio();
            } else if ((media instanceof ImageObject)) {
                this.mMediaType = MediaType.MEDIA_IMAGE_TYPE;

                boolean motion = false;
                // An image counts as animated when its mime contains "motion", is GIF, or is WebP
                // with a positive duration; a WebP with no duration stays still.
                if ((this.mMime.contains("motion")) || ("image/gif".toLowerCase().equals(this.mMime)) || (("image/webp".toLowerCase().equals(this.mMime)) && (this.mIntrinsicDuration > 0.0F))) {
                    motion = true;
                }
                this.isMotionImage = motion;
                // Blending is switched on for animated, WebP and PNG sources; it is already true
                // by default, so this keeps it on for these types.
                if ((this.isMotionImage) || ("image/webp".toLowerCase().equals(this.mMime)) || ("image/png".toLowerCase().equals(this.mMime)) || (mediaPath.toLowerCase().endsWith(".webp"))) {
                    setBlendEnabled(true);
                }
                // Animated images and any .webp path skip the default image animation.
                if ((this.isMotionImage) || (mediaPath.toLowerCase().endsWith(".webp"))) {
                    setClearImageDefaultAnimation(true);
                }
                // Stills get 3 seconds with trim end 0, so getDurationNoneSpeed falls back to 3;
                // an animated image under 0.1 s, such as a GIF reporting 0.05, gets 1 second,
                // repeat on and trim end 0.
                if (!this.isMotionImage) {
                    this.mIntrinsicDuration = 3.0F;
                    this.mTrimEnd = 0.0F;
                } else if (this.mIntrinsicDuration < 0.1F) {
                    this.mEnableRepeat = true;
                    this.mIntrinsicDuration = 1.0F;
                    this.mTrimEnd = 0.0F;
                }
                // Captured after the adjustments above, so an animated image that reported 0.05 s
                // records a loop length of 1.0 s here.
                this.mMotionIntrinsicDuration = this.mIntrinsicDuration;
            } else {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            // Both branches reach these casts, so for a probed video the angle and size come from
            // its ImageObject view.
            this.mOriginalAngle = ((ImageObject) media).getAngle();
            this.mWidth = ((ImageObject) media).getIntrinsicWidth();
            this.mHeight = ((ImageObject) media).getIntrinsicHeight();
            // mSrcWidth and mSrcHeight are only set earlier in the preview-ratio branch; every
            // other source copies the final size so the getters never see 0 for a probed file.
            if ((this.mSrcWidth <= 0) || (this.mSrcHeight <= 0)) {
                this.mSrcWidth = this.mWidth;
                this.mSrcHeight = this.mHeight;
            }
            if ((this.mWidth <= 0) || (this.mHeight <= 0)) {
                throw new InvalidArgumentException("invalid video or image");
            }
        } finally {
            if (media != null) {
                media.recycle();
            }
        }
        // The path is stored only after probing succeeds, and mInternalObj is created last, once
        // every field it might read is in place.
        this.mMediaPath = mediaPath;

        this.mInternalObj = new ExtMediaObject(this);
    }

    /**
     * Same probing as above, using the context CoreConfigStore holds.
     */
    public MediaObject(String mediaPath)
            throws InvalidArgumentException {
        this(CoreConfigStore.getContext(), mediaPath);
    }

    /**
     * Builds a still clip from pixels: the bitmap is encoded into mBytes, the mime becomes
     * "image/bmp", the display length is 3 seconds, and mMediaPath and mId stay unset.
     */
    public MediaObject(Bitmap bitmap)
            throws InvalidArgumentException {
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        this.mSpeedHoldPitch = false;
        this.mAngle = 0;
        this.mOriginalAngle = 0;

        this.mShowAngle = 0;
        this.mDegree = 0;
        this.mFlipType = FlipType.FLIP_TYPE_NONE;
        this.mShowRectF = new RectF();
        this.mClipRect = new Rect();
        this.mAudioMute = false;
        this.mId = 0;
        this.mIntrinsicDuration = 0.0F;
        this.mTag = null;
        this.mAlpha = 1.0F;
        this.mBlendEnabled = true;
        this.mEchoParam = null;
        this.mReverbParam = null;
        this.mPitch = 0.5F;
        this.mApulsatorDB = 0.0F;
        this.mShowByRectF = true;
        this.mEffectInfos = null;
        this.mMagnifierList = null;
        this.clearImageDefaultAnimation = false;
        this.isMotionImage = false;
        this.mAudioFadeIn = 0.0F;
        this.mAudioFadeOut = 0.0F;
        this.mEnableRepeat = true;
        this.mMime = "image/jpeg";
        this.mChildGroupEnabled = true;
        this.mHighQualityEnabled = false;
        this.mMaxSideLimited = 0;

        this.mBeautyValueList = new ArrayList();
        this.mExtraDrawIncludeFilter = false;
        this.mBackgroundVisible = false;
        this.mBackgroundFilterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        this.mBackgroundFilterParam = 0.1F;
        this.mSimpleAnimationHashMap = new HashMap();

        this.mOutputAspectRatio = 0.0F;
        this.mTimelineFrom = 0.0F;
        this.mTimelineTo = 0.0F;
        this.mHDR = 1.0F;
        this.mFog = 1.0F;
        this.mForceSWDecoder = false;
        // Encoding happens before the size check, so a zero-sized bitmap is still encoded and then
        // rejected with InvalidArgumentException.
        this.mBytes = BitmapUtils.bitmap2Bytes(bitmap);
        this.mTrimStart = 0.0F;
        this.mMime = "image/bmp";
        this.mMediaType = MediaType.MEDIA_IMAGE_TYPE;
        setBlendEnabled(true);
        this.isMotionImage = false;
        this.mIntrinsicDuration = 3.0F;
        this.mTrimEnd = 0.0F;
        this.mOriginalAngle = 0;
        this.mWidth = bitmap.getWidth();
        this.mHeight = bitmap.getHeight();
        if ((this.mWidth <= 0) || (this.mHeight <= 0)) {
            throw new InvalidArgumentException("invalid bmp ");
        }
        this.mInternalObj = new ExtMediaObject(this);
    }

    /**
     * Deep copy through the parcel layout plus the transient bytes; the scene is shared with the
     * source's internal object, while engine bindings and mOutputAspectRatio are not copied, so
     * the copy starts unbound.
     */
    public MediaObject(MediaObject source) {
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        this.mSpeedHoldPitch = false;
        this.mAngle = 0;
        this.mOriginalAngle = 0;

        this.mShowAngle = 0;
        this.mDegree = 0;
        this.mFlipType = FlipType.FLIP_TYPE_NONE;
        this.mShowRectF = new RectF();
        this.mClipRect = new Rect();
        this.mAudioMute = false;
        this.mId = 0;
        this.mIntrinsicDuration = 0.0F;
        this.mTag = null;
        this.mAlpha = 1.0F;
        this.mBlendEnabled = true;
        this.mEchoParam = null;
        this.mReverbParam = null;
        this.mPitch = 0.5F;
        this.mApulsatorDB = 0.0F;
        this.mShowByRectF = true;
        this.mEffectInfos = null;
        this.mMagnifierList = null;
        this.clearImageDefaultAnimation = false;
        this.isMotionImage = false;
        this.mAudioFadeIn = 0.0F;
        this.mAudioFadeOut = 0.0F;
        this.mEnableRepeat = true;
        this.mMime = "image/jpeg";
        this.mChildGroupEnabled = true;
        this.mHighQualityEnabled = false;
        this.mMaxSideLimited = 0;

        this.mBeautyValueList = new ArrayList();
        this.mExtraDrawIncludeFilter = false;
        this.mBackgroundVisible = false;
        this.mBackgroundFilterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        this.mBackgroundFilterParam = 0.1F;
        this.mSimpleAnimationHashMap = new HashMap();

        this.mOutputAspectRatio = 0.0F;
        this.mTimelineFrom = 0.0F;
        this.mTimelineTo = 0.0F;
        this.mHDR = 1.0F;
        this.mFog = 1.0F;
        this.mForceSWDecoder = false;
        this.mInternalObj = new ExtMediaObject(this);
        // The scene is set before the parcel read because readFromParcel never touches it and the
        // parcel does not carry it.
        this.mInternalObj.setScene(source.mInternalObj.getScene());
        // Copy all persisted state through a parcel round trip
        Parcel parcel = Parcel.obtain();
        source.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
        // mBytes is transient and absent from the parcel, so it is copied by hand into a new
        // array; the copy's bytes are independent of the source's.
        if (source.mBytes != null) {
            this.mBytes = new byte[source.mBytes.length];
            System.arraycopy(source.mBytes, 0, this.mBytes, 0, this.mBytes.length);
        }
    }

    /**
     * Defaults only: there is no path, and mMediaType stays null, so type-gated setters such as
     * setFog, setHDR, setMusicFilterType and setIntrinsicDuration do nothing until
     * applyMediaObjectParams or readFromParcel sets a type.
     */
    public MediaObject() {
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        this.mSpeedHoldPitch = false;
        this.mAngle = 0;
        this.mOriginalAngle = 0;

        this.mShowAngle = 0;
        this.mDegree = 0;
        this.mFlipType = FlipType.FLIP_TYPE_NONE;
        this.mShowRectF = new RectF();
        this.mClipRect = new Rect();
        this.mAudioMute = false;
        this.mId = 0;
        this.mIntrinsicDuration = 0.0F;
        this.mTag = null;
        this.mAlpha = 1.0F;
        this.mBlendEnabled = true;
        this.mEchoParam = null;
        this.mReverbParam = null;
        this.mPitch = 0.5F;
        this.mApulsatorDB = 0.0F;
        this.mShowByRectF = true;
        this.mEffectInfos = null;
        this.mMagnifierList = null;
        this.clearImageDefaultAnimation = false;
        this.isMotionImage = false;
        this.mAudioFadeIn = 0.0F;
        this.mAudioFadeOut = 0.0F;
        this.mEnableRepeat = true;
        this.mMime = "image/jpeg";
        this.mChildGroupEnabled = true;
        this.mHighQualityEnabled = false;
        this.mMaxSideLimited = 0;

        this.mBeautyValueList = new ArrayList();
        this.mExtraDrawIncludeFilter = false;
        this.mBackgroundVisible = false;
        this.mBackgroundFilterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        this.mBackgroundFilterParam = 0.1F;
        this.mSimpleAnimationHashMap = new HashMap();

        this.mOutputAspectRatio = 0.0F;
        this.mTimelineFrom = 0.0F;
        this.mTimelineTo = 0.0F;
        this.mHDR = 1.0F;
        this.mFog = 1.0F;
        this.mForceSWDecoder = false;
        this.mInternalObj = new ExtMediaObject(this);
    }

    /**
     * Used only by CREATOR; defaults first, because an older parcel lacks newer fields and
     * readFromParcel leaves those at their defaults.
     */
    private MediaObject(Parcel parcel) {
        this.aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        this.mSpeedHoldPitch = false;
        this.mAngle = 0;
        this.mOriginalAngle = 0;

        this.mShowAngle = 0;
        this.mDegree = 0;
        this.mFlipType = FlipType.FLIP_TYPE_NONE;
        this.mShowRectF = new RectF();
        this.mClipRect = new Rect();
        this.mAudioMute = false;
        this.mId = 0;
        this.mIntrinsicDuration = 0.0F;
        this.mTag = null;
        this.mAlpha = 1.0F;
        this.mBlendEnabled = true;
        this.mEchoParam = null;
        this.mReverbParam = null;
        this.mPitch = 0.5F;
        this.mApulsatorDB = 0.0F;
        this.mShowByRectF = true;
        this.mEffectInfos = null;
        this.mMagnifierList = null;
        this.clearImageDefaultAnimation = false;
        this.isMotionImage = false;
        this.mAudioFadeIn = 0.0F;
        this.mAudioFadeOut = 0.0F;
        this.mEnableRepeat = true;
        this.mMime = "image/jpeg";
        this.mChildGroupEnabled = true;
        this.mHighQualityEnabled = false;
        this.mMaxSideLimited = 0;

        this.mBeautyValueList = new ArrayList();
        this.mExtraDrawIncludeFilter = false;
        this.mBackgroundVisible = false;
        this.mBackgroundFilterType = VisualM.FILTER_TYPE_GAUSSIAN_BLUR;
        this.mBackgroundFilterParam = 0.1F;
        this.mSimpleAnimationHashMap = new HashMap();

        this.mOutputAspectRatio = 0.0F;
        this.mTimelineFrom = 0.0F;
        this.mTimelineTo = 0.0F;
        this.mHDR = 1.0F;
        this.mFog = 1.0F;
        this.mForceSWDecoder = false;
        this.mInternalObj = new ExtMediaObject(this);
        readFromParcel(parcel);
    }

    public static void getClipSrcRect(int width, int height, float aspectRatio, Rect rect) {
        M.getClipSrcRect(width, height, aspectRatio, rect);
    }

    /**
     * Pushes the audio filter settings to the bound engine object and does nothing while unbound.
     * It also does nothing unless the bound object is a VideoObject.
     */
    private void applyAudioParam() {
        if (this.mBindedImageObject instanceof VideoObject) {
            // A null filter type is sent as the normal filter's ordinal, while custom is decided
            // on the raw field, so null never takes the custom branch.
            MusicFilterType filterType = this.mMusicFilterType == null ? MusicFilterType.MUSIC_FILTER_NORMAL : this.mMusicFilterType;
            int filterOrdinal = filterType.ordinal();
            boolean custom = this.mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            AudioObject.AudioFilterParameter parameter;
            // Four combinations are possible: equalizer arrays present or not, times custom or
            // not; only custom variants carry pitch, echo and reverb, and all of them carry the
            // pulsator level.
            if ((this.mSampleEQ != null) && (this.mGainEQ != null)) {
                parameter = custom
                        ? AudioFilterUtils.createCustomFilter(this.mPitch, this.mEchoParam, this.mReverbParam, this.mApulsatorDB, this.mSampleEQ, this.mGainEQ, this.mFFmpegFilter)
                        : AudioFilterUtils.createEqFilter(this.mApulsatorDB, getFFmpegFilter(), this.mSampleEQ, this.mGainEQ);
            } else {
                parameter = custom
                        ? AudioFilterUtils.createReverbFilter(this.mPitch, this.mEchoParam, this.mReverbParam, this.mApulsatorDB)
                        : AudioFilterUtils.createBasicFilter(this.mApulsatorDB, this.mFFmpegFilter);
            }
            ((VideoObject) this.mBindedImageObject).setAudioFilterType(filterOrdinal, parameter);
        }
    }

    /**
     * Empties the list before dropping the reference, so other holders of the same list also see
     * it emptied.
     */
    private void clearBindList() {
        if (this.mBindedImageList != null) {
            this.mBindedImageList.clear();
            this.mBindedImageList = null;
        }
    }

    private void initFilterList() {
        if (this.filterList == null) {
            this.filterList = new ArrayList();
        } else {
            this.filterList.clear();
        }
    }

    /**
     * No-op without a doodle; otherwise it syncs the doodle's timeline, child group and mask
     * source from this clip before asking it to refresh.
     */
    private void refreshMosaic(boolean rebuild, boolean refreshFilter) {
        if (this.mDoodle != null) {
            this.mDoodle.setTimeline(getTimelineFrom(), getTimelineTo());
            if (this.mDoodle.getImage() != null) {
                this.mDoodle.getImage().setGroup(getInternalObj().getChildGroup());
            }
            this.mDoodle.setBrushMaskSource(this);
            this.mDoodle.refresh(rebuild, refreshFilter);
        }
    }

    /**
     * Converts the untimed trim length to milliseconds for the engine helper and back to seconds:
     * a 2..12 s trim sends 10000 ms; with no curve the cache is reset to 0.
     */
    private void updateSpeedCurveData() {
        if ((this.mSpeedCurvePoints != null) && (!this.mSpeedCurvePoints.isEmpty())) {
            this.mDurationCurveSpeed = (EditorUtils.getDurationForSpeedCurve(this.mSpeedCurvePoints, (long) (getDurationNoneSpeed() * 1000.0F)) / 1000.0F);
        } else {
            this.mDurationCurveSpeed = 0.0F;
        }
    }

    /**
     * The list is created even when the group is rejected; null or invalid groups are ignored
     * without error, and the method returns this for chaining.
     */
    public MediaObject addAnimationGroup(AnimationGroup group) {
        if (this.mAnimGroupList == null) {
            this.mAnimGroupList = new ArrayList();
        }
        if ((group != null) && (group.isValid())) {
            this.mAnimGroupList.add(group);
        }
        return this;
    }

    /**
     * Switches to list-mode binding: a non-null object is appended, the output ratio is updated
     * through roundToScale with scale 2, and any single binding is dropped; null input changes
     * nothing.
     */
    public void addBindedImageObjectInternal(ImageObject imageObject, float outputAspectRatio) {
        if (imageObject != null) {
            if (this.mBindedImageList == null) {
                this.mBindedImageList = new ArrayList();
            }
            this.mBindedImageList.add(imageObject);
            this.mOutputAspectRatio = VideoCoreUtils.roundToScale(outputAspectRatio, 2);
            this.mBindedImageObject = null;
        }
    }

    /**
     * Writes the raw source fields directly, with no probing and no change to trim, timeline or
     * speed-curve data, so callers must keep those consistent themselves.
     */
    public final void applyMediaObjectParams(MediaType mediaType, float intrinsicDuration, int width, int height, int originalAngle) {
        this.mMediaType = mediaType;
        this.mWidth = width;
        this.mHeight = height;
        this.mOriginalAngle = originalAngle;
        this.mIntrinsicDuration = intrinsicDuration;
    }

    /**
     * Binding a non-null object clears list mode; filters are then re-applied and extra drawing
     * registered, even when null was passed.
     */
    public void bindImageObjectInternal(ImageObject imageObject, float outputAspectRatio) {
        this.mBindedImageObject = imageObject;
        this.mOutputAspectRatio = VideoCoreUtils.roundToScale(outputAspectRatio, 2);
        if (this.mBindedImageObject != null) {
            clearBindList();
        }
        refreshFilter();
        this.mInternalObj.registerExtraDraw();
    }

    @Override
    public void changeFilter(int filterType, float... values)
            throws InvalidArgumentException {
        // initFilterList empties the current filters, so this leaves exactly one filter built from
        // filterType and values.
        initFilterList();
        this.filterList.add(new VisualFilterConfig(filterType, values));
        refreshFilter();
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list)
            throws InvalidArgumentException {
        // A null list leaves no filters at all, and null entries are skipped, so the stored list
        // never contains null.
        initFilterList();
        if (list != null) {
            int size = list.size();
            for (int index = 0; index < size; index++) {
                VisualFilterConfig config = list.get(index);
                if (config != null) {
                    this.filterList.add(config);
                }
            }
        }
        refreshFilter();
    }

    @Override
    public void changeFilter(VisualFilterConfig config)
            throws InvalidArgumentException {
        initFilterList();
        if (config != null) {
            this.filterList.add(config);
        }
        refreshFilter();
    }

    /**
     * True when the display angle is within 45 degrees of 90 or 270, so 100 and 250 count as
     * sideways while 30 and 200 do not.
     */
    public boolean checkIsLandRotate() {
        int angle = getShowAngle() % 360;
        return (Math.abs(angle - 90) <= 45) || (Math.abs(angle - 270) <= 45);
    }

    /**
     * Drops every binding, clears the internal audio objects and resets the output ratio to 0,
     * returning the object to its unbound state.
     */
    public void cleanBindImageObjectInternal() {
        this.mInternalObj.clearAudioObjects();
        clearBindList();
        this.mBindedImageObject = null;
        this.mOutputAspectRatio = 0.0F;
    }

    /**
     * Leaves an empty list rather than null, which setAnimationList relies on before adding its
     * group.
     */
    public MediaObject clearAnimationGroup() {
        if (this.mAnimGroupList == null) {
            this.mAnimGroupList = new ArrayList();
        } else {
            this.mAnimGroupList.clear();
        }
        return this;
    }

    public MediaObject copy() {
        return new MediaObject(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void enableChildGroup(boolean enabled) {
        this.mChildGroupEnabled = enabled;
    }

    public void enableHighQuality(boolean enabled) {
        this.mHighQualityEnabled = enabled;
    }

    /**
     * Only videos and animated images accept the flag; for stills the call is ignored and the
     * stored value stays.
     */
    public void enableRepeat(boolean enableRepeat) {
        if ((getMediaType() == MediaType.MEDIA_VIDEO_TYPE) || (isMotionImage())) {
            this.mEnableRepeat = enableRepeat;
        }
    }

    @Override
    public boolean existsAnimation() {
        return (this.mSimpleAnimationHashMap != null) && (this.mSimpleAnimationHashMap.size() > 0);
    }

    public float getAlpha() {
        return this.mAlpha;
    }

    public int getAngle() {
        return this.mAngle;
    }

    /**
     * Sum without normalisation: a user angle of 270 on a source rotated 270 gives 540.
     */
    public int getAngleInternal() {
        return this.mAngle + this.mOriginalAngle;
    }

    public List<AnimationGroup> getAnimGroupList() {
        return this.mAnimGroupList;
    }

    @Override
    public SimpleAnimation getAnimation(@AnimationType int type) {
        // Returns null for a type that was never set or was removed with a non-positive asset id.
        return this.mSimpleAnimationHashMap.get(Integer.valueOf(type));
    }

    public float getApulsatorDB() {
        return this.mApulsatorDB;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return this.aspectRatioFitMode;
    }

    public float getAudioFadeIn() {
        return this.mAudioFadeIn;
    }

    public float getAudioFadeOut() {
        return this.mAudioFadeOut;
    }

    public float getBackgroundFilterParam() {
        return this.mBackgroundFilterParam;
    }

    public int getBackgroundFilterType() {
        return this.mBackgroundFilterType;
    }

    public boolean getBackgroundVisible() {
        return this.mBackgroundVisible;
    }

    public BeautyValue getBeautyValue() {
        return this.mBeautyValue;
    }

    public ArrayList<BeautyValue> getBeautyValueList() {
        return this.mBeautyValueList;
    }

    @Override
    public Object getBindObject() {
        // The bind object is the same group getInsertAtImp returns from the internal object.
        return getInsertAtImp();
    }

    public Scene getBindScene() {
        return this.mInternalObj.getScene();
    }

    public ImageObject getBindedImageObject() {
        return this.mBindedImageObject;
    }

    public List<ImageObject> getBindedImageObjectList() {
        return this.mBindedImageList;
    }

    /**
     * Kept for compatibility; it always returns the additive mode whatever the blend parameters
     * hold.
     */
    @Deprecated
    public BlendEquationMode getBlendMode() {
        return BlendEquationMode.EQUATION_GL_FUNC_ADD;
    }

    public BlendParameters getBlendParameters() {
        return this.mBlendParameters;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return this.mBlurConfig;
    }

    public byte[] getBytes() {
        return this.mBytes;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return this.mChromaKey;
    }

    public Rect getClipRect() {
        return this.mClipRect;
    }

    public RectF getClipRectF() {
        // A new RectF each call, so callers may change it without affecting the stored crop.
        return new RectF(this.mClipRect);
    }

    public RectF getCoreShowRectF() {
        return this.mInternalObj.getCoreShowRectF();
    }

    public VisualFilterConfig.Correction getCorrection() {
        return this.mCorrection;
    }

    /**
     * Playback position in seconds from the bound video; NaN when the clip is not a video or
     * nothing bound is a VideoObject.
     */
    public float getCurrentPosition() {
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            ImageObject imageObject = this.mBindedImageObject;
            if ((imageObject instanceof VideoObject)) {
                return ((VideoObject) imageObject).getCurrentPosition() / 1000.0F;
            }
        }
        return Float.NaN;
    }

    public float getCurrentReplaySpeed() {
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            ImageObject imageObject = this.mBindedImageObject;
            if ((imageObject instanceof VideoObject)) {
                return ((VideoObject) imageObject).getCurrentReplaySpeed();
            }
        }
        return Float.NaN;
    }

    public int getDegree() {
        return this.mDegree;
    }

    @Override
    public float getDisAspectRatio(float aspectRatio) {
        float width;
        float height;

        if (!this.mShowRectF.isEmpty() && (this.mShowRectF.width() != this.mShowRectF.height() || this.mShowRectF.width() != 1)) {
            width = this.mShowRectF.width();
            height = this.mShowRectF.height();
            aspectRatio = width / height;
        } else if (!this.mClipRect.isEmpty()) {
            float clipWidth = this.mClipRect.width();
            int clipHeight = this.mClipRect.height();
            aspectRatio = clipWidth / (clipHeight + 0.0F);
        } else if (getWidth() != 0 && getHeight() != 0) {
            // getWidth and getHeight already include the source rotation, so only the user angle
            // swaps here: 1920x1080 turned 90 gives 1080/1920 = 0.5625.
            if (getAngle() % 180 != 0) {
                width = getHeight();
                height = getWidth();
            } else {
                width = getWidth();
                height = getHeight();
            }
            aspectRatio = width / height;
        }
        return VideoCoreUtils.roundToScale(aspectRatio, 2);
    }

    public Doodle getDoodle() {
        return this.mDoodle;
    }

    /**
     * Without a curve it divides the trimmed length by the constant speed, so 10 seconds at speed
     * 2 gives 5; with a curve it returns the cached curve duration.
     */
    public float getDuration() {
        if ((this.mSpeedCurvePoints == null) || (this.mSpeedCurvePoints.isEmpty())) {
            return getDurationNoneSpeed() / this.mSpeed;
        }
        return this.mDurationCurveSpeed;
    }

    /**
     * A non-positive or NaN trim span falls back to the intrinsic length, which is how stills with
     * trim end 0 report their 3 seconds.
     */
    public float getDurationNoneSpeed() {
        float duration = this.mTrimEnd - this.mTrimStart;
        if ((Float.isNaN(duration)) || (duration <= 0.0F)) {
            return getIntrinsicDuration();
        }
        return duration;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return this.mEchoParam;
    }

    /**
     * Returns a copy, so changes to the result never reach the stored effects; only setEffectInfos
     * changes them.
     */
    public ArrayList<EffectInfo> getEffectInfos() {
        ArrayList<EffectInfo> result = new ArrayList();
        ArrayList<EffectInfo> effectInfos = this.mEffectInfos;
        if (effectInfos != null) {
            result.addAll(effectInfos);
        }
        return result;
    }

    public ExtraDrawFrameListener getExtraDrawFrameListener() {
        return this.mInternalObj.getExtraDrawListener();
    }

    public String getFFmpegFilter() {
        return this.mFFmpegFilter;
    }

    @Deprecated
    public List<VisualFilterConfigKeyFrame> getFilterConfigKeyFrames() {
        return this.mFilterConfigKeyFrames;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Never returns null; the stored list itself comes back, so callers edit it directly and
        // must call refreshFilter to apply their edits.
        if (this.filterList == null) {
            initFilterList();
        }
        return this.filterList;
    }

    public FlipType getFlipType() {
        return this.mFlipType;
    }

    public float getFog() {
        return this.mFog;
    }

    public String getFogPath() {
        return this.mFogPath;
    }

    public float[] getGainEQ() {
        return this.mGainEQ;
    }

    public float getHDR() {
        return this.mHDR;
    }

    public String getHDRPath() {
        return this.mHDRPath;
    }

    public int getHeight() {
        // Height as displayed after source rotation: 1920x1080 stored with source angle 90 reports
        // 1920.
        boolean upright = this.mOriginalAngle % 180 == 0;
        int uprightFlag = upright ? 1 : 0;
        int height = this.mHeight;
        int result;
        if (uprightFlag != 0) {
            result = height;
        } else {
            result = this.mWidth;
        }
        return result;
    }

    public int getHeightInternal() {
        return this.mHeight;
    }

    public int getId() {
        return this.mId;
    }

    @Override
    public VisualM getInsertAtImp() {
        return this.mInternalObj.getMGroup();
    }

    public ExtMediaObject getInternalObj() {
        return this.mInternalObj;
    }

    public float getIntrinsicDuration() {
        return this.mIntrinsicDuration;
    }

    public PointF getLb() {
        return this.mLb;
    }

    public float getLineDuration() {
        // Timeline span rounded to three decimals with half-up rounding (mode 4): from 1.0 to
        // 3.3333 gives 2.333, independent of trim and speed.
        BigDecimal lineDuration = new BigDecimal(this.mTimelineTo - this.mTimelineFrom);
        return lineDuration.setScale(3, 4).floatValue();
    }

    public PointF getLt() {
        return this.mLt;
    }

    public List<EffectInfo> getMagnifierList() {
        return this.mMagnifierList;
    }

    public MaskObject getMaskObject() {
        return this.mMaskObject;
    }

    public MattingStrokeObject getMattingStrokeObject() {
        return this.mMattingStrokeObject;
    }

    public int getMaxSideLimited() {
        return this.mMaxSideLimited;
    }

    /**
     * Maps a time in seconds through the bound video's speed curve, in milliseconds for the engine
     * and back to seconds; NaN when not a bound video.
     */
    public float getMediaCurvePlayTime(float time) {
        if ((getMediaType() == MediaType.MEDIA_VIDEO_TYPE) && ((this.mBindedImageObject instanceof VideoObject))) {
            int timeMs = MiscUtils.s2ms(time);
            return ((VideoObject) this.mBindedImageObject).getMediaCurvePlayTime(timeMs, true) / 1000.0F;
        }
        return Float.NaN;
    }

    public String getMediaPath() {
        return this.mMediaPath;
    }

    public MediaType getMediaType() {
        return this.mMediaType;
    }

    public String getMime() {
        return this.mMime;
    }

    public int getMixFactor() {
        return this.mMixFactor;
    }

    public List<Music.MixFactorPoint> getMixFactorPoints() {
        return this.mMixFactorPoints;
    }

    /**
     * Falls back to mIntrinsicDuration while no loop length was recorded, as for bitmap-built and
     * empty objects.
     */
    public float getMotionIntrinsicDuration() {
        if (this.mMotionIntrinsicDuration <= 0.0F) {
            return this.mIntrinsicDuration;
        }
        return this.mMotionIntrinsicDuration;
    }

    public MusicFilterType getMusicFilterType() {
        return this.mMusicFilterType;
    }

    public int getMusicNsLevel() {
        return this.mMusicNsLevel;
    }

    public int getOriginalAngle() {
        return this.mOriginalAngle;
    }

    public float getOutputAspectRatio() {
        return this.mOutputAspectRatio;
    }

    public VisualFilterConfig.Panorama getPanoramaConfig() {
        return this.mPanoramaConfig;
    }

    public float getPitch() {
        return this.mPitch;
    }

    public PointF getRb() {
        return this.mRb;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return this.mReverbParam;
    }

    public RectF getRotateRectF() {
        return new RectF(this.mRotateRectF);
    }

    public PointF getRt() {
        return this.mRt;
    }

    public int[] getSampleEQ() {
        return this.mSampleEQ;
    }

    public VisualFilterConfig.AntiShake getShakeConfig() {
        return this.mShakeConfig;
    }

    public int getShowAngle() {
        return this.mShowAngle;
    }

    /**
     * Inverts the source ratio when the display angle is sideways: 1920x1080 gives 1.777..., and
     * with show angle 90 it gives 0.5625.
     */
    public float getShowAsp() {
        float srcAsp = getSrcAsp();
        if (checkIsLandRotate()) {
            return 1.0F / srcAsp;
        }
        return srcAsp;
    }

    /**
     * Copies stored corners into the caller's points and leaves a point untouched when its corner
     * is null; returns this for chaining.
     */
    public MediaObject getShowPointFs(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
        if (this.mLt != null) {
            leftTop.set(this.mLt);
        }
        if (this.mRt != null) {
            rightTop.set(this.mRt);
        }
        if (this.mLb != null) {
            leftBottom.set(this.mLb);
        }
        if (this.mRb != null) {
            rightBottom.set(this.mRb);
        }
        return this;
    }

    public RectF getShowRectF() {
        return new RectF(this.mShowRectF);
    }

    public float getSpeed() {
        return this.mSpeed;
    }

    /**
     * Always a new list, empty when no curve is set, so callers cannot change the stored curve
     * through it.
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        if (this.mSpeedCurvePoints != null) {
            return new ArrayList(this.mSpeedCurvePoints);
        }
        return new ArrayList();
    }

    public boolean getSpeedHoldPitch() {
        return this.mSpeedHoldPitch;
    }

    public float getSrcAsp() {
        // Uses the rotation-adjusted sides, so a source rotated 90 reports the upright ratio.
        return 1.0F * getWidth() / getHeight();
    }

    /**
     * Falls back to getHeight while the source height is unknown (0); otherwise it applies the
     * same source-rotation swap as getHeight.
     */
    public int getSrcHeight() {
        if (this.mSrcHeight == 0) {
            return getHeight();
        }
        return this.mOriginalAngle % 180 == 0 ? this.mSrcHeight : this.mSrcWidth;
    }

    public int getSrcWidth() {
        if (this.mSrcWidth == 0) {
            return getWidth();
        }
        return this.mOriginalAngle % 180 == 0 ? this.mSrcWidth : this.mSrcHeight;
    }

    public Object getTag() {
        return this.mTag;
    }

    public float getTimelineFrom() {
        return this.mTimelineFrom;
    }

    public float getTimelineTo() {
        return this.mTimelineTo;
    }

    public float getTrimEnd() {
        return this.mTrimEnd;
    }

    public float getTrimStart() {
        return this.mTrimStart;
    }

    /**
     * Width as displayed after source rotation; getWidthInternal gives the stored side unchanged.
     */
    public int getWidth() {
        if (this.mOriginalAngle % 180 == 0) {
            return this.mWidth;
        }
        return this.mHeight;
    }

    public int getWidthInternal() {
        return this.mWidth;
    }

    public boolean isAudioMute() {
        return this.mAudioMute;
    }

    public boolean isBindScene() {
        return this.mInternalObj.getScene() != null;
    }

    public boolean isBlendEnabled() {
        return this.mBlendEnabled;
    }

    public boolean isChildGroupEnabled() {
        return this.mChildGroupEnabled;
    }

    public boolean isClearImageDefaultAnimation() {
        return this.clearImageDefaultAnimation;
    }

    public boolean isEnableRepeat() {
        return this.mEnableRepeat;
    }

    public boolean isExtraDrawIncludeFilter() {
        return this.mExtraDrawIncludeFilter;
    }

    public boolean isForceSWDecoder() {
        // A global software-decoder switch in CoreHelper overrides the per-clip flag.
        if (CoreHelper.isForceSWDecoder()) {
            return true;
        }
        return this.mForceSWDecoder;
    }

    public boolean isHasAudio() {
        return this.hasAudio;
    }

    public boolean isHighQualityEnabled() {
        return this.mHighQualityEnabled;
    }

    public boolean isIndependentMixFactor() {
        return this.mIndependentMixFactor;
    }

    public boolean isMotionImage() {
        return this.isMotionImage;
    }

    public boolean isShowByRectF() {
        return this.mShowByRectF;
    }

    /**
     * Returns null when the draft directory does not exist; otherwise it always returns a copy and
     * leaves this object untouched, repointing the copy only when a real file was copied into the
     * directory.
     */
    public MediaObject moveToDraft(String draftDir) {
        File targetFile;
        if (FileUtils.isExist(draftDir)) {
            // A path already containing the draft directory, or a null path as bitmap-built clips
            // have, yields a plain copy without file work.
            if ((this.mMediaPath != null) && (!this.mMediaPath.contains(draftDir))) {
                if (!this.mMediaPath.startsWith("asset://")) {

                    File sourceFile;
                    if (!UriUtils.isUri(this.mMediaPath)) {

                        sourceFile = new File(this.mMediaPath);

                    } else {
                        Uri uri = Uri.parse(this.mMediaPath);
                        // URI paths are resolved to a file path first, so the copy keeps the
                        // resolved file's name.
                        String path = VideoCoreUtils.getFilePathFromUri(CoreConfigStore.getContext(), uri, null, null);
                        sourceFile = new File(path);
                    }
                    // The file keeps its name inside the draft directory: a path ending in
                    // clip.mp4 becomes draftDir/clip.mp4, overwriting any existing file there if
                    // syncCopyFile does so.
                    targetFile = new File(draftDir, sourceFile.getName());
                    FileUtils.syncCopyFile(sourceFile, targetFile, null);
                    // Success is judged only by the target existing after the copy; if it is
                    // missing, the copy keeps the old path.
                    if (!FileUtils.isExist(targetFile.getAbsolutePath())) {
                        targetFile = null;
                    }
                } else {
                    targetFile = null;
                }
                MediaObject mediaObject = copy();
                if (targetFile != null) {
                    mediaObject.mMediaPath = targetFile.getAbsolutePath();
                }
                return mediaObject;
            }
            return copy();
        }
        return null;
    }

    /**
     * Reads the layout writeToParcel produces: tag, version, version-gated groups newest first,
     * effect infos, then a common tail that untagged parcels also use; a missing or different tag
     * rewinds so the tail is read from the start.
     */
    public void readFromParcel(Parcel parcel) {
        int startPosition = parcel.dataPosition();
        int version = 0;
        // readString consumes the first string even when it is not the tag; in an untagged parcel
        // that string is the media path, hence the rewind below.
        if (VER_TAG.equals(parcel.readString())) {
            version = parcel.readInt();
            // Fields added in later versions come first, newest first
            if (version >= 39) {
                this.mSrcWidth = parcel.readInt();
                this.mSrcHeight = parcel.readInt();
            }
            if (version >= 38) {
                this.mMagnifierList = parcel.createTypedArrayList(EffectInfo.CREATOR);
            }
            if (version >= 37) {
                this.mRotateRectF = ((RectF) parcel.readParcelable(RectF.class.getClassLoader()));
                this.mDegree = parcel.readInt();
            }
            if (version >= 36) {
                this.mCorrection = ((VisualFilterConfig.Correction) parcel.readParcelable(VisualFilterConfig.Correction.class.getClassLoader()));
            }
            if (version >= 35) {
                this.mBeautyValueList = parcel.createTypedArrayList(BeautyValue.CREATOR);
            }
            // Shared scratch variable for the byte and int flags decoded below; each group assigns
            // it before use.
            boolean value;
            if (version >= 34) {
                // Flags are written as 1 or 0, so the != 0 test here and the == 1 tests below
                // decode them alike.
                if (parcel.readByte() != 0) {
                    value = true;
                } else {
                    value = false;
                }
                this.mExtraDrawIncludeFilter = value;
            }
            if (version >= 33) {
                this.mBeautyValue = ((BeautyValue) parcel.readParcelable(BeautyValue.class.getClassLoader()));
            }
            if (version >= 32) {
                this.mFog = parcel.readFloat();
                this.mFogPath = parcel.readString();
            }
            if (version >= 31) {
                this.mMattingStrokeObject = ((MattingStrokeObject) parcel.readParcelable(MattingStrokeObject.class.getClassLoader()));
            }
            if (version >= 30) {
                if (parcel.readByte() == 1) {
                    value = true;
                } else {
                    value = false;
                }
                this.mHighQualityEnabled = value;

                // Read inside the same group as the high-quality flag because the writer emits
                // both back to back.
                this.mMaxSideLimited = parcel.readInt();
            }
            if (version >= 29) {
                if (parcel.readByte() == 1) {
                    value = true;
                } else {
                    value = false;
                }
                this.mChildGroupEnabled = value;
            }
            if (version >= 28) {
                this.mPanoramaConfig = ((VisualFilterConfig.Panorama) parcel.readParcelable(VisualFilterConfig.Panorama.class.getClassLoader()));
            }
            if (version >= 27) {
                this.mMotionIntrinsicDuration = parcel.readFloat();
            }
            if (version >= 26) {
                this.mDoodle = ((Doodle) parcel.readParcelable(Doodle.class.getClassLoader()));
            }
            if (version >= 25) {
                this.mHDRPath = parcel.readString();
                this.mHDR = parcel.readFloat();
            }
            if (version >= 24) {
                this.mFilterConfigKeyFrames = parcel.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }
            if (version >= 23) {
                this.mShakeConfig = ((VisualFilterConfig.AntiShake) parcel.readParcelable(VisualFilterConfig.AntiShake.class.getClassLoader()));
            }
            if (version >= 22) {
                this.mBlurConfig = ((VisualFilterConfig.BlurConfig) parcel.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader()));
            }
            if (version >= 21) {
                this.mSampleEQ = parcel.createIntArray();
                this.mGainEQ = parcel.createFloatArray();
            }
            if (version >= 20) {
                this.mApulsatorDB = parcel.readFloat();
            }
            if (version >= 19) {
                // Always a new list for version 19 and above, even when the writer had a null
                // list, so old versions leave the field null and newer ones never do.
                this.mMixFactorPoints = new ArrayList();
                parcel.readTypedList(this.mMixFactorPoints, Music.MixFactorPoint.CREATOR);
            }
            if (version >= 18) {
                // Versions below 18 keep the constructor's "image/jpeg" default, whatever the real
                // source type.
                this.mMime = parcel.readString();
            }

            if (version >= 17) {
                this.mChromaKey = ((VisualFilterConfig.ChromaKey) parcel.readParcelable(VisualFilterConfig.ChromaKey.class.getClassLoader()));
            }
            if (version >= 16) {
                this.mClipRect = ((Rect) parcel.readParcelable(Rect.class.getClassLoader()));
            }
            if (version >= 15) {
                // The hold-pitch flag is stored as an int, not a byte, and must stay that way to
                // match writeToParcel.
                if (parcel.readInt() == 1) {
                    value = true;
                } else {
                    value = false;
                }
                this.mSpeedHoldPitch = value;
                this.mSpeedCurvePoints = new ArrayList();
                // The curve and its cached duration are restored exactly as written, not
                // recomputed, so they stay consistent with the trim stored with them.
                parcel.readTypedList(this.mSpeedCurvePoints, SpeedCurvePoint.CREATOR);
                this.mDurationCurveSpeed = parcel.readFloat();
            }
            if (version >= 14) {
                this.mMusicNsLevel = parcel.readByte();
            }
            if (version >= 13) {
                // readMap puts entries into the existing map instead of replacing it, so reading
                // into an object that already holds animations keeps keys the parcel lacks.
                parcel.readMap(this.mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (version >= 11) {
                if (parcel.readInt() == 1) {
                    value = true;
                } else {
                    value = false;
                }
                this.mBlendEnabled = value;

                // Legacy blend mode slots, no longer used
                parcel.readInt();
                parcel.readInt();
                parcel.readInt();
            }
            if (version >= 10) {
                // A null array means no blend parameters were written, and the current value is
                // then left as it is.
                byte[] blendData = parcel.createByteArray();
                if (blendData != null) {
                    this.mBlendParameters = BlendParameters.unmarshall(blendData, 0, blendData.length);
                }
            }
            if (version >= 9) {
                this.mShowAngle = parcel.readInt();
            }
            if (version >= 8) {
                this.mAudioFadeIn = parcel.readFloat();
                this.mAudioFadeOut = parcel.readFloat();
            }
            if (version >= 7) {
                if (parcel.readByte() == 1) {
                    value = true;
                } else {
                    value = false;
                }
                this.isMotionImage = value;
            }
            if (version >= 6) {
                Parcelable[] echoParams = parcel.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (echoParams != null) {
                    // The parcel returns a Parcelable array; Arrays.copyOf retypes it so the field
                    // can hold MusicReverbOption entries.
                    this.mEchoParam = Arrays.copyOf(echoParams, echoParams.length, MusicFilterType.MusicReverbOption[].class);
                }
                Parcelable[] reverbParams = parcel.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (reverbParams != null) {
                    this.mReverbParam = Arrays.copyOf(reverbParams, reverbParams.length, MusicFilterType.MusicReverbOption[].class);
                }
            }
            if (version >= 5) {
                this.mPitch = parcel.readFloat();
            }
            if (version >= 4) {
                this.mEnableRepeat = (parcel.readByte() == 1);
            }
            if (version >= 3) {
                this.clearImageDefaultAnimation = (parcel.readByte() == 1);
            }
            if (version >= 2) {
                int filterTypeIndex = parcel.readInt();
                // Stored as an ordinal with -1 for null, so reordering MusicFilterType constants
                // would change how saved parcels decode; the same holds for the other enums below.
                this.mMusicFilterType = (filterTypeIndex == -1 ? null : MusicFilterType.values()[filterTypeIndex]);
            }
            // Always present in tagged parcels; the list goes through setEffectInfos so the
            // internal object classifies the entries, and the temporary list is then cleared.
            ArrayList effectInfos = parcel.createTypedArrayList(EffectInfo.CREATOR);
            if (effectInfos != null) {
                setEffectInfos(effectInfos);
                effectInfos.clear();
            }
        } else {
            this.mEffectInfos = null;

            parcel.setDataPosition(startPosition);
        }
        // Common tail: tagged parcels reach here after the version groups, untagged ones from the
        // rewound start, so its order must never change.
        this.mMediaPath = parcel.readString();
        this.mTrimStart = parcel.readFloat();
        this.mTrimEnd = parcel.readFloat();
        this.hasAudio = (parcel.readByte() != 0);
        this.mMixFactor = parcel.readInt();
        this.mSpeed = parcel.readFloat();
        int enumIndex = parcel.readInt();
        // Goes through the setter; -1 yields null.
        setAspectRatioFitMode(enumIndex == -1 ? null : AspectRatioFitMode.values()[enumIndex]);

        this.mAngle = parcel.readInt();
        this.mOriginalAngle = parcel.readInt();
        enumIndex = parcel.readInt();
        this.mFlipType = (enumIndex == -1 ? null : FlipType.values()[enumIndex]);
        this.mShowRectF = ((RectF) parcel.readParcelable(RectF.class.getClassLoader()));

        // Legacy rect slot, read and discarded
        parcel.readParcelable(RectF.class.getClassLoader());
        this.mWidth = parcel.readInt();
        this.mHeight = parcel.readInt();
        enumIndex = parcel.readInt();
        this.mMediaType = (enumIndex == -1 ? null : MediaType.values()[enumIndex]);

        this.mAudioMute = (parcel.readByte() != 0);
        this.mId = parcel.readInt();
        this.mIntrinsicDuration = parcel.readFloat();
        this.mTimelineFrom = parcel.readFloat();
        this.mTimelineTo = parcel.readFloat();
        this.mAlpha = parcel.readFloat();
        // From version 12 the filters are written with writeList and read with readList; older
        // parcels stored them as a typed list.
        if (version >= 12) {
            this.filterList = new ArrayList();
            parcel.readList(this.filterList, VisualFilterConfig.class.getClassLoader());
        } else {
            this.filterList = parcel.createTypedArrayList(VisualFilterConfig.CREATOR);
        }
        // The legacy animation list is decoded and discarded only to advance past it.
        parcel.createTypedArrayList(AnimationObject.CREATOR);
        // Only Parcelable tags are written, so a tag of any other type comes back null after a
        // copy or parcel round trip.
        this.mTag = parcel.readParcelable(getClass().getClassLoader());
        this.mMaskObject = ((MaskObject) parcel.readParcelable(MaskObject.class.getClassLoader()));
        this.mLt = ((PointF) parcel.readParcelable(PointF.class.getClassLoader()));
        this.mRt = ((PointF) parcel.readParcelable(PointF.class.getClassLoader()));
        this.mLb = ((PointF) parcel.readParcelable(PointF.class.getClassLoader()));
        this.mRb = ((PointF) parcel.readParcelable(PointF.class.getClassLoader()));
        this.mShowByRectF = (parcel.readByte() != 0);
        boolean backgroundVisible;
        if (parcel.readByte() != 0) {
            backgroundVisible = true;
        } else {
            backgroundVisible = false;
        }
        this.mBackgroundVisible = backgroundVisible;

        this.mBackgroundFilterType = parcel.readInt();
        this.mBackgroundFilterParam = parcel.readFloat();
        // Animation groups come last in both methods; a parcel that ends earlier never reaches
        // here.
        this.mAnimGroupList = parcel.createTypedArrayList(AnimationGroup.CREATOR);
    }

    @Override
    public void refresh() {
        refresh(true);
    }

    /**
     * Full refresh: the mask text timing and doodle come first so MediaObjectUpdater sees their
     * current state, then the bound objects are updated.
     */
    public void refresh(boolean rebuild) {
        refreshMask();
        refreshMosaic(true, false);
        MediaObjectUpdater.updateMediaObject(this, this.mBindedImageObject, this.mBindedImageList, rebuild);
    }

    public void refresh(MediaRefreshType refreshType) {
        refresh(refreshType, true);
    }

    public void refresh(MediaRefreshType refreshType, boolean rebuild) {
        // POSITION keeps the current rect and refreshes the doodle without rebuilding it; FILTER
        // and TIMELINE rebuild the doodle and call their own updater; any other or null type runs
        // refresh(), which always rebuilds and ignores the rebuild argument.
        if (refreshType == MediaRefreshType.POSITION) {
            refreshMosaic(false, false);
            MediaObjectUpdater.refreshKeepingRect(this, this.mBindedImageObject, this.mBindedImageList, rebuild);
        } else if (refreshType == MediaRefreshType.FILTER) {
            refreshMosaic(true, false);
            MediaObjectUpdater.refreshMediaObject(this, this.mBindedImageObject, this.mBindedImageList, rebuild);
        } else if (refreshType == MediaRefreshType.TIMELINE) {
            refreshMosaic(true, false);
            MediaObjectUpdater.applyTimeline(this, this.mBindedImageObject, this.mBindedImageList, rebuild);
        } else {
            refresh();
        }
    }

    /**
     * Re-applies the aspect ratio through the internal object, then refreshes the doodle with its
     * filters; most filter setters below end here.
     */
    public void refreshFilter() {
        this.mInternalObj.applyAspectRatio(true);
        refreshMosaic(true, true);
    }

    /**
     * Keeps mask caption timing in step with the group's timeline, whose bounds pass through
     * MiscUtils.ms2s; nothing happens without a mask or group.
     */
    public void refreshMask() {
        if (this.mMaskObject != null) {
            M media = this.mInternalObj.getMGroup();
            if (media != null) {
                this.mMaskObject.refreshTextTime(MiscUtils.ms2s(media.getTimelineFrom()), MiscUtils.ms2s(media.getTimelineTo()));
            }
        }
    }

    /**
     * Changes only the path; size, mime, duration and type stay those of the old source, so the
     * new file must match them.
     */
    public void replace(String mediaPath) {
        this.mMediaPath = mediaPath;
    }

    /**
     * Clamps to 0..1, so 1.4 stores 1.0 and -0.2 stores 0.0, then pushes the value to whichever
     * target exists first: the child group, the single binding, or each listed object.
     */
    public MediaObject setAlpha(float alpha) {
        this.mAlpha = Math.min(1.0F, Math.max(0.0F, alpha));
        MGroup childGroup = this.mInternalObj.getChildGroup();
        if (childGroup != null) {
            // With a child group, the blend is only re-applied and rebuilt while the internal
            // object is not ready; when it is ready, the value is stored without being pushed
            // here.
            if (!this.mInternalObj.isReady()) {
                VideoCoreUtils.applyGroupBlend(this, childGroup);
                refreshMosaic(true, false);

                childGroup.rebuild(true);
            }
        } else if (this.mBindedImageObject != null) {
            VideoCoreUtils.applyAlphaBlend(this, this.mBindedImageObject);
            this.mBindedImageObject.rebuild(true);
        } else if (this.mBindedImageList != null) {
            int size = this.mBindedImageList.size();
            for (int index = 0; index < size; index++) {
                ImageObject imageObject = this.mBindedImageList.get(index);
                VideoCoreUtils.applyAlphaBlend(this, imageObject);
                imageObject.rebuild(true);
            }
        }
        return this;
    }

    public MediaObject setAngle(int angle) {
        // Only multiples of 90 are accepted, and other values are ignored; -90 becomes 270 and 450
        // becomes 90.
        if (angle % 90 == 0) {
            this.mAngle = ((angle + 360) % 360);
        }
        return this;
    }

    public MediaObject setAnimation(@AnimationType int type, IAnimation simpleAnimation, float t) {
        // Type 2 is anchored to the clip end: with a 10-second duration and t 1.5 the animation
        // runs 8.5..10; other types run 0..t.
        if (type == 2) {
            float duration = getDuration();
            return setAnimation(type, simpleAnimation.getId(), simpleAnimation.isApplyScreen(), duration - t, duration);

        } else {
            return setAnimation(type, simpleAnimation.getId(), simpleAnimation.isApplyScreen(), 0, t);
        }
    }

    public MediaObject setAnimation(@AnimationType int type, int assetId, float t) {
        // Same anchoring as the IAnimation variant, with applyScreen fixed to false.
        if (type == 2) {
            float duration = getDuration();
            return setAnimation(type, assetId, false, duration - t, duration);

        } else {
            return setAnimation(type, assetId, false, 0, t);
        }

    }

    /**
     * Explicit start and end in seconds with applyScreen false; the stored duration becomes end
     * minus start.
     */
    public MediaObject setAnimation(@AnimationType int type, int assetId, float t, float st) {
        return setAnimation(type, assetId, false, t, st);
    }

    public MediaObject setAnimation(@AnimationType int type, int assetId, boolean applyScreen, float t) {
        return setAnimation(type, assetId, applyScreen, 0.0F, t);
    }

    private MediaObject setAnimation(@AnimationType int type, int assetId, boolean applyScreen, float start, float end) {
        return setAnimation(type, assetId, applyScreen, start, end, end - start);
    }

    /**
     * A non-positive asset id removes that type's animation; an empty or reversed span changes
     * nothing and leaves any earlier entry; otherwise the new entry replaces the old one of the
     * same type.
     */
    public MediaObject setAnimation(@AnimationType int type, int assetId, boolean applyScreen, float start, float end, float duration) {
        // Only in (1), out (2) and combined (3) animations are supported
        if ((type != 1) && (type != 2) && (type != 3)) {
            return this;
        }
        if (assetId <= 0) {
            this.mSimpleAnimationHashMap.remove(Integer.valueOf(type));
            return this;
        }
        if (end - start > 0.0F) {
            this.mSimpleAnimationHashMap.put(type, new SimpleAnimation(assetId, start, end, applyScreen, duration));
        }
        return this;
    }

    /**
     * Replaces every existing group with at most one group wrapping the given list; a null or
     * empty list just clears them.
     */
    public MediaObject setAnimationList(List<AnimationObject> list) {
        clearAnimationGroup();

        if ((list != null) && (!list.isEmpty())) {
            this.mAnimGroupList.add(new AnimationGroup(list));
        }
        return this;
    }

    /**
     * Stored and sent at once to a bound video through applyAudioParam; while unbound, the value
     * waits for the next binding refresh.
     */
    public void setApulsatorDB(float apulsatorDB) {
        this.mApulsatorDB = apulsatorDB;
        applyAudioParam();
    }

    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
    }

    /**
     * Both fades are converted to milliseconds and resent together, then the bound video is
     * rebuilt; while unbound, only the field changes.
     */
    public void setAudioFadeIn(float audioFadeIn) {
        this.mAudioFadeIn = audioFadeIn;
        if ((this.mBindedImageObject instanceof VideoObject)) {
            ((VideoObject) this.mBindedImageObject).setAudioFadeInOut(MiscUtils.s2ms(this.mAudioFadeIn), MiscUtils.s2ms(this.mAudioFadeOut));

            this.mBindedImageObject.rebuild(true);
        }
    }

    /**
     * Mirrors setAudioFadeIn, resending both fades so the engine always sees the current pair.
     */
    public void setAudioFadeOut(float audioFadeOut) {
        this.mAudioFadeOut = audioFadeOut;
        if ((this.mBindedImageObject instanceof VideoObject)) {
            ((VideoObject) this.mBindedImageObject).setAudioFadeInOut(MiscUtils.s2ms(this.mAudioFadeIn), MiscUtils.s2ms(this.mAudioFadeOut));

            this.mBindedImageObject.rebuild(true);
        }
    }

    public MediaObject setAudioMute(boolean audioMute) {
        this.mAudioMute = audioMute;
        return this;
    }

    @Deprecated
    public MediaObject setBackgroundFilterType(int filterType) {
        return setBackgroundFilterType(filterType, Float.NaN);
    }

    /**
     * Only FILTER_TYPE_GAUSSIAN_BLUR is accepted, and other types are ignored. A NaN parameter is
     * stored as is; any other is clamped to 0..1.
     */
    @Deprecated
    public MediaObject setBackgroundFilterType(int filterType, float filterParam) {
        if (filterType == VisualM.FILTER_TYPE_GAUSSIAN_BLUR) {
            this.mBackgroundFilterType = filterType;
            if (Float.isNaN(filterParam)) {
                this.mBackgroundFilterParam = Float.NaN;
            } else {
                this.mBackgroundFilterParam = Math.min(1.0F, Math.max(filterParam, 0.0F));
            }
        }
        return this;
    }

    @Deprecated
    public MediaObject setBackgroundVisiable(boolean visible) {
        return setBackgroundVisible(visible);
    }

    public MediaObject setBackgroundVisible(boolean visible) {
        this.mBackgroundVisible = visible;
        return this;
    }

    public void setBeautyValue(BeautyValue beautyValue) {
        this.mBeautyValue = beautyValue;
    }

    /**
     * Copies entries into the list this object owns, so later changes to the caller's list do not
     * affect it.
     */
    public void setBeautyValueList(ArrayList<BeautyValue> list) {
        this.mBeautyValueList.clear();
        this.mBeautyValueList.addAll(list);
    }

    public void setBindScene(Scene scene) {
        this.mInternalObj.setScene(scene);
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.mBlendEnabled = blendEnabled;
    }

    public MediaObject setBlendParameters(BlendParameters blendParameters) {
        this.mBlendParameters = blendParameters;
        return this;
    }

    /**
     * A non-null blur config forces blending on; clearing it does not switch blending off again,
     * and filters are re-applied either way.
     */
    public void setBlurConfig(VisualFilterConfig.BlurConfig blurConfig) {
        this.mBlurConfig = blurConfig;
        if (blurConfig != null) {
            setBlendEnabled(true);
        }
        refreshFilter();
    }

    public void setChildGroup(MGroup group) {
        if (this.mInternalObj != null) {
            this.mInternalObj.setChildGroup2(group);
        }
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        setChromaKey(chromaKey, true);
    }

    /**
     * A non-null key forces blending on; with refresh false the change waits for a later
     * refreshFilter or refresh call.
     */
    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey, boolean refresh) {

        this.mChromaKey = chromaKey;
        if (chromaKey != null) {
            setBlendEnabled(true);
        }
        if (refresh) {
            refreshFilter();
        }
    }

    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }

    public MediaObject setClipRect(Rect rect) {

        this.mClipRect = new Rect(rect);

        return this;
    }

    /**
     * Coordinates are truncated toward zero, so 10.7 becomes 10.
     */
    public MediaObject setClipRectF(RectF rectF) {
        if (rectF != null) {
            return setClipRect(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        }
        return setClipRect(new Rect((Rect) null));
    }

    public void setCorrection(VisualFilterConfig.Correction correction) {
        this.mCorrection = correction;
        refreshFilter();
    }

    /**
     * A point whose timeFactor lies outside 0..1 discards the whole curve and returns early,
     * leaving the cached duration, which getDuration ignores while the list is null; a valid list
     * is copied and the duration recomputed.
     */
    public void setCurveSpeed(List<SpeedCurvePoint> list) {
        if ((list != null) && (!list.isEmpty())) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                SpeedCurvePoint point = (SpeedCurvePoint) iterator.next();
                if ((point.timeFactor < 0.0F) || (point.timeFactor > 1.0F)) {
                    this.mSpeedCurvePoints = null;
                    return;
                }
            }
            this.mSpeedCurvePoints = new ArrayList(list);
        } else {
            this.mSpeedCurvePoints = null;
        }

        updateSpeedCurveData();
    }

    public void setDegree(int degree) {
        this.mDegree = degree;
    }

    public void setDoodle(Doodle doodle) {
        this.mDoodle = doodle;
    }

    /**
     * The previous effects are cleared first, and the internal object then decides which entries
     * from list land in mEffectInfos.
     */
    public void setEffectInfos(ArrayList<EffectInfo> list) {
        if (this.mEffectInfos == null) {
            this.mEffectInfos = new ArrayList();
        } else {
            this.mEffectInfos.clear();
        }
        this.mInternalObj.classifyEffects(list, this.mEffectInfos);
    }

    public void setExtraDrawIncludeFilter(boolean extraDrawIncludeFilter) {
        this.mExtraDrawIncludeFilter = extraDrawIncludeFilter;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        this.mInternalObj.setExtraDrawListener(listener);
    }

    /**
     * Stored and pushed through applyAudioParam, whose four filter builders all receive it.
     */
    public void setFFmpegFilter(String ffmpegFilter) {
        this.mFFmpegFilter = ffmpegFilter;
        applyAudioParam();
    }

    @Deprecated
    public void setFilterConfigKeyFrames(List<VisualFilterConfigKeyFrame> list) {
        this.mFilterConfigKeyFrames = list;
        refreshFilter();
    }

    public MediaObject setFlipType(FlipType flipType) {
        this.mFlipType = flipType;
        return this;
    }

    /**
     * Images only; calls on videos or untyped objects are ignored.
     */
    public void setFog(String fogPath, float fog) {
        if (getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
            return;
        }
        this.mFogPath = fogPath;
        this.mFog = fog;
    }

    public MediaObject setForceSWDecoder(boolean forceSWDecoder) {
        this.mForceSWDecoder = forceSWDecoder;
        return this;
    }

    public void setHDR(String hdrPath, float hdr) {
        if (getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
            return;
        }
        this.mHDRPath = hdrPath;
        this.mHDR = hdr;
    }

    public MediaObject setIndependentMixFactor(boolean independentMixFactor) {
        this.mIndependentMixFactor = independentMixFactor;
        return this;
    }

    /**
     * Images only: a still also resets its trim to 0..d and its loop length, so setting 5 gives a
     * 0..5 trim and 5 seconds of play; an animated image keeps its trim and loop length.
     */
    public MediaObject setIntrinsicDuration(float intrinsicDuration) {
        if (this.mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            this.mIntrinsicDuration = intrinsicDuration;
            if (!this.isMotionImage) {
                this.mTrimStart = 0.0F;
                this.mTrimEnd = intrinsicDuration;

                this.mMotionIntrinsicDuration = intrinsicDuration;
            }
        }
        return this;
    }

    /**
     * Stored as a private copy, empty rather than null after the first call, then the internal
     * timeline is refreshed.
     */
    public void setMagnifierList(List<EffectInfo> list) {
        if (this.mMagnifierList == null) {
            this.mMagnifierList = new ArrayList();
        } else {
            this.mMagnifierList.clear();
        }
        if ((list != null) && (!list.isEmpty())) {
            this.mMagnifierList.addAll(list);
        }
        this.mInternalObj.refreshTimeline();
    }

    public MediaObject setMaskObject(MaskObject maskObject) {
        setMaskObject(maskObject, true);
        return this;
    }

    /**
     * Links a mask caption to the child group; when refreshing, an internal media type of 2
     * applies the mask to the bound ImageObject, and any other type applies it to the child group.
     */
    public void setMaskObject(MaskObject maskObject, boolean refresh) {
        this.mMaskObject = maskObject;
        if ((this.mMaskObject != null) && (this.mMaskObject.getCaption() != null) && (this.mInternalObj != null)) {
            this.mMaskObject.getCaption().setChildGroup(this.mInternalObj.getChildGroup());
        }
        if ((this.mInternalObj != null) && (refresh)) {
            if (this.mInternalObj.getMediaType() == 2) {
                VideoCoreUtils.applyMaskFilter(this, getBindedImageObject(), true, true);
            } else {
                VideoCoreUtils.applyMaskFilter(this, this.mInternalObj.getChildGroup(), true, true);
            }
        }
    }

    public MediaObject setMattingStrokeObject(MattingStrokeObject mattingStrokeObject) {
        return setMattingStrokeObject(mattingStrokeObject, true);
    }

    /**
     * With refresh false the matting stroke is only stored until a later filter refresh.
     */
    public MediaObject setMattingStrokeObject(MattingStrokeObject mattingStrokeObject, boolean refresh) {
        this.mMattingStrokeObject = mattingStrokeObject;
        if (refresh) {
            refreshFilter();
        }
        return this;
    }

    public void setMaxSideLimited(int maxSideLimited) {
        this.mMaxSideLimited = maxSideLimited;
    }

    /**
     * Pushed to the single binding and every listed binding that is a VideoObject, skipping still
     * images, and then to the internal object.
     */
    public MediaObject setMixFactor(int mixFactor) {
        this.mMixFactor = mixFactor;
        if ((this.mBindedImageObject instanceof VideoObject)) {
            ((VideoObject) this.mBindedImageObject).setMixFactor(this.mMixFactor);
        }
        if ((this.mBindedImageList != null) && (this.mBindedImageList.size() > 0)) {
            Iterator iterator = this.mBindedImageList.iterator();
            while (iterator.hasNext()) {
                ImageObject imageObject = (ImageObject) iterator.next();
                if ((imageObject instanceof VideoObject)) {
                    ((VideoObject) imageObject).setMixFactor(this.mMixFactor);
                }
            }
        }
        this.mInternalObj.setMixFactor(mixFactor);
        return this;
    }

    /**
     * Stored as a copy; each bound video gets its own marshalled form of the points, and null
     * clears them everywhere.
     */
    public MediaObject setMixFactorPoints(List<Music.MixFactorPoint> list) {
        if (list == null) {
            this.mMixFactorPoints = null;
        } else {
            this.mMixFactorPoints = new ArrayList(list);
        }
        if ((this.mBindedImageObject instanceof VideoObject)) {
            ((VideoObject) this.mBindedImageObject).setMixFactorPointsData(AudioFilterUtils.marshallMixFactorPoints(this.mMixFactorPoints));
        }
        if ((this.mBindedImageList != null) && (!this.mBindedImageList.isEmpty())) {
            Iterator iterator = this.mBindedImageList.iterator();
            while (iterator.hasNext()) {
                ImageObject imageObject = (ImageObject) iterator.next();
                if ((imageObject instanceof VideoObject)) {
                    ((VideoObject) imageObject).setMixFactorPointsData(AudioFilterUtils.marshallMixFactorPoints(this.mMixFactorPoints));
                }
            }
        }
        this.mInternalObj.setMixFactorPoints(this.mMixFactorPoints);
        return this;
    }

    /**
     * Both arrays are needed for the equalizer path in applyAudioParam; setting only one leaves
     * the basic or reverb filter in use.
     */
    public void setMusicFilter(int[] sampleEQ, float[] gainEQ) {
        this.mSampleEQ = sampleEQ;
        this.mGainEQ = gainEQ;
        applyAudioParam();
    }

    public void setMusicFilterType(MusicFilterType filterType) {
        setMusicFilterType(filterType, 0.0F);
    }

    public void setMusicFilterType(MusicFilterType filterType, float pitch) {
        setMusicFilterType(filterType, pitch, null, null);
    }

    /**
     * Videos only: custom clamps pitch to 0..1, so 1.3 stores 1.0, and stores the echo and reverb
     * arrays; other types reset pitch to 0.5 and keep the stored arrays, which applyAudioParam
     * then skips.
     */
    public void setMusicFilterType(MusicFilterType filterType, float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        if (getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            return;
        }
        this.mMusicFilterType = filterType;
        if (this.mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            this.mPitch = Math.min(1.0F, Math.max(0.0F, pitch));
            this.mEchoParam = echoParam;
            this.mReverbParam = reverbParam;
        } else {
            this.mPitch = 0.5F;
        }
        applyAudioParam();
    }

    public boolean setMusicNsLevel(int level) {
        // Levels outside 0..4 return false and change nothing; valid levels are stored and sent at
        // once to a bound video.
        if ((level >= 0) && (level <= 4)) {
            this.mMusicNsLevel = ((byte) level);
            if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                ImageObject imageObject = this.mBindedImageObject;
                if (imageObject != null) {
                    ((VideoObject) imageObject).setAudioNsLevel(this.mMusicNsLevel);
                }
            }
            return true;
        }
        return false;
    }

    public void setPanoramaConfig(VisualFilterConfig.Panorama panoramaConfig) {
        this.mPanoramaConfig = panoramaConfig;
        refreshFilter();
    }

    public void setRotateRectF(RectF rectF) {
        this.mRotateRectF = new RectF(rectF);
    }

    public void setShakeConfig(VisualFilterConfig.AntiShake shakeConfig) {
        this.mShakeConfig = shakeConfig;
        refreshFilter();
    }

    public MediaObject setShowAngle(int showAngle) {
        // Raw angles are kept while animation groups exist; otherwise 450 becomes 90 and -90
        // becomes 270, and the doodle always gets the negated raw argument.
        if ((this.mAnimGroupList != null) && (this.mAnimGroupList.size() > 0)) {
            this.mShowAngle = showAngle;
        } else {
            this.mShowAngle = ((showAngle + 360) % 360);
        }
        if (this.mDoodle != null) {
            this.mDoodle.setAngle(-showAngle);
        }
        return this;
    }

    /**
     * Stores the caller's points by reference, not as copies, and switches placement to corner
     * mode.
     */
    public MediaObject setShowPointFs(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom) {
        this.mLt = leftTop;
        this.mRt = rightTop;
        this.mLb = leftBottom;
        this.mRb = rightBottom;
        this.mShowByRectF = false;
        return this;
    }

    /**
     * Copies into the existing rect instead of replacing it, so the doodle and this object share
     * one current rect; null or empty input empties it.
     */
    public MediaObject setShowRectF(RectF rectF) {
        if ((rectF != null) && (!rectF.isEmpty())) {
            this.mShowRectF.set(rectF);
        } else {
            this.mShowRectF.setEmpty();
        }
        this.mShowByRectF = true;
        if (this.mDoodle != null) {
            this.mDoodle.setShowRectF(this.mShowRectF);
        }
        return this;
    }

    public MediaObject setSpeed(float speed) {
        return setSpeed(speed, false);
    }

    /**
     * Fixed speed replaces any curve and its cached duration, and marks the internal object as
     * needing a refresh.
     */
    public MediaObject setSpeed(float speed, boolean speedHoldPitch) {
        this.mInternalObj.setNeedsRefresh(true);
        this.mSpeed = speed;
        this.mSpeedHoldPitch = speedHoldPitch;
        this.mSpeedCurvePoints = null;
        this.mDurationCurveSpeed = 0.0F;
        return this;
    }

    public MediaObject setSpeed(List<SpeedCurvePoint> list) {
        // Curves apply only to videos and animated images; for stills the call is ignored.
        if ((getMediaType() != MediaType.MEDIA_VIDEO_TYPE) && (!isMotionImage())) {
            return this;
        }
        setCurveSpeed(list);
        return this;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * Each bound is capped at the intrinsic length but not ordered or clamped below: with 10
     * seconds, (2, 15) gives 2..10, and a start at or after the end makes durations fall back to
     * the full length.
     */
    public MediaObject setTimeRange(float trimStart, float trimEnd) {
        this.mTrimStart = Math.min(getIntrinsicDuration(), trimStart);
        this.mTrimEnd = Math.min(getIntrinsicDuration(), trimEnd);

        updateSpeedCurveData();
        return this;
    }

    /**
     * For images a positive span becomes the display length, so a still placed 4..9 gets 5 seconds
     * and a 0..5 trim; for videos only the curve duration is recomputed.
     */
    public MediaObject setTimelineRange(float timelineFrom, float timelineTo) {
        this.mTimelineFrom = timelineFrom;
        this.mTimelineTo = timelineTo;
        float lineDuration = this.mTimelineTo - this.mTimelineFrom;
        if (this.mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (lineDuration > 0.0F) {
                setIntrinsicDuration(lineDuration);
            }
        } else if (this.mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            updateSpeedCurveData();
        }
        return this;
    }

    @Override
    public String toString() {
        // Logging summary of the main placement and media fields, not a full dump of the state.
        return "MediaObject{, hash=" + hashCode() + ", mMediaType=" + this.mMediaType + ", mMediaPath='" + this.mMediaPath + '\'' + ", mTrimStart=" + this.mTrimStart + ", mTrimEnd=" + this.mTrimEnd + ", aspectRatioFitMode=" + this.aspectRatioFitMode + ", mAngle=" + this.mAngle + ", mOriginalAngle=" + this.mOriginalAngle + ", mShowAngle=" + this.mShowAngle + ", mFlipType=" + this.mFlipType + ", mShowRectF=" + this.mShowRectF + ", mClipRect=" + this.mClipRect + ", mWidth=" + this.mWidth + ", mHeight=" + this.mHeight + ", mId=" + this.mId + ", mIntrinsicDuration=" + this.mIntrinsicDuration + ", mAlpha=" + this.mAlpha + ", mMaskObject=" + this.mMaskObject + ", mBlendEnabled=" + this.mBlendEnabled + ", mPitch=" + this.mPitch + ", isMotionImage=" + this.isMotionImage + ", mAudioFadeIn=" + this.mAudioFadeIn + ", mAudioFadeOut=" + this.mAudioFadeOut + ", mBlendParameters=" + this.mBlendParameters + ", mRotateRectF=" + this.mRotateRectF + ", mTimelineFrom=" + this.mTimelineFrom + ", mTimelineTo=" + this.mTimelineTo + '}';
    }

    /**
     * Emits fields in exactly the order readFromParcel consumes them: tag and version, newest
     * groups first down to version 2, effect infos, then the common tail that older untagged
     * readers expect.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(VER_TAG);
        // Must equal the highest version group readFromParcel understands, since the reader gates
        // each group on this number.
        parcel.writeInt(39);

        parcel.writeInt(this.mSrcWidth);
        parcel.writeInt(this.mSrcHeight);
        parcel.writeTypedList(this.mMagnifierList);

        parcel.writeParcelable(this.mRotateRectF, flags);
        parcel.writeInt(this.mDegree);

        parcel.writeParcelable(this.mCorrection, flags);

        parcel.writeTypedList(this.mBeautyValueList);
        parcel.writeByte((byte) (this.mExtraDrawIncludeFilter ? 1 : 0));

        parcel.writeParcelable(this.mBeautyValue, flags);

        parcel.writeFloat(this.mFog);
        parcel.writeString(this.mFogPath);

        parcel.writeParcelable(this.mMattingStrokeObject, flags);

        parcel.writeByte((byte) (this.mHighQualityEnabled ? 1 : 0));
        parcel.writeInt(this.mMaxSideLimited);

        parcel.writeByte((byte) (this.mChildGroupEnabled ? 1 : 0));

        parcel.writeParcelable(this.mPanoramaConfig, flags);

        parcel.writeFloat(this.mMotionIntrinsicDuration);

        parcel.writeParcelable(this.mDoodle, flags);

        parcel.writeString(this.mHDRPath);
        parcel.writeFloat(this.mHDR);

        parcel.writeTypedList(this.mFilterConfigKeyFrames);

        parcel.writeParcelable(this.mShakeConfig, flags);

        parcel.writeParcelable(this.mBlurConfig, flags);

        parcel.writeIntArray(this.mSampleEQ);
        parcel.writeFloatArray(this.mGainEQ);
        parcel.writeFloat(this.mApulsatorDB);
        parcel.writeTypedList(this.mMixFactorPoints);
        parcel.writeString(this.mMime);

        parcel.writeParcelable(this.mChromaKey, flags);
        parcel.writeParcelable(this.mClipRect, flags);
        parcel.writeInt(this.mSpeedHoldPitch ? 1 : 0);
        parcel.writeTypedList(this.mSpeedCurvePoints);
        parcel.writeFloat(this.mDurationCurveSpeed);
        parcel.writeByte(this.mMusicNsLevel);
        // Read back with readMap into the receiver's map, which merges entries instead of
        // replacing them.
        parcel.writeMap(this.mSimpleAnimationHashMap);
        parcel.writeInt(this.mBlendEnabled ? 1 : 0);
        // Legacy blend mode slots
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.writeInt(0);
        // Null parameters are written as a null array, which the reader treats as nothing to
        // restore.
        parcel.writeByteArray(this.mBlendParameters != null ? this.mBlendParameters.marshall() : null);
        parcel.writeInt(this.mShowAngle);
        parcel.writeFloat(this.mAudioFadeIn);
        parcel.writeFloat(this.mAudioFadeOut);
        parcel.writeByte(this.isMotionImage ? (byte) 1 : 0);
        parcel.writeParcelableArray(this.mEchoParam, flags);
        parcel.writeParcelableArray(this.mReverbParam, flags);
        parcel.writeFloat(this.mPitch);
        parcel.writeByte(this.mEnableRepeat ? (byte) 1 : 0);
        parcel.writeByte(this.clearImageDefaultAnimation ? (byte) 1 : 0);
        // -1 stands for null, matching the reader's mapping.
        parcel.writeInt(this.mMusicFilterType == null ? -1 : this.mMusicFilterType.ordinal());
        // Written after every version group and read back for every tagged parcel, whatever its
        // version.
        parcel.writeTypedList(this.mEffectInfos);

        // Start of the common tail, which the untagged reading path also begins at.
        parcel.writeString(this.mMediaPath);
        parcel.writeFloat(this.mTrimStart);
        parcel.writeFloat(this.mTrimEnd);
        parcel.writeByte(this.hasAudio ? (byte) 1 : 0);
        parcel.writeInt(this.mMixFactor);
        parcel.writeFloat(this.mSpeed);
        parcel.writeInt(this.aspectRatioFitMode == null ? -1 : this.aspectRatioFitMode.ordinal());

        parcel.writeInt(this.mAngle);
        parcel.writeInt(this.mOriginalAngle);
        parcel.writeInt(this.mFlipType == null ? -1 : this.mFlipType.ordinal());
        parcel.writeParcelable(this.mShowRectF, flags);

        // Legacy rect slot, always empty
        parcel.writeParcelable(new RectF(), flags);

        parcel.writeInt(this.mWidth);
        parcel.writeInt(this.mHeight);
        parcel.writeInt(this.mMediaType == null ? -1 : this.mMediaType.ordinal());
        parcel.writeByte(this.mAudioMute ? (byte) 1 : 0);
        parcel.writeInt(this.mId);
        parcel.writeFloat(this.mIntrinsicDuration);
        parcel.writeFloat(this.mTimelineFrom);
        parcel.writeFloat(this.mTimelineTo);
        parcel.writeFloat(this.mAlpha);
        // getFilterList creates the list if needed, so a list is always written here, possibly
        // empty.
        parcel.writeList(getFilterList());
        // Legacy animation list slot, always empty
        parcel.writeTypedList(null);
        // Non-Parcelable tags cannot be written and are replaced by null, which copies then
        // receive.
        if ((this.mTag instanceof Parcelable)) {
            parcel.writeParcelable((Parcelable) this.mTag, flags);
        } else {
            parcel.writeParcelable(null, flags);
        }
        parcel.writeParcelable(this.mMaskObject, flags);
        parcel.writeParcelable(this.mLt, flags);
        parcel.writeParcelable(this.mRt, flags);
        parcel.writeParcelable(this.mLb, flags);
        parcel.writeParcelable(this.mRb, flags);
        parcel.writeByte(this.mShowByRectF ? (byte) 1 : 0);
        parcel.writeByte(this.mBackgroundVisible ? (byte) 1 : 0);
        parcel.writeInt(this.mBackgroundFilterType);
        parcel.writeFloat(this.mBackgroundFilterParam);
        parcel.writeTypedList(this.mAnimGroupList);
    }

    /**
     * Kept only for compatibility; nothing else in this class refers to it.
     */
    @Deprecated
    public enum BlendFactorType {

        BLEND_GL_ZERO, BLEND_GL_ONE, BLEND_GL_SRC_ALPHA, BLEND_GL_ONE_MINUS_SRC_ALPHA
    }

    /**
     * Its single constant is what getBlendMode always returns.
     */
    @Deprecated
    public enum BlendEquationMode {

        EQUATION_GL_FUNC_ADD
    }
}
