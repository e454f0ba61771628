/*
 * Moves one timeline filter between three forms: a live FilterInfo, a JSON object, and its
 * resource file or folder on disk. setData captures fields from a FilterInfo, toJson and
 * toDraftJson write them out, and readJson restores them. moveFile copies the resource into the
 * draft folder and repoints folderPath, and getData rebuilds a FilterInfo from the stored fields
 * and caches it. mSuccess turns a finished copy into a no-op on later moveFile calls, and
 * mFilterInfo is built at most once per instance.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滤镜
 */
public class TemplateFilter implements BaseInfo<FilterInfo> {
    public static final String KEY_TIME_LINE_FROM = "timelineFrom";
    public static final String KEY_TIME_LINE_TO = "timelineTo";

    private static final String KEY_FOLDER_PATH = "lookUpFilterPath";
    private static final String KEY_LOOK_UP_FILTER_INTENSITY = "lookUpFilterIntensity";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    static final String KEY_FILTER_TYPE = "filterType";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_EXTRA_TYPE = "type";              //鸡尾酒类型
    private static final String KEY_EXTRA_STRIP = "strip";            //鸡尾酒横竖纹理
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NAME = "name";
    /**
     * Cached by getData once built; setData does not replace it, so a FilterInfo that is already
     * cached keeps its old values.
     */
    private FilterInfo mFilterInfo;

    /**
     * Raised before a copy and lowered by the copy's error callback; it stays true after a
     * successful move, so repeat moveFile calls skip the copy.
     */
    private boolean mSuccess;

    /**
     * 空代表内置
     * networkCategoryId 与 networkResourceId 都有值
     * 代表有网络 优化
     */
    public String folderPath;
    private String name;

    /**
     * 滤镜强度
     */
    private float lookUpFilterIntensity;

    /**
     * 起始时间
     */
    public float timelineFrom;

    /**
     * 结束时间
     */
    public float timelineTo;

    public String networkCategoryId;
    public String networkResourceId;
    public int filterType;
    /**
     * Set only for a Pixelate config in setData, or from the "extra" object in readJson; it
     * chooses the mType branch in getData and decides whether "extra" is written.
     */
    private int mType;
    private int mStrip;
    private int level;
    /**
     * Taken from FilterInfo.getId in setData and never serialized, so it stays 0 after readJson.
     */
    private int mId;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public int getId() {
        return mId;
    }

    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * toJson and toDraftJson both call this, so their output is identical. "extra" is written only
     * when mType is nonzero, which means an entry without it reads back with mType 0.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 7);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        Helper.putNumber(jsonObject, KEY_LOOK_UP_FILTER_INTENSITY, lookUpFilterIntensity);
        Helper.putNumber(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
        Helper.putNumber(jsonObject, KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_FILTER_TYPE, filterType);
        if (mType != 0) {
            JSONObject extra = new JSONObject();
            extra.put(KEY_EXTRA_TYPE, mType);
            extra.put(KEY_EXTRA_STRIP, mStrip);
            jsonObject.put(KEY_EXTRA, extra);
        }
        jsonObject.put(KEY_LEVEL, level);
        jsonObject.put(KEY_NAME, name);
    }

    @Override
    public ResultInfo moveFile(String draftPath, String dirPath, String path) {
        // With no path there is nothing to copy. This is an error only when mType is 0, because a
        // nonzero mType lets getData build the config without any file.
        if (TextUtils.isEmpty(folderPath)) {
            return mType == 0 ? new ResultInfo(folderPath + "is null")
                    : new ResultInfo();
        }

        // Once a copy has succeeded, later calls return a message-less ResultInfo without copying
        // or repointing folderPath again.
        if (mSuccess) {
            return new ResultInfo();
        } else {
            mSuccess = true;
        }

        File folder = new File(folderPath);
        String name = folder.getName();
        File file = new File(dirPath, name);
        // A single file is copied as a file and anything else as a folder; both land in dirPath
        // under the source's own name.
        if (folder.isFile()) {
            FileUtils.syncCopyFile(folder, file, new FileUtils.IExport2() {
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
            FileUtils.syncCopyFolder(folder, file, new FileUtils.IExport2() {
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
        if (mSuccess) {
            // The stored path becomes relative to the path argument, e.g. folderPath
            // "/sd/res/warm" with path "filter" becomes "filter/warm".
            folderPath = path + "/" + name;
            return new ResultInfo();

        }

        // mSuccess is false here, so the next call retries the copy.
        return new ResultInfo(folderPath + "move error");
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // optDouble without a fallback yields NaN when the key is missing.
        lookUpFilterIntensity = (float) jsonObject.optDouble(KEY_LOOK_UP_FILTER_INTENSITY);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // Only negative starts are clamped to 0; the end time is taken as stored.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        filterType = jsonObject.optInt(KEY_FILTER_TYPE);
        JSONObject extra = jsonObject.optJSONObject(KEY_EXTRA);
        // Without "extra", mType and mStrip keep their current values.
        if (extra != null) {
            mType = extra.optInt(KEY_EXTRA_TYPE);
            mStrip = extra.optInt(KEY_EXTRA_STRIP);
        }
        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        return true;
    }

    @Override
    public FilterInfo getData(String draftPath) {
        // The early returns below leave mFilterInfo null, so a later call tries again.
        if (mFilterInfo == null) {

            VisualFilterConfig visualFilterConfig;
            // Only mType 12 builds its config from mType alone, with no resource read from disk.
            boolean isCocktail = (mType == 12);
            if (isCocktail) {
                visualFilterConfig = TemplateUtils.filterTypeToId(mType);
                if (visualFilterConfig instanceof VisualFilterConfig.Pixelate) {
                    ((VisualFilterConfig.Pixelate) visualFilterConfig).setStrip(mStrip == 1);
                }
            } else {
                // A resource folder holding a config.json is read as a built-in description. Only
                // "MosaicPixel" is accepted, becoming a Pixelate config; any other value or
                // unparsable JSON yields null.
                String filterPath = TemplateUtils.getPath(draftPath, folderPath);
                boolean isExist = FileUtils.isExist(new File(filterPath, "config.json"));//模版下滤镜
                String json = PathUtils.readTextFile(filterPath, "config.json");
                if (isExist && json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String builtIn = jsonObject.optString("builtIn");
                        //目前只有模糊 但是实体却背创建为具体的内置滤镜
                        if ("MosaicPixel".equals(builtIn)) {
                            visualFilterConfig = new VisualFilterConfig.Pixelate(mStrip == 1);
                        } else {
                            return mFilterInfo;
                        }

                    } catch (JSONException e) {
                        return mFilterInfo;
                    }
                } else {
                    // Without config.json the path must still exist. filterType 11, 13 and 14 each
                    // map to a distinct constructor constant, and any other type yields null.
                    if (!FileUtils.isExist(filterPath)) {
                        return mFilterInfo;
                    }
                    if (filterType == 11) {
                        visualFilterConfig = new VisualFilterConfig(65537, filterPath);
                    } else if (filterType == 13) {
                        visualFilterConfig = new VisualFilterConfig(65538, filterPath);
                    } else if (filterType == 14) {
                        visualFilterConfig = new VisualFilterConfig(65539, filterPath);
                    } else {
                        return null;
                    }
                }
            }

            // The stored intensity becomes the config default, and timeline seconds go back to
            // milliseconds, mirroring setData.
            visualFilterConfig.setDefaultValue(lookUpFilterIntensity);
            mFilterInfo = new FilterInfo(visualFilterConfig);

            mFilterInfo.setNetworkId(networkCategoryId, networkResourceId);
            mFilterInfo.setLineTime(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));
            mFilterInfo.setLevel(level);
            mFilterInfo.setName(name);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo filterInfo) {
        if (filterInfo == null) {
            return false;
        }
        VisualFilterConfig visualFilterConfig = filterInfo.getLookupConfig();
        // A FilterInfo without a lookup config is rejected before any field changes.
        if (visualFilterConfig == null) {
            return false;
        }
        mId = filterInfo.getId();
        VisualFilterConfig config = filterInfo.getLookupConfig();
        if (config != null) {
            folderPath = config.getFilterFilePath();
            lookUpFilterIntensity = config.getDefaultValue();
            // Only a Pixelate config sets mType and mStrip; other configs leave them as they were,
            // while filterType is recomputed for every config.
            if ((config instanceof VisualFilterConfig.Pixelate)) {
                mType = TemplateUtils.getFilterType(config);
                mStrip = ((VisualFilterConfig.Pixelate) config).isStrip() ? 1 : 0;
            }
            filterType = TemplateUtils.getFilterType(config);
        }
        // Millisecond start and end become float seconds; getData converts them back with
        // Utils.floatToMillis.
        timelineFrom = Utils.intMillisToSeconds(filterInfo.getStartTime());
        timelineTo = Utils.intMillisToSeconds(filterInfo.getEndTime());
        networkCategoryId = filterInfo.getCategory();
        networkResourceId = filterInfo.getResourceId();
        level = filterInfo.getLevel();
        name = filterInfo.getName();
        return true;
    }

}
