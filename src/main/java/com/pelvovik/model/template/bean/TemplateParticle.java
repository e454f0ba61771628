/*
 * Stores one particle effect of a template: its resource folder, timeline, network ids, name,
 * density, size, history-point paths and level. readJson and setData fill the fields, and toJson
 * and toDraftJson write them out; only the draft form includes level. getData builds a
 * ParticleInfo once. It loads the history-point bytes, reading base64 text from historyPointsPath
 * or raw bytes from historyPointsPath2, parses the folder's config through ParticleManager and
 * sets up the particle. moveFile needs those bytes already loaded by getData or setData; it copies
 * the folder, writes the points to a new file and re-points folderPath and historyPointsPath2 at
 * newBaseUrl.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.pelvovik.manager.ParticleManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Particle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic type ties getData and setData to ParticleInfo.
 */
public class TemplateParticle implements BaseInfo<ParticleInfo> {

    private static final String KEY_FOLDER_PATH = "folderPath";
    public String folderPath;

    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    public float timelineFrom;

    private final static String KEY_TIME_LINE_TO = "timelineTo";
    public float timelineTo;

    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    public String networkCategoryId;

    private final static String KEY_RESOURCE_ID = "networkResourceId";
    public String networkResourceId;

    private final static String KEY_NAME = "name";
    public String name;

    private final static String KEY_DENSITY = "density";
    public float density;
    private final static String KEY_SIZE = "size";
    public float size;

    /**
     * Path of a file holding the history points as base64 text. getData reads it first.
     */
    private final static String KEY_HISTORY_POINTS_PATH = "historyPointsPath";
    public String historyPointsPath;

    /**
     * Path of a file holding the history points as raw bytes. getData falls back to it when the
     * first file does not exist, and moveFile points it at the newly written copy.
     */
    private final static String KEY_HISTORY_POINTS_PATH2 = "historyPoints";
    public String historyPointsPath2;

    private final static String KEY_LEVEL = "level";
    /**
     * Read from JSON and from setData, but written only by toDraftJson.
     */
    private int level;


    /**
     * Decoded history points. getData or setData must fill this before moveFile, which otherwise
     * returns an error.
     */
    public byte[] historyPointsData;

    private ParticleInfo mParticleInfo;
    /**
     * True after a move that succeeded, which makes later moveFile calls return success without
     * copying again. Any failure resets it to false so a retry can happen.
     */
    private boolean mSuccess;

    private int mId;


    /**
     * Shared by toJson and toDraftJson. pipType is always 8 for particles.
     */
    private void json(JSONObject object) throws JSONException {
        object.put("pipType", 8);
        object.put(KEY_FOLDER_PATH, folderPath);
        Helper.putNumber(object, KEY_TIME_LINE_FROM, timelineFrom);
        Helper.putNumber(object, KEY_TIME_LINE_TO, timelineTo);
        object.put(KEY_CATEGORY_ID, networkCategoryId);
        object.put(KEY_RESOURCE_ID, networkResourceId);
        object.put(KEY_NAME, name);
        Helper.putNumber(object, KEY_DENSITY, density);
        Helper.putNumber(object, KEY_SIZE, size);
        object.put(KEY_HISTORY_POINTS_PATH, historyPointsPath);
        object.put(KEY_HISTORY_POINTS_PATH2, historyPointsPath2);
    }

    public int getId() {
        return mId;
    }

    @Override
    public ResultInfo moveFile(String oFolder, String tFolder, String newBaseUrl) {
        // An empty folder path or unloaded history points returns an error result, and nothing is
        // copied.
        if (TextUtils.isEmpty(folderPath) || historyPointsData == null)
            return new ResultInfo(folderPath + "or history is null");
        if (mSuccess)
            return new ResultInfo();
        // Set before copying so that the onError callbacks below can clear it. It is checked once
        // both copies have run.
        mSuccess = true;
        //文件夹地址拷贝
        File file = new File(folderPath);
        String targetPath = file.getName();//同一文件夹，只用以获取名字
        File dFile = new File(tFolder, targetPath);
        // listFiles returns null when folderPath is not a directory, which routes to the
        // whole-folder copy. The destination is tFolder plus the original folder's name in both
        // branches.
        File[] files = file.listFiles();
        if (files != null && files.length == 1) {
            FileUtils.syncCopyFolder(files[0],//拷贝内部文件，减少嵌套
                    dFile, new FileUtils.IExport2() {
                        @Override
                        public void onError() {
                            mSuccess = false;
                        }

                        @Override
                        public boolean onProgress(int total, int loaded) {
                            return false;
                        }
                    });
        } else {
            FileUtils.syncCopyFolder(file,
                    dFile, new FileUtils.IExport2() {
                        @Override
                        public void onError() {
                            mSuccess = false;
                        }

                        @Override
                        public boolean onProgress(int total, int loaded) {
                            return false;
                        }
                    });
        }
        if (!mSuccess)
            return new ResultInfo(folderPath + "move error");

        //历史记录重新生成
        String hPath = Utils.getNanoSuffix() + "-points.txt";
        String hfile = PathUtils.resolvePath(tFolder, hPath);
        // A write failure clears mSuccess, so the next call repeats the whole move.
        if (!Utils.writeBytesToFile(historyPointsData, hfile)) {
            mSuccess = false;
            return new ResultInfo("history write file error");
        }
        // For example, folderPath "/a/snow" with newBaseUrl "res" becomes "res/snow".
        // historyPointsPath is left as it was.
        folderPath = newBaseUrl + "/" + targetPath;//地址替换
        historyPointsPath2 = newBaseUrl + "/" + hPath;//地址替换
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;
        folderPath = object.optString(KEY_FOLDER_PATH);
        timelineFrom = (float) object.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) object.optDouble(KEY_TIME_LINE_TO);
        networkCategoryId = object.optString(KEY_CATEGORY_ID);
        networkResourceId = object.optString(KEY_RESOURCE_ID);
        name = object.optString(KEY_NAME);

        size = (float) object.optDouble(KEY_SIZE);
        density = (float) object.optDouble(KEY_DENSITY);

        density = (float) object.optDouble(KEY_DENSITY);

        historyPointsPath = object.optString(KEY_HISTORY_POINTS_PATH);
        historyPointsPath2 = object.optString(KEY_HISTORY_POINTS_PATH2);

        level = object.optInt(KEY_LEVEL);
        return true;
    }

    /**
     * Same as toJson, plus the level key.
     */
    public JSONObject toDraftJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_LEVEL, level);
            json(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            json(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the cached info if one was built. A null result is not cached, so a later call reads
     * the files again.
     */
    @Override
    public ParticleInfo getData(String baseUrl) {
        if (mParticleInfo == null) {
            String file = TemplateUtils.getPath(
                    baseUrl,
                    historyPointsPath
            );

            // The first path holds base64 text, decoded here. If that file does not exist, the
            // second path is read as raw bytes.
            if (FileUtils.isExist(file)) {
                String data = FileUtils.readTxtFile(file);
                if (!TextUtils.isEmpty(data))
                    historyPointsData =
                            base64String2Byte(data);
            } else {
                file = TemplateUtils.getPath(
                        baseUrl,
                        historyPointsPath2
                );
                historyPointsData = Utils.readFileBytes(file);
            }
            if (historyPointsData == null)
                return null;

            String folder = TemplateUtils.getPath(
                    baseUrl,
                    folderPath
            );
            // The config comes from the folder resolved against baseUrl. When parsing yields null,
            // the info is left without a config.
            ParticleConfigInfo info = ParticleManager
                    .getInstance()
                    .parsingConfig(folder);
            ICategoryApi categoryApi = new ICategoryApi();
            categoryApi.setId(networkResourceId);
            categoryApi.setName(name);
            // The sort entry carries only the category id, with an empty second value.
            mParticleInfo = new ParticleInfo(
                    new ISortApi(
                            networkCategoryId,
                            ""
                    ), categoryApi);
            mParticleInfo.setLocalPath(folderPath);
            if (info != null)
                mParticleInfo.setConfig(info.getConfig(null));
            mParticleInfo.setTimeline(timelineFrom, timelineTo);
            Particle particle = mParticleInfo.getParticle();

            particle.setDensity(density);
            particle.setSize(size);
            particle.setHistoryPointsData(historyPointsData);
            // Both history switches are turned on so the particle uses the loaded points data.
            particle.enableHistory(true);
            particle.enablePointsHistory(true);
            mParticleInfo.setLevel(level);
        }
        return mParticleInfo;
    }

    @Override
    public boolean setData(ParticleInfo data) {
        if (data == null)
            return false;
        mId = data.getId();
        folderPath = data.getLocalPath();
        timelineFrom = data.getTimelineStart();
        timelineTo = data.getTimelineEnd();
        networkCategoryId = data.getSortApi().getId();
        networkResourceId = data.getCategoryApi().getId();
        name = data.getCategoryApi().getName();

        Particle particle = data.getParticle();
        historyPointsData = particle.getHistoryPointsData();
        size = particle.getSize();
        density = particle.getDensity();

        level = data.getLevel();
        return true;
    }


    /**
     * Inverse of byte2Base64String. Base64.DEFAULT accepts the line breaks that the DEFAULT
     * encoder inserts.
     */
    public static byte[] base64String2Byte(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String byte2Base64String(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
