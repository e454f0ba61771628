/*
 * Holds one watermark image of a template and converts it between JSON, a CollageInfo for display
 * and a ReplaceMedia entry for the replace list. The crop rectangle is stored as fractions of the
 * image size. getData scales it by the media's pixel size, and setReplace divides it back. getData
 * caches its CollageInfo and getReplace builds on that cache, so both reflect the fields as they
 * were at the first call. moveFile copies the image under a backup folder and rewrites waterPath,
 * and it needs setContext to have been called first.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.helper.UriUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水印
 */
public class TemplateWatermark {
    private static final String KEY_PATH = "path";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_GROUP = "groupId";
    public String waterPath;
    /**
     * Crop rectangle as fractions of the image width and height, from 0 to 1.
     */
    public final SizeInfo cropRect = new SizeInfo();
    /**
     * Display rectangle, handed to the media object without scaling.
     */
    public final SizeInfo showRectF = new SizeInfo();
    public float alpha;
    public int angle;//0-360
    /**
     * Locking makes getReplace attach the media object to the ReplaceMedia; LockingImage does not.
     */
    public LockingType replaceType = LockingType.Locking;
    public int groupId;


    public CollageInfo getData(String root) {
        if (mCollageInfo == null) {
            String path = TemplateUtils.getPath(root, waterPath);
            MediaObject mediaObject;
            // An invalid media path yields null, and because nothing is cached the next call tries
            // again.
            try {
                mediaObject = new MediaObject(path);
            } catch (InvalidArgumentException e) {
                return mCollageInfo;
            }
            RectF centerRect = cropRect.getShowRectF();
            // Fractions become pixels: a crop left of 0.25 on an 800-pixel-wide image gives 200.
            mediaObject.setClipRectF(new RectF(centerRect.left * mediaObject.getWidth(), centerRect.top * mediaObject.getHeight(),
                    centerRect.right * mediaObject.getWidth(), centerRect.bottom * mediaObject.getHeight()));
            mediaObject.setShowRectF(showRectF.getShowRectF());
            mediaObject.setAlpha(alpha);
            mediaObject.setShowAngle(angle);
            mCollageInfo = new CollageInfo(mediaObject, null);
        }
        return mCollageInfo;
    }

    private CollageInfo mCollageInfo;

    private ReplaceMedia mReplaceMedia;

    public ReplaceMedia getReplace(int row, String root) {
        if (mReplaceMedia == null) {
            if (mCollageInfo == null) {
                mCollageInfo = this.getData(root);
            }
            // Without media there is no ReplaceMedia either, and null is returned.
            if (mCollageInfo == null) {
                return mReplaceMedia;
            }
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            mReplaceMedia.setLockingType(replaceType);
            mReplaceMedia.setPosition(row);
            mReplaceMedia.setCover(mCollageInfo.getMediaObject().getMediaPath());
            mReplaceMedia.setGroup(groupId);
            // Only a locked watermark hands its media object to the ReplaceMedia; otherwise only
            // the cover path identifies it.
            if (replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(mCollageInfo.getMediaObject());
            }
        }
        return mReplaceMedia;
    }

    public boolean moveFile(String frontPath, String backPath, final String backRelative) {
        // Needs a backup folder, a source path and a context for resolving URIs, and reports
        // failure when any is missing.
        if (TextUtils.isEmpty(backPath) || TextUtils.isEmpty(waterPath) || mContext == null)
            return false;
        if (mSuccess) return true;
        mSuccess = true;
        File file;
        // A URI is turned into a file path when UriUtils can resolve one; otherwise the string is
        // used as a plain path.
        if (UriUtils.isUri(waterPath)) {
            Uri uri = Uri.parse(waterPath);
            String realPath = UriUtils.getLegacyPath(mContext, uri);
            if (realPath != null) {
                file = new File(realPath);
            } else {
                file = new File(waterPath);
            }
        } else
            file = new File(waterPath);

        String name = file.getName();
        // A file name without a dot gets no extension.
        int dot = name.lastIndexOf(".");
        String index = dot >= 0 ? name.substring(dot) : "";
        // The copy is named by the file name's hashCode plus its extension, so logo.png becomes
        // that hash followed by .png under backPath.
        String md5 = name.hashCode() + index;
        FileUtils.syncCopyFile(file, new File(backPath, md5), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int oldProgress, int newProgress) {
                return false;
            }
        });
        if (!mSuccess) return false;
        // waterPath now points at the copy, relative to backRelative.
        waterPath = backRelative + "/" + md5;
        return true;
    }

    private boolean mSuccess;

    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;
        waterPath = object.optString(KEY_PATH);
        cropRect.readJson(object.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(object.optJSONObject(KEY_SHOE_RECT_F));
        // A missing alpha reads as opaque, not NaN, which toJson could not write.
        alpha = (float) object.optDouble(KEY_ALPHA, 1);
        angle = object.optInt(KEY_ROTATE);
        groupId = object.optInt(KEY_GROUP);
        return true;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        // An empty path writes an empty object rather than a watermark without an image.
        if (TextUtils.isEmpty(waterPath))
            return object;
        try {
            object.put(KEY_PATH, waterPath);
            object.put(KEY_CROP_RECT_F, cropRect.toJson());
            object.put(KEY_SHOE_RECT_F, showRectF.toJson());
            object.put(KEY_ALPHA, alpha);
            object.put(KEY_ROTATE, angle);
            object.put(KEY_GROUP, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setReplace(ReplaceMedia replaceMedia) {
        // Only water-type replacements apply; any other leaves this watermark unchanged.
        if (replaceMedia == null || replaceMedia.getMediaType() != ReplaceType.TypeWater) return;
        MediaObject mediaObject = replaceMedia.getMediaObject();
        if (mediaObject != null) {
            waterPath = mediaObject.getMediaPath();
            RectF rectF = mediaObject.getClipRectF();
            // The pixel clip is divided back into fractions, the inverse of getData; a missing or
            // empty clip means the whole image, 0,0,1,1.
            if (rectF != null && !rectF.isEmpty()) {
                float left = rectF.left / mediaObject.getWidth();
                float top = rectF.top / mediaObject.getHeight();
                float right = rectF.right / mediaObject.getWidth();
                float bottom = rectF.bottom / mediaObject.getHeight();
                cropRect.setShowRectF(new RectF(left, top, right, bottom));
            } else {
                cropRect.setShowRectF(new RectF(0, 0, 1, 1));
            }

            RectF center = mediaObject.getShowRectF();
            if (center != null && !center.isEmpty()) {
                this.showRectF.setShowRectF(center);
            } else {
                this.showRectF.setShowRectF(new RectF(0, 0, 1, 1));
            }
            // The angle is folded into 0 to 359, so -90 gives 270 and 450 gives 90.
            angle = ((mediaObject.getShowAngle() % 360) + 360) % 360;
            alpha = mediaObject.getAlpha();
        }
        // Group and locking type are taken even when the replacement carries no media object.
        this.groupId = replaceMedia.getGroup();
        if (replaceMedia.isLocking()) {
            this.replaceType = LockingType.Locking;
        } else
            this.replaceType = LockingType.LockingImage;
    }
}
