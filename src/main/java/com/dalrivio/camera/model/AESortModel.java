/*
 * Loads AE template and effect lists for a category. Each list is fetched from mode data on a
 * thread pool, and the JSON reply is parsed. For effects, entries are merged with copies already
 * stored in CameraEffectData. The result or a failure is posted to the callback through the
 * handler. The url, type, callBack, handler and cancelled members come from SortModel, and
 * cancelled can stop parsing or suppress delivery of loaded data.
 */
package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.database.CameraEffectData;
import com.pelvovik.utils.ModeDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AE分类
 */
public class AESortModel extends SortModel {

    /**
     * All arguments go unchanged to SortModel, which holds the callback and request fields the
     * loaders read.
     */
    public AESortModel(ICallBack callBack, String id, String rmtype, String formPath) {
        super(callBack, id, rmtype, formPath);
    }

    /**
     * Static entry points let background runnables, such as AESortModel$2, reach the final parse
     * methods on a given model.
     */
    public static void invokeParseTemplates(AESortModel sortModel, String result, final String groupId) {
        sortModel.parseTemplates(result, groupId);
    }

    public static void invokeParseEffects(AESortModel sortModel, String result, String networkId, String category) {
        sortModel.parseEffects(result, networkId, category);
    }

    /**
     * A "code" other than 0, or JSON that fails to parse, posts onFailed. A missing "data" array
     * ends with no callback at all.
     */
    public final void parseTemplates(String jsonStr, final String groupId) {
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            // A reply without an integer "code" throws here, so it fails through the catch below.
            int code = jObject.getInt("code");
            if (code == 0) {
                JSONArray jArray = jObject.optJSONArray("data");
                if (jArray != null) {
                    int length = jArray.length();
                    final ArrayList<AETemplateInfo> dataList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        // Cancellation is checked before each item, so a long list stops early.
                        // The same flag below also suppresses delivery of the partial list.
                        if (cancelled)
                            break;
                        JSONObject templateObject = jArray.getJSONObject(i);
                        if (templateObject != null) {
                            // "file" is required; one item lacking it throws and fails the whole
                            // reply. The other fields default to empty text, or 0 for updatetime.
                            String file = templateObject.getString("file");
                            String name = templateObject.optString("name");
                            String cover = templateObject.optString("cover");
                            long updatetime = templateObject.optLong("updatetime", 0);
                            AETemplateInfo templateInfo = new AETemplateInfo();
                            templateInfo.setUrl(file);
                            templateInfo.setIconPath(cover);
                            templateInfo.setName(name);
                            templateInfo.setGroupId(groupId);
                            // The update time is stored as text, so a missing value becomes "0".
                            templateInfo.setUpdatetime(String.valueOf(updatetime));
                            dataList.add(templateInfo);
                        }
                    }
                    // The callback must implement SortAndDataCallBack, because the cast runs on
                    // the handler's thread when the post executes.
                    if (callBack != null && !cancelled) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((SortModel.SortAndDataCallBack) callBack).onDataLoaded(dataList, groupId);
                            }
                        });
                    }
                }
            } else {

                // Failure is posted whether or not the load was cancelled.
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed();
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailed();
                    }
                });
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose file equals the given one. A null list or no
     * match returns null.
     */
    public final EffectFilterInfo findEffectByFile(List<EffectFilterInfo> effectList, String file) {
        if (effectList != null) {
            int size = effectList.size();
            for (int i = 0; i < size; i++) {
                EffectFilterInfo info = effectList.get(i);
                if (info.getFile().equals(file)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Uses the model's own type both to fetch the data and as the category stamped on each parsed
     * effect.
     */
    public void loadEffectInBackground(String key) {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                String nwid = ModeDataUtils.getModeData(url, type, key);
                // An empty or null reply from mode data is treated as a failure without any
                // parsing.
                if (!TextUtils.isEmpty(nwid))
                    invokeParseEffects(AESortModel.this, nwid, key, type);
                else if (callBack != null) {
                    handler.post(() -> callBack.onFailed());
                }
            }
        });
    }

    /**
     * Templates are always fetched under the fixed type "recorderAE", whatever type the model was
     * built with.
     */
    public void loadTemplateInBackground(final String key) {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                String nwid = ModeDataUtils.getModeData(url, "recorderAE", key);
                if (!TextUtils.isEmpty(nwid))
                    invokeParseTemplates(AESortModel.this, nwid, key);
                else if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed();
                        }
                    });

                }
            }
        });
    }

    public final void parseEffects(String jsonStr, String networkId, String category) {
        // When networkId is the text form of 71, each parsed effect is given a duration of 1.0.
        boolean isSound = Integer.toString(71).equals(networkId);
        ArrayList<EffectFilterInfo> list = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            int code = jObject.getInt("code");
            if (code == 0) {

                // A missing "data" array throws, and onFailed follows. An empty one
                // delivers nothing.
                JSONArray jArray = jObject.getJSONArray("data");
                int length = jArray.length();
                if (length > 0) {
                    EffectFilterInfo item;
                    // Locally stored effects are read once before the loop, and every item is
                    // matched against this snapshot.
                    List<EffectFilterInfo> localEffectList = CameraEffectData.getInstance().getAllEffects();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonItem = jArray.getJSONObject(i);
                        String name = jsonItem.optString("name");
                        String file = jsonItem.optString("file");
                        String coverUrl = jsonItem.optString("cover");
                        long lastModify = jsonItem.optLong("updatetime");
                        String version = jsonItem.optString("id");
                        // Remote and local entries are matched by their file value alone.
                        item = findEffectByFile(localEffectList, file);
                        boolean isUpdate = false;
                        // A differing update time marks the local copy as stale, and its files are
                        // deleted. For example, a remote updatetime of 20 against a local value of
                        // 10 triggers the delete; equal values keep the copy.
                        if (item != null && lastModify != item.getUpdatetime()) {
                            isUpdate = true;
                            FileUtils.deleteAll(item.getLocalPath());
                        }
                        EffectFilterInfo info = new EffectFilterInfo(name, file, coverUrl, lastModify, category);
                        info.setNetworkId(networkId, version);
                        // The id comes from the file's hash, so the same file gets the same id on
                        // each load.
                        info.setId(file.hashCode());
                        if (isSound) {
                            // This duration can be replaced further down by the core filter's
                            // duration when one is found.
                            info.setDuration(1.0f);
                        }
                        if (isUpdate) {
                            // A stale entry is saved as a fresh record without a local path, so it
                            // must be fetched again before use.
                            CameraEffectData.getInstance().saveEffect(info);
                        } else if (item != null) {
                            String localPath = item.getLocalPath();
                            // Local details are reused only if the stored path is non-empty and
                            // the file still exists; otherwise the entry stays remote only.
                            if (!TextUtils.isEmpty(localPath) && FileUtils.isExist(localPath)) {
                                info.setLocalPath(item.getLocalPath());
                                int coreID = EffectManager.getInstance().getMd5Value(info.getFile());
                                info.setParamList(EffectManager.getInstance()
                                        .parseUniformParams(localPath));
                                info.setRepeat(EffectManager.getInstance().isRepeatEnabled(localPath));
                                info.setEffectRepeats(EffectManager.getInstance().parseRepeatItems(localPath));
                                // A core id of 0 means no core filter matched, so color and
                                // duration keep their defaults.
                                if (coreID != 0) {
                                    info.setCoreFilterId(coreID);
                                    // 从核心获取滤镜信息
                                    EffectFilterInfo myInfo = EffectManager.getInstance().findByCoreFilterId(coreID);
                                    if (myInfo != null) {
                                        info.setColor(myInfo.getColor());
                                        info.setDuration(myInfo.getDuration());
                                    }
                                }
                            }
                        }
                        // Every item is added, whether it is new, updated or backed by a local
                        // copy.
                        list.add(info);
                    }
                    // Unlike parseTemplates, cancellation is not checked inside the loop, so the
                    // full list is built before delivery is skipped.
                    if (callBack != null && !cancelled) {
                        handler.post(() -> ((SortModel.SortAndDataCallBack) callBack).onDataLoaded(list, networkId));
                    }
                }
            } else {

                if (callBack != null) {
                    // A non-zero code posts failure even when the load has been cancelled.
                    handler.post(() -> callBack.onFailed());
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (callBack != null) {
                handler.post(() -> callBack.onFailed());
            }
        }
    }
}
