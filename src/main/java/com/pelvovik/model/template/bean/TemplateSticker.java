/*
 * Converts one sticker between three forms: a template JSON object, the editor's StickerInfo, and
 * a set of files packed under a template folder. setData fills the fields from a live StickerInfo.
 * json, toJson and toDraftJson write those fields out. moveFile copies the sticker's media,
 * config, animations and face image into the template and rewrites the stored paths to relative
 * ones. readJson restores the fields, and getData rebuilds a StickerInfo against a base path and
 * caches it. moveFile relies on caption, nFileType and nDataFile, which only setData sets, so
 * export runs setData before moveFile and toJson, and import runs readJson before getData.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.database.LocalStickerData;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.Music;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.helper.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results of copying and building are kept on the instance through mSuccess and mStickerInfo, so
 * repeat calls to moveFile and getData return early instead of redoing the work.
 */
public class TemplateSticker implements BaseInfo<StickerInfo> {
    private static final String TAG = "TemplateSticker";
    /**
     * Taken from StickerInfo.getId in setData. It is transient and never written to JSON, so an
     * instance filled only by readJson keeps 0.
     */
    private transient int mId;
    private static final String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_ANIM_CUSTOM = "customAnimations";

    private static final String KEY_SCALE = "scale";
    private static final String KEY_SHOW_SIZE = "sizeF";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_VOLUME = "volume";
    private static final String KV_TIME_FACTOR = "timeFactor";
    /**
     * Has the same text as KEY_VOLUME but is used only inside each volume point object, while
     * KEY_VOLUME is the sticker's top-level volume.
     */
    private static final String KV_VOLUME = "volume";
    private static final String KEY_VOLUME_POINT_ARRAY = "volumePointArray";
    private static final String KEY_STICKER_TYPE = "stickerType";
    private static final String KEY_FACE_IMAGE_PATH = "faceImagePath";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_ICON = "icon";
    public int level;
    public String icon;
    /**
     * Source of the main media file name in moveFile. setData sets it only when the style has
     * exactly one frame, and otherwise sets it to null.
     */
    private String nDataFile;
    public SizeInfo sizeInfo;
    public SizeInfo centerF;//中点
    /**
     * True only when readJson found the legacy showRectF key and no centerF key. getData then
     * takes the whole rectangle from centerF instead of building it from a centre and a size.
     */
    private boolean bUserShowRectF = false;//是否只有ShowRectF
    public ArrayList<AnimCustom> animCustomList;
    private ArrayList<AnimKeyframe> animateKeyList;
    public int angle;
    public float scale;
    public String imageFolderPath;
    public boolean isHorizontalMirror;
    public boolean isVerticalMirror;
    public float timelineFrom;
    public float timelineTo;
    private Context mContext;
    /**
     * Serves both as a done flag for moveFile and as the error signal of the copy callback. It is
     * true after a finished move and false after any failure, so a failed move can run again.
     */
    private boolean mSuccess;
    /**
     * Cache for getData; once built, it is returned for every later call whatever path is passed.
     */
    private StickerInfo mStickerInfo;
    /**
     * Defaults to 100 here, but readJson overwrites it with 0 when the key is missing.
     */
    private int volume = 100;
    private List<Music.MixFactorPoint> mPoints;
    private int stickerType;
    private String faceBitmapPath;
    private float mAlpha = 1f;
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * Style code, set in setData. moveFile hashes it with MD5 to name the destination folder and
     * uses it as the base name when looking for the media file.
     */
    private String caption;
    /**
     * Style file type from setData. The values 0, 2, 3, 4 and 5 let moveFile take the media file
     * name from nDataFile.
     */
    private int nFileType;

    public TemplateSticker() {
        stickerType = 0;
    }

    /**
     * Shared writer for toJson and toDraftJson, and pipType is always 4. A JSONException stops
     * writing at the failing key and is only printed, so the object may be left partly filled.
     */
    private void json(JSONObject jsonObject) {
        try {
            jsonObject.put("pipType", 4);
            jsonObject.put(KEY_FOLDER_PATH, imageFolderPath);
            jsonObject.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            jsonObject.put(KEY_MIRROR_VERTICAL, isVerticalMirror);

            Helper.putNumber(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
            Helper.putNumber(jsonObject, KEY_TIME_LINE_TO, timelineTo);

            if (animCustomList != null && !animCustomList.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    jsonArray.put(animCustom.toJson());
                }
                jsonObject.put(KEY_ANIM_CUSTOM, jsonArray);
            }

            jsonObject.put(KEY_SCALE, scale);
            if (sizeInfo != null) {
                // setHideXY and setHideWH are called on the field objects themselves before
                // toJson, so they change sizeInfo and centerF as well as the output.
                sizeInfo.setHideXY();
                jsonObject.put(KEY_SHOW_SIZE, sizeInfo.toJson());
            }
            if (centerF != null) {
                centerF.setHideWH();
                jsonObject.put(KEY_CENTER, centerF.toJson());
            }
            jsonObject.put(KEY_ANGLE, angle);
            if (animateKeyList != null && !animateKeyList.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (AnimKeyframe animCustom : animateKeyList) {
                    jsonArray.put(animCustom.toJson());
                }
                jsonObject.put(KEY_ANIM_KEYFRAME, jsonArray);
            }
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);

            jsonObject.put(KEY_VOLUME, volume);
            // Each point becomes an object whose volume key holds the factor and whose timeFactor
            // key holds the time; readJson reads back these same keys.
            if (mPoints != null) {
                JSONArray jsonArray = new JSONArray();
                for (Music.MixFactorPoint point : mPoints) {
                    JSONObject object = new JSONObject();
                    object.put(KV_VOLUME, point.factor);
                    object.put(KV_TIME_FACTOR, point.time);
                    jsonArray.put(object);
                }
                jsonObject.put(KEY_VOLUME_POINT_ARRAY, jsonArray);
            }
            jsonObject.put(KEY_STICKER_TYPE, stickerType);
            jsonObject.put(KEY_FACE_IMAGE_PATH, faceBitmapPath);
            jsonObject.put(KEY_ALPHA, mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return mId;
    }

    @Override
    public ResultInfo moveFile(String rootPath, String destPath, String relativePath) {
        // A missing folder counts as a failure, and the message then includes the empty or null
        // value.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return new ResultInfo(imageFolderPath + " is null");
        }

        // A finished move is not repeated: a second call reports success without copying anything.
        if (mSuccess) {
            return new ResultInfo();
        }

        mSuccess = true;
        // Files go into a subfolder of destPath named by the MD5 of caption. At the end,
        // imageFolderPath is set to relativePath joined with that name.
        String md5 = MD5.getMD5(caption);
        File dest = new File(destPath, md5);
        PathUtils.ensureDir(dest);
        String path = PathUtils.getCanonicalPath(dest);
        File imagePath;

        // For file types 0 and 2 to 5, the main file is named after nDataFile when one is set, and
        // otherwise after caption with .png. Every other type uses caption.png.
        if (0 == nFileType || 2 == nFileType || 3 == nFileType || 4 == nFileType
                || 5 == nFileType) {
            if (!TextUtils.isEmpty(nDataFile)) {
                File file = new File(nDataFile);
                imagePath = new File(imageFolderPath, file.getName());
            } else {
                imagePath = new File(imageFolderPath, caption + ".png");
            }
        } else {
            imagePath = new File(imageFolderPath, caption + ".png");
        }

        // If the chosen file is missing, names built from caption are tried in this order: 0.png,
        // 0.gif, 0.webp, .gif, .webm, .mp4. For caption heart, that runs from heart0.png to
        // heart.mp4. The first one that exists is copied; if none exists, the move fails and
        // mSuccess is reset.
        if (!FileUtils.isExist(imagePath)) {
            imagePath = new File(imageFolderPath, caption + "0.png");
            if (!FileUtils.isExist(imagePath)) {
                imagePath = new File(imageFolderPath, caption + "0.gif");
                if (!FileUtils.isExist(imagePath)) {
                    imagePath = new File(imageFolderPath, caption + "0.webp");
                    if (!FileUtils.isExist(imagePath)) {

                        imagePath = new File(imageFolderPath, caption + ".gif");
                        if (!FileUtils.isExist(imagePath)) {
                            imagePath = new File(imageFolderPath, caption + ".webm");
                            if (!FileUtils.isExist(imagePath)) {
                                imagePath = new File(imageFolderPath, caption + ".mp4");
                                if (!FileUtils.isExist(imagePath)) {
                                    mSuccess = false;
                                    imagePath.getAbsolutePath();
                                    return new ResultInfo(imagePath.getAbsolutePath() + " move error");
                                }
                            }
                        }
                    }
                }

            }
        }

        // The copy keeps the source file name inside the MD5 folder.
        File imageDest = new File(path, imagePath.getName());
        // A failed copy is seen only through onError clearing mSuccess, which is why mSuccess is
        // tested after each syncCopyFile. The same callback serves every copy below.
        FileUtils.IExport2 iExport2 = new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int current, int sum) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        };
        FileUtils.syncCopyFile(imagePath, imageDest, iExport2);
        if (!mSuccess) {
            return new ResultInfo(imagePath.getAbsolutePath() + "move error");
        }

        // music.mp3 is optional and is copied only when it exists.
        File musicPath = new File(imageFolderPath, "music.mp3");
        if (musicPath.exists()) {
            File musicDest = new File(path, "music.mp3");
            FileUtils.syncCopyFile(musicPath, musicDest, iExport2);
            if (!mSuccess) {
                return new ResultInfo(musicPath.getAbsolutePath() + " move error");
            }
        }

        // config.json is copied without first checking that it exists.
        File config = new File(imageFolderPath, "config.json");

        FileUtils.syncCopyFile(config, new File(path, config.getName()), iExport2);
        if (!mSuccess) {
            return new ResultInfo(config.getAbsolutePath() + " move error");
        }
        // Custom animations go to a shared Anim folder under rootPath, not into the sticker
        // folder. The first one that fails stops the move, and its result is returned.
        if (null != animCustomList && !animCustomList.isEmpty()) {
            String folder = TemplateUtils.mkDir(rootPath, "Anim");
            for (AnimCustom animCustom : animCustomList) {
                ResultInfo resultInfo = animCustom.moveFile(rootPath, folder, "Anim");
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }
        // The face image is written straight into destPath, not into the MD5 folder.
        if (null != faceBitmapPath) {
            File faceBitmapFile = null;
            // A URI string is mapped to a file path through UriUtils when that works. Otherwise
            // the string itself is used as a path.
            if (UriUtils.isUri(faceBitmapPath)) {
                Uri uri = Uri.parse(faceBitmapPath);
                String legacyPath = UriUtils.getLegacyPath(mContext, uri);
                if (legacyPath != null) {
                    faceBitmapFile = new File(legacyPath);
                } else {
                    faceBitmapFile = new File(faceBitmapPath);
                }
            } else {
                faceBitmapFile = new File(faceBitmapPath);
            }
            String faceBitmapFileName = faceBitmapFile.getName();
            // The suffix includes the dot and is lower-cased, so photo.HEIC gives .heic. A name
            // without a dot gives an empty suffix.
            int dotIndex = faceBitmapFileName.lastIndexOf(".");
            String fileSuffix = dotIndex >= 0 ? faceBitmapFileName.substring(dotIndex).toLowerCase() : "";
            String name = faceBitmapFile.getName();
            String faceName;
            // HEIC, HEIF and DNG images are decoded and saved again as the hash of the name with
            // .jpg. If decoding returns null, the move fails.
            if (".heic".equals(fileSuffix) || ".heif".equals(fileSuffix) || ".dng".equals(fileSuffix)) {
                faceName = name.hashCode() + ".jpg";
                File src = new File(destPath, faceName);
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getCanonicalPath(faceBitmapFile));
                if (null != bitmap) {
                    BitmapUtils.saveBitmap(bitmap, PathUtils.getCanonicalPath(src));
                    bitmap.recycle();
                } else {
                    mSuccess = false;
                }
            } else {
                // Other formats are copied as the hash of the file name plus the original suffix;
                // for example, a name hashing to 12345 with .png becomes 12345.png. hashCode can
                // be negative, which gives the name a leading minus sign.
                faceName = faceBitmapFileName.hashCode() + fileSuffix;
                FileUtils.syncCopyFile(faceBitmapFile, new File(destPath, faceName), iExport2);
            }
            if (!mSuccess) {
                return new ResultInfo(faceBitmapFile.getAbsolutePath() + "move error");
            }
            // Stored paths are rewritten to relative ones only after every copy has succeeded, so
            // a later toJson refers to the copied files.
            this.faceBitmapPath = relativePath + "/" + faceName;
        }
        this.imageFolderPath = relativePath + "/" + md5;

        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // Returns false only for a null object; every missing key falls back to a default instead.
        if (null == jsonObject) {
            return false;
        }
        // The older folderPath key is accepted when imageFolderPath is absent. With neither key
        // the folder is empty, which makes toJson write nothing and getData return null.
        if (jsonObject.has(KEY_FOLDER_PATH)) {
            imageFolderPath = jsonObject.optString(KEY_FOLDER_PATH);
        } else if (jsonObject.has("folderPath")) {
            imageFolderPath = jsonObject.optString("folderPath");
        } else {
            imageFolderPath = "";
        }
        isHorizontalMirror = jsonObject.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = jsonObject.optBoolean(KEY_MIRROR_VERTICAL);

        readJsonAppend(jsonObject);

        // The list is rebuilt on every call, so entries from an earlier read are dropped. Entries
        // whose readJson fails are skipped.
        animCustomList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_ANIM_CUSTOM);
        if (null != jsonArray && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AnimCustom animCustom = new AnimCustom();
                if (animCustom.readJson(jsonArray.optJSONObject(i))) {
                    animCustomList.add(animCustom);
                }
            }
        }

        // Scale defaults to 1.0 when the key is absent.
        scale = (float) jsonObject.optDouble(KEY_SCALE, 1.0);

        // Both size and centre are always recreated; with neither key present they stay as fresh
        // SizeInfo objects.
        bUserShowRectF = false;
        sizeInfo = new SizeInfo();
        if (jsonObject.has(KEY_SHOW_SIZE)) {
            sizeInfo.readJson(jsonObject.optJSONObject(KEY_SHOW_SIZE));
        } else if (jsonObject.has("showRectF")) {
            sizeInfo.readJson(jsonObject.optJSONObject("showRectF"));
        }

        centerF = new SizeInfo();
        if (jsonObject.has(KEY_CENTER)) {
            centerF.readJson(jsonObject.optJSONObject(KEY_CENTER));
        } else if (jsonObject.has("showRectF")) {
            bUserShowRectF = true;
            centerF.readJson(jsonObject.optJSONObject("showRectF"));
        }

        angle = jsonObject.optInt(KEY_ANGLE);


        // Unlike animCustomList, animateKeyList is replaced only when the key exists, so without
        // the key any earlier list stays.
        JSONArray jsonArray1 = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (null != jsonArray1) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < jsonArray1.length(); i++) {
                AnimKeyframe animCustom = new AnimKeyframe();
                if (animCustom.readJson(jsonArray1.optJSONObject(i))) {
                    animateKeyList.add(animCustom);
                }
            }
        }
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        // icon and level are written only by toDraftJson, since json writes neither, so JSON from
        // toJson gives an empty icon and level 0.
        icon = jsonObject.optString(KEY_ICON);
        level = jsonObject.optInt(KEY_LEVEL);
        // A missing volume reads as 0.
        volume = jsonObject.optInt(KEY_VOLUME);
        JSONArray jsonArray2 = jsonObject.optJSONArray(KEY_VOLUME_POINT_ARRAY);
        if (null != jsonArray2) {
            mPoints = new ArrayList<>();
            for (int i = 0; i < jsonArray2.length(); i++) {
                // A point lacking either key throws; the exception is printed and that point is
                // skipped, while the rest still load.
                try {
                    JSONObject volumePoint = jsonArray2.getJSONObject(i);
                    Music.MixFactorPoint mixFactorPoint = new Music.MixFactorPoint((float) volumePoint.getDouble(KV_TIME_FACTOR), volumePoint.getInt(KV_VOLUME));
                    mPoints.add(mixFactorPoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mAlpha = Helper.readAlpha(jsonObject);
        stickerType = jsonObject.optInt(KEY_STICKER_TYPE, 0);
        // optString gives an empty string, not null, when the key is absent.
        faceBitmapPath = jsonObject.optString(KEY_FACE_IMAGE_PATH);
        return true;
    }

    public void readJsonAppend(JSONObject jsonObject) {
        // Negative start times are clamped to 0, so -0.5 becomes 0. The end time is not clamped.
        timelineFrom = Math.max(0, (float) jsonObject.optDouble(KEY_TIME_LINE_FROM));
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Unlike toJson, this writes icon and level and does not skip an empty folder path.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ICON, icon);
            jsonObject.put(KEY_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(jsonObject);
        return jsonObject;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // With no folder path, an empty object is returned instead of the sticker fields.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return jsonObject;
        }
        json(jsonObject);
        return jsonObject;
    }

    @Override
    public StickerInfo getData(String path) {
        // Builds the result only once: a cached result is returned as it is, and an empty folder
        // path gives null. The face path is also resolved against path here, and the field keeps
        // the resolved value.
        if (null == mStickerInfo && !TextUtils.isEmpty(imageFolderPath)) {
            String folder = TemplateUtils.getPath(path, imageFolderPath);
            faceBitmapPath = TemplateUtils.getPath(path, faceBitmapPath);
            // When the folder cannot be resolved, the cache stays null and null is returned, so a
            // later call tries again.
            if (null == folder) {
                return mStickerInfo;
            }
            StyleInfo styleInfo;
            File file = new File(folder);
            // A folder path that names a single media file is turned into a style through
            // StickerUtils, and that style's resource id replaces networkResourceId. If
            // MediaObject rejects the file, getData returns null without caching anything.
            if (file.isFile()) {
                try {
                    MediaObject mediaObject = new MediaObject(file.getAbsolutePath());
                    styleInfo = StickerUtils.getInstance().createStyleInfo(null, mediaObject, new File(path));
                    styleInfo.index = styleInfo.caption.hashCode();
                    networkResourceId = styleInfo.resourceId;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // A directory becomes a downloaded special style whose code, caption and local
                // path are all the folder path itself, and whose pid is the hash of that path. Its
                // config.json fills in the rest.
                styleInfo = new StyleInfo(true, false);
                styleInfo.isdownloaded = true;
                styleInfo.mlocalpath = folder;
                styleInfo.code = folder;
                styleInfo.caption = folder;
                styleInfo.pid = folder.hashCode();
                styleInfo.st = CommonStyleUtils.STYPE.special;
                styleInfo.index = styleInfo.caption.hashCode();
                styleInfo.category = networkCategoryId;
                styleInfo.resourceId = networkResourceId;
                CommonStyleUtils.readConfig(new File(styleInfo.mlocalpath, "config.json"), styleInfo);
            }
            // The style is registered in memory and in local storage. This lets setData later find
            // it again through StickerUtils.getStyleInfo, using the style id set from pid below.
            StickerUtils.getInstance().putStyleInfo(styleInfo);
            LocalStickerData.getInstance().saveStyleInfo(styleInfo);
            mStickerInfo = new StickerInfo();
            mStickerInfo.setTimelineRange(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));
            mStickerInfo.setStickerType(stickerType);
            mStickerInfo.setFaceBitmapPath(faceBitmapPath);
            mStickerInfo.setId(Utils.getNanoSuffix());
            // The rectangle is either the stored showRectF or one built from centre and size. For
            // example, centre (0.5, 0.5) with size 0.2 by 0.4 gives left 0.4, top 0.3, right 0.6,
            // bottom 0.7. The fixed 0.3 to 0.7 box applies only when either object is null.
            if (bUserShowRectF) {
                mStickerInfo.setRectOriginal(centerF.getShowRectF());
            } else {
                if (null != centerF && null != sizeInfo) {
                    PointF pointF = centerF.getPintF();

                    float width = sizeInfo.width / 2f;
                    float height = sizeInfo.height / 2f;
                    RectF rectF = new RectF(pointF.x - width, pointF.y - height, pointF.x + width, pointF.y + height);
                    mStickerInfo.setRectOriginal(rectF);
                } else {
                    mStickerInfo.setRectOriginal(new RectF(0.3f, 0.3f, 0.7f, 0.7f));
                }
            }
            mStickerInfo.setStyleId(styleInfo.pid);
            mStickerInfo.setDisf(scale);

            // With no stored icon, the first existing file among code.png, code0.png, code0.gif,
            // code0.webp and code.webm in the style folder becomes the icon. If none exists, the
            // icon stays empty.
            if (TextUtils.isEmpty(icon)) {
                File iconFile = new File(styleInfo.mlocalpath, styleInfo.code + ".png");
                if (iconFile.exists()) {
                    icon = iconFile.getAbsolutePath();
                } else {
                    iconFile = new File(styleInfo.mlocalpath, styleInfo.code + "0.png");
                    if (iconFile.exists()) {
                        icon = iconFile.getAbsolutePath();
                    } else {
                        iconFile = new File(styleInfo.mlocalpath, styleInfo.code + "0.gif");
                        if (iconFile.exists()) {
                            icon = iconFile.getAbsolutePath();
                        } else {
                            iconFile = new File(styleInfo.mlocalpath, styleInfo.code + "0.webp");
                            if (iconFile.exists()) {
                                icon = iconFile.getAbsolutePath();
                            } else {
                                iconFile = new File(styleInfo.mlocalpath, styleInfo.code + ".webm");
                                if (iconFile.exists()) {
                                    icon = iconFile.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
            mStickerInfo.setCategory(networkCategoryId, icon);
            mStickerInfo.setResourceId(networkResourceId);
            // The stored angle has the opposite sign of the rotation. setData negates it the same
            // way, so the value survives a round trip.
            mStickerInfo.setRotateAngle(-angle);
            mStickerInfo.setLevel(level);
            // With neither mirror flag set, no flip type is set here.
            if (isVerticalMirror && isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (isVerticalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
            // Custom animations are sorted into the in, out or group slot by type. Any other type
            // is ignored, and a later animation of the same type replaces an earlier one.
            if (null != animCustomList && !animCustomList.isEmpty()) {
                for (AnimCustom animCustom : animCustomList) {
                    AnimInfo animInfo = animCustom.getData(path);
                    if (animInfo != null) {
                        // 1: in, 2: out, 3: group animation
                        if (animInfo.getAnimType() == 1) {
                            mStickerInfo.setInAnimInfo(animInfo);
                        } else if (animInfo.getAnimType() == 2) {
                            mStickerInfo.setOutAnimInfo(animInfo);
                        } else if (animInfo.getAnimType() == 3) {
                            mStickerInfo.setGroupAnimInfo(animInfo);
                        }
                    }
                }
            }
            // A key frame whose getData returns null is dropped, and the list is set even if it
            // ends up empty.
            if (animateKeyList != null) {
                List<AnimationObject> objects = new ArrayList<>();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    AnimationObject tempAnimation = animKeyframe.getData(path);
                    if (null != tempAnimation) {
                        objects.add(tempAnimation);
                    }
                }
                mStickerInfo.setAnimationList(objects);
            }
            mStickerInfo.setTemplate(true);
            // Volume and points are passed on as read, so a template without a volume key gives a
            // mix factor of 0.
            mStickerInfo.setMixFactor(volume);
            mStickerInfo.setPoints(mPoints);
            mStickerInfo.setAlpha(mAlpha);
        }
        return mStickerInfo;
    }

    @Override
    public boolean setData(StickerInfo stickerInfo) {
        // Returns false for null input, or when the style can neither be found nor rebuilt, and in
        // those cases no field has been changed.
        if (null != stickerInfo) {
            StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(stickerInfo.getStyleId(), stickerInfo.getResourceId());
            if (null == styleInfo) {
                // A style missing from the in-memory list is rebuilt only for custom_ categories,
                // from resourceId/file/config.json under the custom-sticker folder (stickerTempPath,
                // where StickerUtils.createStyleInfo makes them). Anything else, or a
                // missing config, returns false before any field is changed.
                if (!TextUtils.isEmpty(stickerInfo.getCategory()) && stickerInfo.getCategory().startsWith("custom_")) {
                    File downloadFolder = new File(PathUtils.stickerTempPath, stickerInfo.getResourceId() + "/file");
                    File config = new File(downloadFolder, "config.json");
                    LogUtil.i(TAG, "setData: " + config.getAbsolutePath());
                    if (!config.exists()) {
                        return false;
                    }
                    styleInfo = new StyleInfo(true, false);
                    styleInfo.mlocalpath = config.getParent();
                    styleInfo.isdownloaded = true;
                    styleInfo.icon = stickerInfo.getIcon();
                    styleInfo.resourceId = stickerInfo.getResourceId();
                    styleInfo.caption = stickerInfo.getIcon();
                    styleInfo.category = "custom_";

                    CommonStyleUtils.readConfig(config, styleInfo);
                } else {
                    return false;
                }
            }
            mId = stickerInfo.getId();
            imageFolderPath = styleInfo.mlocalpath;
            nFileType = styleInfo.fileType;
            caption = styleInfo.code;
            // nDataFile names the single frame's picture; moveFile copies this file for file types
            // 0 and 2 to 5.
            if (styleInfo.frameArray.size() == 1) {
                nDataFile = styleInfo.frameArray.get(0).pic;
            } else {
                nDataFile = null;
            }
            icon = stickerInfo.getIcon();
            FlipType flipType = stickerInfo.getFlipType();
            if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                isVerticalMirror = true;
                isHorizontalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                isVerticalMirror = true;
            } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                isHorizontalMirror = true;
            }

            // StickerInfo times are in milliseconds, while the template stores seconds.
            timelineFrom = Utils.intMillisToSeconds(stickerInfo.getStart());
            timelineTo = Utils.intMillisToSeconds(stickerInfo.getEnd());

            // A group animation replaces in and out, so only it is stored. Otherwise in and out
            // are stored in that order, each as its custom paint when it has one. The outer
            // animation's type is copied onto that paint so getData can sort it back into the
            // right slot.
            animCustomList = new ArrayList<>();
            AnimInfo animInfo = stickerInfo.getGroupAnimInfo();
            if (animInfo == null) {
                AnimInfo animInfo1 = stickerInfo.getInAnimInfo();
                if (animInfo1 != null) {
                    AnimInfo animInfo2 = animInfo1.getCustomPaint();
                    AnimCustom animCustom = new AnimCustom();
                    if (animInfo2 != null) {
                        animInfo2.setAnimType(animInfo1.getAnimType());
                        animCustom.setData(animInfo2);
                    } else {
                        animCustom.setData(animInfo1);
                    }
                    animCustomList.add(animCustom);
                }

                animInfo1 = stickerInfo.getOutAnimInfo();
                if (animInfo1 != null) {
                    AnimInfo animInfo2 = animInfo1.getCustomPaint();
                    AnimCustom animCustom = new AnimCustom();
                    if (animInfo2 != null) {
                        animInfo2.setAnimType(animInfo1.getAnimType());
                        animCustom.setData(animInfo2);
                    } else {
                        animCustom.setData(animInfo1);
                    }
                    animCustomList.add(animCustom);
                }
            } else {
                AnimCustom animCustom = new AnimCustom();
                animCustom.setData(animInfo);
                animCustomList.add(animCustom);
            }
            // Key frames come from the first caption object whose animation list is not empty; the
            // remaining objects are ignored.
            List<CaptionLiteObject> captionLiteObjects = stickerInfo.getList();
            for (CaptionLiteObject item : captionLiteObjects) {
                List<AnimationObject> objects = item.getAnimationList();
                if (objects != null && !objects.isEmpty()) {
                    animateKeyList = new ArrayList<>();
                    for (AnimationObject animationObject : objects) {
                        AnimKeyframe keyframe = new AnimKeyframe();
                        keyframe.setData(animationObject);
                        keyframe.setMedia(false);
                        animateKeyList.add(keyframe);
                    }
                    break;
                }
            }
            scale = stickerInfo.getDisf();
            RectF rectF = stickerInfo.getRectOriginal();
            if (rectF != null) {
                sizeInfo = new SizeInfo();
                centerF = new SizeInfo();
                // The rectangle is divided by the parent size to get fractions, unless the parent
                // size is unknown or the rectangle is under 10 in width or height; then its values
                // are kept as they are. For a 1000 by 500 parent, a rectangle from (100, 50) to
                // (300, 250) gives size 0.2 by 0.4 and centre (0.2, 0.3).
                if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0 || rectF.width() < 10 || rectF.height() < 10) {
                    sizeInfo.setSize(rectF.width(), rectF.height());
                    centerF.setPintF(new PointF(rectF.centerX(), rectF.centerY()));
                } else {
                    sizeInfo.setSize(rectF.width() / stickerInfo.getParentWidth(), rectF.height() / stickerInfo.getParentHeight());
                    centerF.setPintF(new PointF(rectF.centerX() / stickerInfo.getParentWidth(), rectF.centerY() / stickerInfo.getParentHeight()));
                }
            }
            // The rotation is truncated to int, wrapped into 0 to 359, shifted into -179 to 180,
            // then negated. So 270 becomes -90 and is stored as 90, and -30 becomes 330, then -30,
            // and is stored as 30.
            angle = ((int) stickerInfo.getRotateAngle() % 360 + 360) % 360;
            if (angle > 180) {
                angle -= 360;
            }
            angle = -angle;
            networkCategoryId = stickerInfo.getCategory();
            networkResourceId = stickerInfo.getResourceId();
            level = stickerInfo.getLevel();
            volume = stickerInfo.getVolume();
            mPoints = stickerInfo.getPoints();
            mAlpha = stickerInfo.getAlpha();
            stickerType = stickerInfo.getStickerType();
            faceBitmapPath = stickerInfo.getFaceBitmapPath();
            return true;
        }
        return false;
    }
}
