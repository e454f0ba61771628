/*
 * Represents a transition between clips in a template and moves it between JSON, the editor's
 * Transition object and a backup copy of its resource. readJson and setData fill the public
 * fields. getData builds a Transition from those fields once and caches it, resolving folderPath
 * against a root path. toJson writes the fields back, but only for a non-zero builtInType.
 * moveFile copies the resource folder or file under backPath and rewrites folderPath relative to
 * backRelative, so JSON written afterwards points at the copy.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转场
 */
public class TemplateTransition implements BaseInfo<Transition> {
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_BUILT_IN = "type";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    public String folderPath;
    public int builtInType;
    public float duration;
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * Cached result of getData; it stays null when a custom transition could not be registered.
     */
    private Transition mTransition;
    /**
     * Set true before copying and reset by onError, so after a successful copy later moveFile
     * calls return at once, while a failed copy leaves it false and allows another try.
     */
    private boolean mSuccess;

    @Override
    public ResultInfo moveFile(String frontPath, String backPath, final String backRelative) {
        if (mSuccess) return new ResultInfo();
        mSuccess = true;
        // With no resource path there is nothing to copy, and the call still counts as done.
        if (TextUtils.isEmpty(folderPath)) {
            return new ResultInfo();
        }
        File file = new File(folderPath);
        if (file.isDirectory()) {
            // The target folder name is the decimal hashCode of folderPath, so the same source
            // path maps to the same folder under backPath.
            String md5 = String.valueOf(folderPath.hashCode());
            FileUtils.syncCopyFolder(file, new File(backPath, md5), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int oldProgress, int newProgress) {
                    return false;
                }
            });
            // This check relies on onError having been called during syncCopyFolder, before it
            // returns.
            if (!mSuccess) {
                return new ResultInfo(folderPath + " move error");
            }
            // For example, backRelative "res" and hash 12345 give folderPath "res/12345".
            folderPath = backRelative + "/" + md5;
        } else {
            FileUtils.syncCopyFile(file, new File(backPath, file.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int oldProgress, int newProgress) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(file.getAbsolutePath() + " move error");
            }
            // A single file keeps its own name, so fade.png ends up as "res/fade.png" when
            // backRelative is "res".
            folderPath = backRelative + "/" + file.getName();
        }
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;
        folderPath = object.optString(KEY_FOLDER_PATH);
        duration = (float) object.optDouble(KEY_DURATION);
        builtInType = object.optInt(KEY_BUILT_IN);
        networkCategoryId = object.optString(KEY_CATEGORY_ID);
        networkResourceId = object.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // Built-in type 0 writes an empty object, so reading that output back leaves every
            // field at its default.
            if (builtInType != 0) {
                Helper.putNumber(object, KEY_DURATION, duration);
                object.put(KEY_BUILT_IN, builtInType);
                object.put(KEY_CATEGORY_ID, this.networkCategoryId);
                object.put(KEY_RESOURCE_ID, this.networkResourceId);
                if (!TextUtils.isEmpty(folderPath)) {
                    object.put(KEY_FOLDER_PATH, folderPath);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public Transition getData(String path) {
        if (mTransition == null) {
            TransitionType type = TemplateUtils.getTransitionType(builtInType);
            String realPath = TemplateUtils.getPath(path, folderPath);
            // A custom transition is registered from its resource path. A negative id picks a
            // built-in TransitionType by its absolute value (-3 gives values()[3]). A positive id
            // is used as the registered id. Zero returns without building, leaving mTransition
            // null.
            if (type == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                int transitionId = TemplateUtils.registeredTransition(realPath);
                if (transitionId < 0) {
                    if (Math.abs(transitionId) >= 0 && Math.abs(transitionId) < TransitionType.values().length) {
                        mTransition = new Transition(TransitionType.values()[Math.abs(transitionId)]);
                    } else
                        return mTransition;
                } else if (transitionId > 0) {
                    mTransition = new Transition(transitionId);
                } else
                    return mTransition;

            } else {
                // Gray transitions, and any type whose resource exists, get an image, looked up as
                // a jpg first and then a jpeg; otherwise only the type is used.
                if (type == TransitionType.TRANSITION_GRAY || !TextUtils.isEmpty(folderPath) && FileUtils.isExist(realPath)) {
                    String image = PathUtils.resolveTxtPath(realPath, "jpg");
                    if (image == null) {
                        image = PathUtils.resolveTxtPath(realPath, "jpeg");
                    }
                    mTransition = new Transition(type, image);
                } else {
                    mTransition = new Transition(type);
                }
            }
            // Every built transition gets its duration and a tag with the network ids. The tag's
            // path is the gray alpha path when one is set, otherwise the resolved resource path.
            mTransition.setDuration(duration);
            TransitionTagInfo info = new TransitionTagInfo();
            info.setSortId(this.networkCategoryId);
            info.setResourceId(this.networkResourceId);
            info.setPath(realPath);
            if (!TextUtils.isEmpty(mTransition.getGrayAlphaPath())) {
                info.setPath(mTransition.getGrayAlphaPath());
            }
            mTransition.setTag(info);
        }
        return mTransition;
    }

    @Override
    public boolean setData(Transition info) {
        if (info == null)
            return false;
        // A TransitionTagInfo tag replaces the gray alpha path with its own path and supplies the
        // network ids.
        folderPath = info.getGrayAlphaPath();
        duration = info.getDuration();
        builtInType = TemplateUtils.getTransitionIndex(info.getType());
        if (info.getTag() instanceof TransitionTagInfo) {
            TransitionTagInfo tagInfo = (TransitionTagInfo) info.getTag();
            folderPath = tagInfo.getPath();
            networkCategoryId = tagInfo.getSortId();
            networkResourceId = tagInfo.getResourceId();
        }
        return true;
    }
}
