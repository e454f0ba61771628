/*
 * Converts a mask between three forms: a JSON entry of a template, a MaskObject used by the
 * editor, and files inside a template folder. readJson or setData fill the fields, toJson writes
 * them back, and getData builds and caches a MaskObject from them. moveFile copies the mask's
 * folder or media file into a target directory and rewrites the stored path to a relative one. A
 * mask comes from a registered mask folder (folderPath) or from a single media file (mediaPath),
 * and moveFile, getData and setData each branch on which of the two applies. The nested Animate
 * holds one keyframe in the same JSON layout and converts to and from MaskObject.KeyFrame with the
 * same center conversion.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.text.TextUtils;

import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MaskObject;
import com.dalrivio.helper.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蒙版
 */
public class TemplateMask implements BaseInfo<MaskObject> {
    private static final String TAG = "TemplateMask";

    /**
     * Current key for the media path; readJson falls back to the key below only when this one
     * yields an empty string, and toJson writes only this key.
     */
    private static final String KEY_MASK_PATH = "maskImagePath";
    @Deprecated
    private static final String KEY_MASK_PATH_2 = "mediaPath";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_SIZE = "sizeF";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_CORNER_RADIUS = "cornerRadius";
    private static final String KEY_FEATHER = "featherStep";
    private static final String KEY_DEGREES = "degrees";
    private static final String KEY_INVERT = "invert";
    private static final String KEY_ANIM = "animates";
    private static final String KEY_EDGE_SIZE = "edgeSize";
    private static final String KEY_EDGE_COLOR = "edgeColor";
    private static final String KEY_TOP_RIGHT = "topRight";
    private static final String KEY_TOP_LEFT = "topLeft";
    private static final String KEY_BOTTOM_RIGHT = "bottomRight";
    private static final String KEY_BOTTOM_LEFT = "bottomLeft";
    private static final String KEY_REPEAT = "repeat";

    /**
     * Only setData assigns it. "none" with no media path marks an empty mask: moveFile skips it,
     * toJson returns null and setData returns false; moveFile also uses it as the name of the
     * copied folder.
     */
    private String name;
    private String folderPath;// 文件
    private SizeInfo size;// size
    private float distance;// 距离大小
    private float cornerRadius; // 圆角
    private float feather;// 羽化
    private float degrees; // 角度
    private boolean invert; // 取反
    private SizeInfo centerF; // 中心点
    private ArrayList<Animate> animateList; // 动画
    private float edgeSize; // 边框大小
    private TemplateColor edgeColor; // 边框颜色
    private SizeInfo topLeft;// 左上坐标
    private SizeInfo topRight;// 右上坐标
    private SizeInfo bottomRight;// 右下坐标
    private SizeInfo bottomLeft;// 左下坐标
    private String mediaPath;// 图片或者视频的路径
    private boolean repeat; //是否重复播放
    /**
     * Built by getData and returned unchanged on every later call, even with a different basePath;
     * it is reset to null only when the media file is missing.
     */
    private MaskObject mMaskObject;

    /**
     * Set once moveFile has copied the files, so later calls return success without copying again;
     * the copy callbacks clear it on error, which leaves a failed move open to a retry.
     */
    private boolean mSuccess;

    /**
     * Copies the mask's files into targetDir and rewrites the stored path under relativeDir, so
     * the template refers to the copy.
     */
    @Override
    public ResultInfo moveFile(String originDir, String targetDir, String relativeDir) {
        // && binds tighter than ||, so this fails when targetDir is empty, or when folderPath and
        // mediaPath are both empty.
        if (TextUtils.isEmpty(targetDir) || TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath)) {
            return new ResultInfo(targetDir + " or " + folderPath + " is null");
        }

        if (mSuccess || ("none".equals(name) && TextUtils.isEmpty(mediaPath))) {
            return new ResultInfo();
        }
        // Set before the copy so the onError callbacks have a flag to clear; the check after the
        // copy reads it.
        mSuccess = true;
        if (TextUtils.isEmpty(mediaPath)) {
            // A mask folder may keep its assets in a "file" subfolder; that subfolder is copied
            // when it exists, otherwise the whole folder is.
            File folder = new File(folderPath, "file");
            if (!FileUtils.isExist(folder)) {
                folder = new File(folderPath);
            }

            FileUtils.syncCopyFolder(folder, new File(targetDir, name), new FileUtils.IExport2() {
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
            // e.g. relativeDir "mask" and name "circle" give "mask/circle".
            folderPath = relativeDir + "/" + name;
        } else {
            // mediaPath may be a URI, so it is resolved to a file path before copying.
            File target = new File(UriUtils.getPath(Utils.getAppContext(), mediaPath));
            // The hash of the full source path is prefixed so files with the same name but
            // different source paths usually get different names, e.g. hash -12345 and "a.png"
            // give "-12345a.png". This local shadows the name field.
            String name = mediaPath.hashCode() + target.getName();
            FileUtils.syncCopyFile(target, new File(targetDir, name), new FileUtils.IExport2() {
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
                return new ResultInfo(mediaPath + "move error");
            }
            // Clearing folderPath leaves only the relative media path to describe the mask from
            // now on.
            folderPath = null;
            mediaPath = relativeDir + "/" + name;
        }
        return new ResultInfo();
    }

    /**
     * Fills the fields from one template JSON entry. name is not read, so the "none" checks in the
     * other methods do not apply to a mask loaded this way. Missing numbers come back from
     * optDouble as NaN and missing flags as false.
     */
    @Override
    public boolean readJson(JSONObject jsObj) {
        if (jsObj == null) {
            return false;
        }
        folderPath = jsObj.optString(KEY_FOLDER_PATH);
        size = new SizeInfo();
        // size and centerF drop to null when their object is missing or unreadable, so toJson
        // omits them and getData skips sizing and centering.
        if (!size.readJson(jsObj.optJSONObject(KEY_SIZE))) {
            size = null;
        }
        distance = (float) jsObj.optDouble(KEY_DISTANCE);
        cornerRadius = (float) jsObj.optDouble(KEY_CORNER_RADIUS);
        feather = (float) jsObj.optDouble(KEY_FEATHER);
        degrees = (float) jsObj.optDouble(KEY_DEGREES);
        invert = jsObj.optBoolean(KEY_INVERT);
        centerF = new SizeInfo();
        if (!centerF.readJson(jsObj.optJSONObject(KEY_CENTER))) {
            centerF = null;
        }
        // Each array entry becomes an Animate even when it is not an object; such an entry keeps a
        // null centerF, and getData later drops it because getKeyframe returns null.
        JSONArray jsonArray = jsObj.optJSONArray(KEY_ANIM);
        if (jsonArray != null) {
            animateList = new ArrayList<>();
            Animate temp;
            for (int i = 0; i < jsonArray.length(); i++) {
                temp = new Animate();
                temp.readJson(jsonArray.optJSONObject(i));
                animateList.add(temp);
            }
        }
        edgeSize = (float) jsObj.optDouble(KEY_EDGE_SIZE);
        // edgeColor and the four corners are always created, even when their key is absent, so
        // toJson always writes them and getData always builds a corner list.
        edgeColor = new TemplateColor();
        edgeColor.readJson(jsObj.optJSONObject(KEY_EDGE_COLOR));

        topLeft = new SizeInfo();
        topLeft.readJson(jsObj.optJSONObject(KEY_TOP_LEFT));

        topRight = new SizeInfo();
        topRight.readJson(jsObj.optJSONObject(KEY_TOP_RIGHT));

        bottomRight = new SizeInfo();
        bottomRight.readJson(jsObj.optJSONObject(KEY_BOTTOM_RIGHT));
        bottomLeft = new SizeInfo();
        bottomLeft.readJson(jsObj.optJSONObject(KEY_BOTTOM_LEFT));
        mediaPath = jsObj.optString(KEY_MASK_PATH);
        // Older entries stored the path under "mediaPath".
        if (TextUtils.isEmpty(mediaPath)) {
            mediaPath = jsObj.optString(KEY_MASK_PATH_2);
        }
        repeat= jsObj.optBoolean(KEY_REPEAT);
        return true;
    }

    /**
     * Writes the fields in the layout readJson reads. It returns null for a "none" mask with no
     * media, and an empty object when there is no path at all.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if ("none".equals(name) && TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        if (TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath)) {
            return object;
        }
        try {
            object.put(KEY_FOLDER_PATH, folderPath);
            if (size != null) {
                // The hide flags are set on the field's own SizeInfo and stay set after this call:
                // size uses setHideXY, while the center and corners use setHideWH.
                size.setHideXY();
                object.put(KEY_SIZE, size.toJson());
            }
            Helper.putNumber(object, KEY_DISTANCE, distance);
            Helper.putNumber(object, KEY_FEATHER, feather);
            Helper.putNumber(object, KEY_CORNER_RADIUS, cornerRadius);
            Helper.putNumber(object, KEY_DEGREES, degrees);
            object.put(KEY_INVERT, invert);
            if (centerF != null) {
                centerF.setHideWH();
                object.put(KEY_CENTER, centerF.toJson());
            }
            if (animateList != null && !animateList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (Animate adjust : animateList) {
                    array.put(adjust.toJson());
                }
                object.put(KEY_ANIM, array);
            }
            Helper.putNumber(object, KEY_EDGE_SIZE, edgeSize);
            if (edgeColor != null) {
                object.put(KEY_EDGE_COLOR, edgeColor.toJson());
            }

            if (topLeft != null) {
                topLeft.setHideWH();
                object.put(KEY_TOP_LEFT, topLeft.toJson());
            }

            if (topRight != null) {
                topRight.setHideWH();
                object.put(KEY_TOP_RIGHT, topRight.toJson());
            }

            if (bottomRight != null) {
                bottomRight.setHideWH();
                object.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
            }
            if (bottomLeft != null) {
                bottomLeft.setHideWH();
                object.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
            }
            // The media path is written only under maskImagePath, even if it was read from the
            // older key.
            object.put(KEY_MASK_PATH, mediaPath);
            object.put(KEY_REPEAT, repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return "TemplateMask{" +
                "name='" + name + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", size=" + size +
                ", distance=" + distance +
                ", cornerRadius=" + cornerRadius +
                ", feather=" + feather +
                ", degrees=" + degrees +
                ", invert=" + invert +
                ", centerF=" + centerF +
                ", animateList=" + animateList +
                ", edgeSize=" + edgeSize +
                ", edgeColor=" + edgeColor +
                ", topLeft=" + topLeft +
                ", topRight=" + topRight +
                ", bottomRight=" + bottomRight +
                ", bottomLeft=" + bottomLeft +
                ", mediaPath='" + mediaPath + '\'' +
                ", repeat=" + repeat +
                ", mMaskObject=" + mMaskObject +
                ", mSuccess=" + mSuccess +
                '}';
    }

    /**
     * Builds the MaskObject once and caches it. A registered mask folder is tried first. When
     * TemplateUtils.registeredMask returns an id of 0 or less, the mask falls back to the media
     * file under basePath.
     */
    @Override
    public MaskObject getData(String basePath) {
        if (TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        if (mMaskObject == null) {
            mMaskObject = new MaskObject();
            String path = TemplateUtils.getPath(basePath, folderPath);
            int maskId = TemplateUtils.registeredMask(path);
            boolean blackImage = false;
            if (maskId <= 0) {
                String media = TemplateUtils.getPath(basePath, mediaPath);
                // When the media file is missing, the cache is cleared and null is returned, so a
                // later call tries again.
                if (!PathUtils.fileExists(media)) {
                    mMaskObject = null;
                    return null;
                }
                mMaskObject.setMediaPath(media);
                // A media-based mask is named "shape" and sized from size; blackImage stays false,
                // so distance is used neither here nor in its keyframes.
                mMaskObject.setName("shape");
                if (size != null) {
                    applySize(blackImage);
                }
            } else {
                // The last segment of folderPath names the mask, e.g. "masks/circle" gives
                // "circle".
                String[] res = folderPath.split("/");
                mMaskObject.setName(res[res.length - 1]);
                mMaskObject.setLocalPath(path);
                // 添加到 列表中
                MaskManager.getInstance().add(mMaskObject.getName(), maskId, path);

                // The mask type is read from config.json only when size is set; without size,
                // blackImage stays false for the keyframes too.
                if(size!=null){
                    // 判断当前模板是否是 maskM，是则按 distance 设置大小
                    String jsonConfig = FileUtils.readTxtFile(new File(path, "config.json"));
                    if (!TextUtils.isEmpty(jsonConfig)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(jsonConfig);
                            String specName= jsonObject.optString("name", "");
                            // A folder whose config names it "maskM" is sized as a
                            // distance-by-distance square, and its keyframes use distance too.
                            blackImage= "maskM".equals(specName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    applySize(blackImage);
                }
            }
            mMaskObject.setRepeat(repeat);
            mMaskObject.setMaskId(maskId);
            mMaskObject.setAngle(degrees);
            mMaskObject.setInvert(invert);
            mMaskObject.setFeather(feather);
            mMaskObject.setCornerRadius(cornerRadius);
            mMaskObject.setEdgeSize(edgeSize);
            if (edgeColor != null) {
                mMaskObject.setEdgeColor(edgeColor.getData(basePath));
            }

            // Only topLeft is checked; readJson and setData create all four corners together, so
            // the other three are set whenever it is. The order is top-left, top-right,
            // bottom-right, bottom-left, matching setData.
            if (topLeft != null) {
                ArrayList<PointF> pointFS = new ArrayList<>();
                pointFS.add(topLeft.getPintF());
                pointFS.add(topRight.getPintF());
                pointFS.add(bottomRight.getPintF());
                pointFS.add(bottomLeft.getPintF());
                mMaskObject.setPointFList(pointFS);
            }
            // Keyframe times must rise strictly: a frame whose atTime is not above the last kept
            // one is dropped, and starting at -1 keeps a frame at 0. For example, times 0, 1, 1,
            // 0.5, 2 keep 0, 1 and 2. Null frames are skipped and do not move lastTime.
            float lastTime = -1;

            if (centerF != null) {
                mMaskObject.setCenter(center2android(centerF));
            }

            if (animateList != null && !animateList.isEmpty()) {
                List<MaskObject.KeyFrame> frameList = new ArrayList<>();
                for (Animate temp : animateList) {
                    MaskObject.KeyFrame keyFrame = temp.getKeyframe(blackImage);
                    if (keyFrame != null) {
                        if (keyFrame.getAtTime() <= lastTime) {
                            continue;
                        }
                        lastTime = keyFrame.getAtTime();
                        frameList.add(keyFrame);
                    }
                }
                mMaskObject.setFrameList(frameList);
            }
        }
        return mMaskObject;
    }

    /**
     * Needs mMaskObject set. blackImage gives a square with sides of distance; otherwise width and
     * height are clamped at zero, e.g. -3 by 5 becomes 0 by 5, and size must then be non-null.
     */
    private void applySize(boolean blackImage) {
        if (blackImage) {
            mMaskObject.setSize(distance, distance);
        } else {
            mMaskObject.setSize(Math.max(size.width, 0), Math.max(size.height, 0));
        }
    }


    /**
     * Android -1到1，中心点 ，iOS 0到1，中心点0.5
     *
     * @param pf
     */
    public static PointF center2Ios(PointF pf) {
        // Maps each axis with (v + 1) / 2, e.g. -1 to 0, 0 to 0.5, 1 to 1; null gives the middle
        // (0.5, 0.5).
        if (pf == null) return new PointF(0.5f, 0.5f);
        return new PointF((pf.x + 1) / 2, (pf.y + 1) / 2);
    }

    /**
     * Android -1到1，中心点 ，iOS 0到1，中心点0.5
     *
     * @param info
     */
    public static PointF center2android(SizeInfo info) {
        // Inverse of center2Ios, v * 2 - 1, e.g. 0.5 to 0 and 1 to 1; null gives (0, 0), the
        // Android center.
        if (info == null) return new PointF(0, 0);
        return new PointF(info.x * 2 - 1, info.y * 2 - 1);
    }

    /**
     * Fills the fields from an editor MaskObject so toJson can save it. It returns false for a
     * null object or the "none" mask; in the "none" case name is already set and the other fields
     * keep their old values.
     */
    @Override
    public boolean setData(MaskObject data) {
        if (data == null) {
            return false;
        }
        name = data.getName();
        if ("none".equals(name)) {
            return false;
        }
        // A mask with a media path is saved by that path. Otherwise a registered mask id means a
        // folder, looked up by name first and, when that folder is missing, by the path
        // MaskManager holds for the id.
        folderPath = null;
        mediaPath = data.getMediaPath();
        if (TextUtils.isEmpty(mediaPath) && data.getMaskId() > 0) {
            if (!TextUtils.isEmpty(name)) {
                folderPath = PathUtils.getMaskPath(name);
            }
            if (TextUtils.isEmpty(folderPath) || !FileUtils.isExist(folderPath)) {
                folderPath = MaskManager.getInstance().getLocalPath(data.getMaskId());
            }
        }
        size = new SizeInfo();
        BaseVirtual.SizeF mSizeF = data.getSize();
        size.setSize(mSizeF.getWidth(), mSizeF.getHeight());
        // distance is the longer side, e.g. 120 by 80 gives 120, which getData uses for both sides
        // of a "maskM" mask.
        distance = Math.max(mSizeF.getWidth(), mSizeF.getHeight());

        feather = data.getFeather();
        degrees = data.getAngle();
        cornerRadius = data.getCornerRadius();
        invert = data.isInvert();
        centerF = new SizeInfo();
        // MaskObject centers run from -1 to 1 and are stored from 0 to 1.
        centerF.setPintF(center2Ios(data.getCenter()));
        List<MaskObject.KeyFrame> animList = data.getFrameList();
        // The list is replaced only when frames exist; otherwise a list from an earlier call
        // remains.
        if (animList != null && !animList.isEmpty()) {
            Animate temp;
            animateList = new ArrayList<>();
            for (MaskObject.KeyFrame at : animList) {
                temp = new TemplateMask.Animate();
                temp.setKeyFrame(at);
                animateList.add(temp);
            }
        }

        edgeSize = data.getEdgeSize();
        edgeColor = new TemplateColor();
        edgeColor.setData(data.getEdgeColor());

        List<PointF> pointFS = data.getPointFList();
        // Corners are stored only when there are at least four points. Extra points are ignored,
        // and fewer leave earlier corners in place.
        if (pointFS.size() > 3) {
            topLeft = new SizeInfo();
            topLeft.setPintF(pointFS.get(0));

            topRight = new SizeInfo();
            topRight.setPintF(pointFS.get(1));

            bottomRight = new SizeInfo();
            bottomRight.setPintF(pointFS.get(2));

            bottomLeft = new SizeInfo();
            bottomLeft.setPintF(pointFS.get(3));

        }
        repeat= data.isRepeat();
        return true;
    }

    /**
     * One keyframe of a mask animation, in the same JSON layout as the mask. Only TemplateMask
     * creates it, since the constructor is private, and converts it with getKeyframe and
     * setKeyFrame.
     */
    public static class Animate {

        private static final String KEY_SIZE = "sizeF";
        private static final String KEY_CENTER = "centerF";
        private static final String KEY_DISTANCE = "distance";
        private static final String KEY_CORNER_RADIUS = "cornerRadius";
        private static final String KEY_FEATHER_STEP = "featherStep";
        private static final String KEY_DEGREES = "degrees";
        private static final String KEY_INVERT = "invert";
        private static final String KEY_AT_TIME = "atTime";
        private static final String KEY_EDGE_SIZE = "edgeSize";
        private static final String KEY_EDGE_COLOR = "edgeColor";
        private static final String KEY_TOP_RIGHT = "topRight";
        private static final String KEY_TOP_LEFT = "topLeft";
        private static final String KEY_BOTTOM_RIGHT = "bottomRight";
        private static final String KEY_BOTTOM_LEFT = "bottomLeft";

        public SizeInfo size; // center中心的宽高
        public float distance;// 距离大小
        public float cornerRadius; // 圆角
        public float featherStep; // 羽化
        public float degrees;    // 角度
        public boolean invert; // 取反
        public float atTime; // 此时间  响应的参数
        public SizeInfo centerF; // 中心点
        private float edgeSize; // 边框大小
        private TemplateColor edgeColor; // 边框颜色
        public SizeInfo topLeft;// 左上坐标
        public SizeInfo topRight;// 右上坐标
        public SizeInfo bottomRight;// 右下坐标
        public SizeInfo bottomLeft;// 左下坐标

        private Animate() {
        }

        /**
         * Returns null when centerF is unset, which happens only for an Animate read from a null
         * JSON entry. With blackImage both sides are distance; otherwise size is clamped at zero,
         * the same rule as applySize. The edge color is resolved with a null base path.
         */
        public MaskObject.KeyFrame getKeyframe(boolean blackImage) {
            if (centerF != null) {
                MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame(atTime);
                keyFrame.setAngle(degrees).setCenter(center2android(centerF)).setCornerRadius(cornerRadius)
                        .setSize(blackImage ? distance : Math.max(size.width, 0), blackImage ? distance : Math.max(size.height, 0))
                        .setFeather(featherStep).setInvert(invert);
                keyFrame.setEdgeSize(edgeSize);
                if (edgeColor != null) {
                    keyFrame.setEdgeColor(edgeColor.getData(null));
                }

                // As in getData, only topLeft is checked, because readJson and setKeyFrame set all
                // four corners together.
                if (topLeft != null) {
                    ArrayList<PointF> pointFS = new ArrayList<>();
                    pointFS.add(topLeft.getPintF());
                    pointFS.add(topRight.getPintF());
                    pointFS.add(bottomRight.getPintF());
                    pointFS.add(bottomLeft.getPintF());
                    keyFrame.setPointFList(pointFS);
                }
                return keyFrame;
            }

            return null;
        }

        /**
         * Unlike the mask, size and centerF are kept even when their JSON is missing, so any
         * non-null entry later yields a keyframe.
         */
        public boolean readJson(JSONObject jsObj) {
            if (jsObj == null) {
                return false;
            }
            size = new SizeInfo();
            size.readJson(jsObj.optJSONObject(KEY_SIZE));
            distance = (float) jsObj.optDouble(KEY_DISTANCE);
            cornerRadius = (float) jsObj.optDouble(KEY_CORNER_RADIUS);
            featherStep = (float) jsObj.optDouble(KEY_FEATHER_STEP);
            degrees = (float) jsObj.optDouble(KEY_DEGREES);
            invert = jsObj.optBoolean(KEY_INVERT);
            atTime = (float) jsObj.optDouble(KEY_AT_TIME);
            centerF = new SizeInfo();
            centerF.readJson(jsObj.optJSONObject(KEY_CENTER));

            edgeSize = (float) jsObj.optDouble(KEY_EDGE_SIZE);
            edgeColor = new TemplateColor();
            edgeColor.readJson(jsObj.optJSONObject(KEY_EDGE_COLOR));

            topLeft = new SizeInfo();
            topLeft.readJson(jsObj.optJSONObject(KEY_TOP_LEFT));

            topRight = new SizeInfo();
            topRight.readJson(jsObj.optJSONObject(KEY_TOP_RIGHT));

            bottomRight = new SizeInfo();
            bottomRight.readJson(jsObj.optJSONObject(KEY_BOTTOM_RIGHT));

            bottomLeft = new SizeInfo();
            bottomLeft.readJson(jsObj.optJSONObject(KEY_BOTTOM_LEFT));
            return true;
        }

        /**
         * Mirrors setData for one frame: the center is converted to 0 to 1, distance becomes the
         * longer side, and corners are stored only when four or more points exist.
         */
        public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
            if (keyFrame == null) {
                return;
            }
            degrees = keyFrame.getAngle();
            atTime = keyFrame.getAtTime();
            featherStep = keyFrame.getFeather();
            cornerRadius = keyFrame.getCornerRadius();
            invert = keyFrame.isInvert();
            centerF = new SizeInfo();
            centerF.setPintF(center2Ios(keyFrame.getCenter()));
            this.size = new SizeInfo();
            this.size.setSize(keyFrame.getSize().getWidth(), keyFrame.getSize().getHeight());
            distance = Math.max(size.width, size.height);

            edgeSize = keyFrame.getEdgeSize();
            edgeColor = new TemplateColor();
            edgeColor.setData(keyFrame.getEdgeColor());

            List<PointF> pointFS = keyFrame.getPointFList();
            if (pointFS.size() > 3) {
                topLeft = new SizeInfo();
                topLeft.setPintF(pointFS.get(0));

                topRight = new SizeInfo();
                topRight.setPintF(pointFS.get(1));

                bottomRight = new SizeInfo();
                bottomRight.setPintF(pointFS.get(2));

                bottomLeft = new SizeInfo();
                bottomLeft.setPintF(pointFS.get(3));
            }
        }

        /**
         * Writes the layout readJson reads; as in the mask, the hide flags stay set on the field's
         * own SizeInfo objects.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                if (size != null) {
                    size.setHideXY();
                    object.put(KEY_SIZE, size.toJson());
                }
                Helper.putNumber(object, KEY_DISTANCE, distance);
                Helper.putNumber(object, KEY_CORNER_RADIUS, cornerRadius);
                Helper.putNumber(object, KEY_DEGREES, degrees);
                Helper.putNumber(object, KEY_FEATHER_STEP, featherStep);
                object.put(KEY_INVERT, invert);
                Helper.putNumber(object, KEY_AT_TIME, atTime);
                if (centerF != null) {
                    centerF.setHideWH();
                    object.put(KEY_CENTER, centerF.toJson());
                }
                Helper.putNumber(object, KEY_EDGE_SIZE, edgeSize);
                if (edgeColor != null) {
                    object.put(KEY_EDGE_COLOR, edgeColor.toJson());
                }
                if (topLeft != null) {
                    topLeft.setHideWH();
                    object.put(KEY_TOP_LEFT, topLeft.toJson());
                }

                if (topRight != null) {
                    topRight.setHideWH();
                    object.put(KEY_TOP_RIGHT, topRight.toJson());
                }

                if (bottomRight != null) {
                    bottomRight.setHideWH();
                    object.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
                }
                if (bottomLeft != null) {
                    bottomLeft.setHideWH();
                    object.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

    }
}
