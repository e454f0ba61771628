/*
 * Holds a template's cover: the cover image path plus the cover subtitles, each a TemplateWordExt.
 * readJson loads the path and the subtitle list. moveFile copies the image into subPath as
 * cover.jpg and each subtitle into a "Subtitle" folder under rootPath, then rewrites coverPath as
 * a relative path. getData builds and caches a MediaCoverInfo. toJson() returns null, and
 * toJson(JSONObject) writes only coverPath, so neither writes the subtitles.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封面数据
 */
public class TemplateCover implements BaseInfo<MediaCoverInfo> {

    private static final String KEY_COVER_PATH = "coverPath";
    private static final String KEY_WORD = "coverSubtitleEx";

    private MediaCoverInfo mMediaCoverInfo;
    public String coverPath;//封面图片

    /**
     * True after a full move succeeds, so later moveFile calls return success without copying. Any
     * copy failure clears it.
     */
    private boolean mSuccess;
    public final ArrayList<TemplateWordExt> wordExtList = new ArrayList<>();//封面字幕
    /**
     * Passed to every TemplateWordExt that readJson creates, so it has to be set before readJson
     * to take effect.
     */
    public Point mPreviewSize = new Point(1080, 1080);//这个宽高值 是 比例

    @Override
    public ResultInfo moveFile(String rootPath, String subPath, String relativePath) {
        if (TextUtils.isEmpty(subPath) || TextUtils.isEmpty(coverPath)){
            return new ResultInfo(subPath + "or" + coverPath + "is null");
        }
        if (mSuccess) {//已复制过
            return new ResultInfo();
        }

        // Set before the copy so that onError can clear it, and the check after the copy sees the
        // result.
        mSuccess = true;

        //cover复制
        FileUtils.syncCopyFile(new File(coverPath), new File(subPath, "cover.jpg"), new FileUtils.IExport2() {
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
            return new ResultInfo(coverPath + "move error");
        }

        // The cover is copied before the subtitles. If a subtitle fails, the copied cover stays in
        // place, mSuccess is cleared so the next call copies again, and coverPath is not
        // rewritten.
        if (wordExtList.size() > 0) {
            String subSub = TemplateUtils.mkDir(rootPath, "Subtitle");
            for (int i = 0; i < wordExtList.size(); i++) {
                ResultInfo resultInfo = wordExtList.get(i).moveFile(rootPath, subSub, "Subtitle");
                if (resultInfo.isFail()) {
                    mSuccess = false;
                    return resultInfo;
                }
            }
        }

        // For example, relativePath "Cover" gives "Cover/cover.jpg", matching the file name used
        // in the copy above.
        coverPath = relativePath + "/cover.jpg";
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        coverPath = jsonObject.optString(KEY_COVER_PATH);
        // The list is cleared first, so a repeated readJson replaces the subtitles instead of
        // adding to them. Entries whose readJson returns false are dropped.
        wordExtList.clear();
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_WORD);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                TemplateWordExt templateBaseWordExt = new TemplateWordExt(mPreviewSize.x, mPreviewSize.y);
                if (templateBaseWordExt.readJson(object)) {//成功
                    wordExtList.add(templateBaseWordExt);
                }
            }
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public MediaCoverInfo getData(String imagePath) {
        // Cached after the first build, so imagePath matters only on that first call. If the cover
        // file does not exist, nothing is cached and null is returned, so a later call tries
        // again.
        if (mMediaCoverInfo == null) {
            if (!TextUtils.isEmpty(coverPath)) {
                String _path = coverPath;
                // With an empty imagePath, coverPath is used as it is.
                if (!TextUtils.isEmpty(imagePath)) {
                    _path = PathUtils.resolvePath(imagePath, coverPath);
                }
                if (PathUtils.fileExists(_path)) {
                    mMediaCoverInfo = new MediaCoverInfo();
                    CaptionLiteObject _cover = new CaptionLiteObject(null, _path);
                    _cover.setShowRectF(new RectF(0, 0, 1, 1));
                    // The cover fills the whole frame (rect 0..1) from time 0 to
                    // EditValueUtils.scaleStep.
                    _cover.setTimelineRange(0, EditValueUtils.scaleStep);
                    mMediaCoverInfo.setCover(_cover);
                    mMediaCoverInfo.setCoverVideo(false);
                    mMediaCoverInfo.setChange(true);
                    mMediaCoverInfo.setPhotoPath(_path);
                }
            } else {//默认为第一帧封面
                mMediaCoverInfo = new MediaCoverInfo();
                // The cover is marked as coming from the video rather than a photo, and as
                // unchanged.
                mMediaCoverInfo.setCoverVideo(true);
                mMediaCoverInfo.setChange(false);
            }

            if (mMediaCoverInfo != null) {
                ArrayList<WordInfoExt> wordInfoExtList = new ArrayList<>();
                for (TemplateWordExt templateWordExt : wordExtList) {
                    WordBaseExt infoExt = templateWordExt.getData(imagePath);
                    // Subtitles whose getData returns null are skipped.
                    if (infoExt != null) {
                        wordInfoExtList.add((WordInfoExt) infoExt);
                    }
                }
                mMediaCoverInfo.setWordInfoExtList(wordInfoExtList);
            }
        }
        return mMediaCoverInfo;
    }


    @Override
    public boolean setData(MediaCoverInfo mediaCoverInfo) {
        if (mediaCoverInfo != null) {
            // Copies only the path. The subtitles and any cached MediaCoverInfo stay as they were,
            // so getData keeps returning an object built earlier.
            coverPath = mediaCoverInfo.getCoverPath();
            return true;
        }
        return false;
    }

    /**
     * 封面路径 写入传入的json
     */
    public JSONObject toJson(JSONObject jsonObject) {
        // An empty coverPath writes nothing. The caller's object is returned either way.
        if (!TextUtils.isEmpty(coverPath)) {
            try {
                jsonObject.put(KEY_COVER_PATH, coverPath);
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
