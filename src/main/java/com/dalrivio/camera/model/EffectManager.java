/*
 * Keeps a process-wide registry of camera effects and the shader parameter settings they carry,
 * and parses each effect folder's config.json. reloadEffects wipes the registry, then passes each
 * effect from CameraEffectData to AlvaZaHelper through registerEffectInfo. It records each
 * effect's file-path key and core filter id in md5Values, then stores the list for
 * findByCoreFilterId. The parse methods each read config.json again on every call:
 * parseUniformParams builds keyframed UniformParam lists, parseRepeatItems builds ItemEffectRepeat
 * entries and isRepeatEnabled reads one flag. The two label maps are filled once in the
 * constructor and only read afterwards.
 */
package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.http.MD5;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.models.UniformParam;
import com.alvaza.models.customfilter.IEffect;
import com.dalrivio.camera.database.CameraEffectData;
import com.pelvovik.model.ItemEffectRepeat;
import com.dalrivio.helper.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectManager {
    /**
     * Effects known to the registry. setEffectInfos replaces this reference and clearAll empties
     * the current list in place.
     */
    public List<EffectFilterInfo> effectInfos = new ArrayList();
    /**
     * Maps the key MD5.getMD5 derives from an effect file path to that effect's core filter id.
     * putMd5Value never stores an id of 0.
     */
    public final HashMap<String, Integer> md5Values = new HashMap();
    /**
     * Maps a uniform parameter name to its display label. paramShortNames below uses the same keys
     * for the short English name, and registerParam writes both maps together.
     */
    public final HashMap<String, String> paramLabels = new HashMap();
    public final HashMap<String, String> paramShortNames = new HashMap();

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object.
     */
    public static volatile EffectManager instance;

    /**
     * Double-checked locking: the first null check avoids taking the class lock once the instance
     * exists, and the second check inside the lock stops two racing threads from both constructing
     * one.
     */
    public static EffectManager getInstance() {
        if (instance == null) {
            synchronized (EffectManager.class) {
                if (instance == null) {
                    instance = new EffectManager();
                }
            }
        }
        return instance;
    }

    public EffectManager() {
        // Several parameter names share one label, for example speed, adjustSpeed and
        // rateintensity all map to Speed, so the UI can show the same name for differently named
        // uniforms.
        registerParam("blurNum", "模糊", "Blur");
        registerParam("type", "类型", "Type");
        registerParam("repeatNum", "模糊强度", "Num");
        registerParam("textureScale", "模糊大小", "Size");
        registerParam("adjustSpeed", "速度", "Speed");
        registerParam("speed", "速度", "Speed");
        registerParam("rateintensity", "速率", "Speed");
        registerParam("alphaFactor", "透明度", "Transparency");
        registerParam("minAlpha", "透明度", "Transparency");
        registerParam("alpha", "透明度", "Transparency");
        registerParam("param_3d_color_offset", "颜色偏移", "Color Offset");
        registerParam("colorOffset", "颜色偏移", "Color Offset");
        registerParam("colOffset", "颜色偏移", "Color Offset");
        registerParam("colorV", "颜色", "Color");
        registerParam("chromaticIntensity", "色度", "Chroma");
        registerParam("adjustColor", "颜色", "Color");
        registerParam("adjustSize", "大小", "Size");
        registerParam("size", "大小", "Size");
        registerParam("sizeIntensity", "大小", "Size");
        registerParam("blendAdjustSize", "大小", "Size");
        registerParam("adjustRange", "范围", "Range");
        registerParam("range", "范围", "Range");
        registerParam("scopeintensity", "范围", "Range");
        registerParam("adjustIntensity", "强度", "Intensity");
        registerParam("intensity", "强度", "Intensity");
        registerParam("adjustRotate", "旋转", "Rotate");
        registerParam("rotateIntensity", "旋转", "Rotate");
        registerParam("adjustFilter", "滤镜", "Filter");
        registerParam("filterIntensity", "滤镜", "Filter");
        registerParam("filterAlpha", "过滤", "Filter");
        registerParam("soft", "柔软", "Soft");
        registerParam("blurSize", "模糊", "Blur");
        registerParam("blurStep", "模糊", "Blur");
        registerParam("distortion", "失真", "Distortion");
        registerParam("adjustShake", "抖动", "Shake");
        registerParam("CameraScale", "相机", "Camera");
        registerParam("strength", "力量", "Strength");
        registerParam("scale", "缩放", "Scale");
        registerParam("region", "区域", "Region");
        registerParam("edgeIntensity", "边缘", "Edge");
        registerParam("numberIntensity", "数量", "Number");
        registerParam("shiftH", "水平位移", "ShiftH");
        registerParam("shiftV", "垂直位移", "ShiftV");
        registerParam("adjustShift", "位移", "Shift");
        registerParam("fRadius", "半径", "Radius");
        registerParam("radius", "半径", "Radius");
        registerParam("texelWidthOffset", "对焦速度", "Horizontal blur");
        registerParam("texelHeightOffset", "模糊强度", "Vertical blur");
        registerParam("rangeIntensity", "范围", "Range");
        registerParam("fullBlendTexSize", "纹理", "TextureSize");
    }


    /**
     * 记录uniform参数名对应的中文名称和英文名称
     */
    public final void registerParam(String paramName, String paramLabel, String shortName) {
        // Calling this again with a name already present overwrites both its label and its short
        // name.
        paramLabels.put(paramName, paramLabel);
        paramShortNames.put(paramName, shortName);
    }

    /**
     * Stores the caller's list reference itself, so later changes made through that list show up
     * here and clearAll empties it.
     */
    public synchronized void setEffectInfos(
            List<EffectFilterInfo> effectInfos) {
        this.effectInfos = effectInfos;
    }

    /**
     * Ignores id 0 and an empty path. Because 0 is never stored, getMd5Value can use 0 to mean
     * that nothing is registered for the path.
     */
    public void putMd5Value(String filePath, int fileId) {
        if (fileId != 0 && !TextUtils.isEmpty(filePath))
            md5Values.put(MD5.getMD5(filePath), fileId);
    }

    /**
     * Returns 0 for an empty path, for a path with no entry, or for a null value.
     */
    public int getMd5Value(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String md5 = MD5.getMD5(filePath);
            // Scans every entry and compares keys with equals. The result is the same as a direct
            // map lookup on the derived key.
            for (Map.Entry<String, Integer> entry : md5Values.entrySet()) {
                if (entry.getKey().equals(md5)) {
                    Integer value = entry.getValue();
                    if (value != null)
                        return value.intValue();
                    else
                        return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 重新加载所有应用特效(重置,清空特效id)
     */
    public void reloadEffects() {
        // Clearing first drops the path-to-id entries and empties the current effect list, so
        // nothing from an earlier load survives even when the new load returns no effects.
        clearAll();
        // A null or empty result leaves the registry empty, because setEffectInfos is skipped and
        // the cleared list stays in place.
        List<EffectFilterInfo> list = CameraEffectData.getInstance().getAllEffects();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                EffectFilterInfo info = list.get(i);
                registerEffectInfo(info);
                // The registration result is ignored. If registration failed, the effect keeps its
                // previous core filter id, and putMd5Value skips the entry only when that id is 0.
                putMd5Value(info.getFile(), info.getCoreFilterId());
            }
            // The freshly loaded list becomes the registry, including effects whose registration
            // returned false.
            setEffectInfos(list);
        }
    }

    /**
     * Only the effect list and the path map are cleared. The parameter label maps filled in the
     * constructor are kept.
     */
    public final void clearAll() {
        md5Values.clear();
        effectInfos.clear();
    }

    /**
     * Linear scan that returns the first effect whose core filter id matches, or null when none
     * does.
     */
    public EffectFilterInfo findByCoreFilterId(int id) {

        for (int i = 0, size = effectInfos.size(); i < size; i++) {
            EffectFilterInfo effectInfo = effectInfos.get(i);
            if (effectInfo.getCoreFilterId() == id) {
                return effectInfo;
            }
        }
        return null;
    }

    /**
     * 使用vecore 添加注册追加特效
     *
     * @param pInfo 注册的特效信息
     * @return 返回注册的结果
     */
    public boolean registerEffectInfo(EffectFilterInfo pInfo) {
        // A null input returns false and calls nothing.
        if (pInfo == null) {
            return false;
        }

        // Registration uses the effect's local path. A null result leaves pInfo unchanged and the
        // method returns false.
        IEffect effect = AlvaZaHelper.registerEffect(pInfo.getLocalPath());
        if (effect != null) {
            // Copies the id, color and duration from the registered effect into pInfo, so later
            // lookups by core filter id can find it.
            pInfo.setCoreFilterId(effect.getId());
            pInfo.setColor(effect.getColor());
            pInfo.setDuration(effect.getDuration());
            return true;
        }
        return false;
    }

    // 动态分析工程文件
    public ArrayList<UniformParam> parseUniformParams(String folder) {
        if (!TextUtils.isEmpty(folder)) {
            // Each effect folder holds its settings in config.json. The file is read again on
            // every call, and an empty folder or empty content returns null.
            String jsonFile = "config.json";
            String jsonContent = PathUtils.readFileContent(folder, jsonFile);
            if (!TextUtils.isEmpty(jsonContent)) {

                try {
                    ArrayList<UniformParam> params = new ArrayList();
                    // Any JSONException that reaches the outer catch discards everything parsed so
                    // far, and the method returns null rather than a partial list.
                    JSONObject jsonObject = new JSONObjectEx(jsonContent);
                    /* repeat: 缺少该字段时解析失败 */
                    jsonObject.getBoolean("isRepeat");
                    /*uniformParams*/
                    JSONArray uniformParamArr = jsonObject.optJSONArray("uniformParams");
                    // Parameters come from two places: the top-level uniformParams array first,
                    // then each entry of the effect array. A name already taken is skipped, so the
                    // first definition wins and top-level entries take priority.
                    if (uniformParamArr != null) {
                        for (int i = 0; i < uniformParamArr.length(); i++) {
                            JSONObject uniformParamObj = uniformParamArr.getJSONObject(i);
                            String type = uniformParamObj.optString("type");
                            // An int parameter takes its value either from a one-element array,
                            // read with optInt, or from a plain number. For example, a value of
                            // [3] becomes frame value 3.0, and a value of 0.5 becomes 0.5.
                            if ("int".equals(type)) {
                                String uniformParamName = uniformParamObj.optString("paramName");
                                // optString returns an empty string when paramName is missing, so
                                // only the first nameless parameter of each type block can be
                                // added.
                                if (containsParamName(params, uniformParamName)) continue;
                                JSONArray frameArray = uniformParamObj.optJSONArray("frameArray");
                                if (frameArray != null) {
                                    UniformParam param = new UniformParam(uniformParamName, type);
                                    for (int j = 0; j < frameArray.length(); j++) {
                                        JSONObject frameObj = frameArray.optJSONObject(j);
                                        float value;
                                        JSONArray frameValueArr = frameObj.optJSONArray("value");
                                        // An array of any length other than one falls through to
                                        // getDouble. That throws when the value is not a number,
                                        // which abandons the whole parse.
                                        if (frameValueArr != null && frameValueArr.length() == 1) {
                                            value = frameValueArr.optInt(0, 0);
                                        } else {
                                            // A missing time becomes NaN through optDouble before
                                            // the cast to float.
                                            value = (float) frameObj.getDouble("value");
                                        }
                                        float time = (float) frameObj.optDouble("time");

                                        UniformParam.Frame frame = new UniformParam.Frame(time, value);
                                        /*uniformParams.list*/
                                        JSONArray listJsonArray = uniformParamObj.optJSONArray("list");
                                        if (listJsonArray != null) {
                                            int[] arr = new int[listJsonArray.length()];
                                            for (int k = 0, length = arr.length; k < length; k++) {
                                                arr[k] = listJsonArray.getInt(k);
                                            }
                                            frame.setTAG(arr);
                                        }
                                        param.addFrame(frame);
                                    }
                                    // A parameter that ends up with no frames is dropped, for
                                    // example when frameArray is empty.
                                    if (param.getFrameArray().size() > 0)
                                        params.add(param);
                                }
                            } else if ("float".equals(type)) {
                                // Float parameters tolerate bad frames. If getDouble fails, a
                                // one-element value array is tried instead, and any other shape
                                // skips just that frame without stopping the parse.
                                String uniformParamName = uniformParamObj.optString("paramName");
                                if (containsParamName(params, uniformParamName)) continue;
                                JSONArray frameArray = uniformParamObj.optJSONArray("frameArray");
                                if (frameArray != null) {
                                    UniformParam param = new UniformParam(uniformParamName, type);
                                    for (int j = 0; j < frameArray.length(); j++) {
                                        JSONObject frameObj = frameArray.optJSONObject(j);
                                        float value = 0;
                                        try {
                                            value = (float) frameObj.getDouble("value");
                                            float time = (float) frameObj.optDouble("time");
                                            param.addFrame(new UniformParam.Frame(time, value));
                                        } catch (JSONException e) {
                                            // This is the fallback for a value such as [0.75],
                                            // which becomes 0.75. A value such as [1, 2] gives no
                                            // frame.
                                            JSONArray frameValueArr = frameObj.optJSONArray("value");
                                            if (frameValueArr != null && frameValueArr.length() == 1) {
                                                try {
                                                    value = (float) frameValueArr.optDouble(0);
                                                    float time = (float) frameObj.optDouble("time");
                                                    param.addFrame(new UniformParam.Frame(time, value));
                                                } catch (NumberFormatException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                    if (param.getFrameArray().size() > 0)
                                        params.add(param);
                                }
                            } else if ("floatArray".equals(type)) {
                                String uniformParamName = uniformParamObj.optString("paramName");
                                if (containsParamName(params, uniformParamName)) continue;
                                // For floatArray, each frame's value must hold exactly two
                                // numbers, and they are added as two separate frames with the same
                                // time. For example, time 1 with value [0.2, 0.8] gives frames (1,
                                // 0.2) and (1, 0.8).
                                JSONArray frameArray = uniformParamObj.optJSONArray("frameArray");
                                if (frameArray != null) {
                                    UniformParam param = new UniformParam(uniformParamName, type);
                                    for (int j = 0; j < frameArray.length(); j++) {
                                        JSONObject frameObj = frameArray.optJSONObject(j);
                                        float[] value = toFloatArray(frameObj.optJSONArray("value"));
                                        // Arrays of any other length, or a missing value, add no
                                        // frame for that entry.
                                        if (value != null && value.length == 2) {
                                            float time = (float) frameObj.optDouble("time");
                                            for (float f : value) {
                                                UniformParam.Frame frame = new UniformParam.Frame(time, f);
                                                param.addFrame(frame);
                                            }
                                        }
                                    }
                                    if (param.getFrameArray().size() > 0)
                                        params.add(param);
                                }
                            }
                        }
                    }

                    // Entries under effect may define only float and floatArray parameters. Any
                    // other type found here, including int, is ignored.
                    JSONArray effects = jsonObject.optJSONArray("effect");

                    if (effects != null) {
                        for (int i = 0; i < effects.length(); i++) {
                            // An effect entry without a uniformParams array is skipped.
                            JSONArray effectParamArr = effects.optJSONObject(i).optJSONArray("uniformParams");
                            if (effectParamArr == null)
                                continue;
                            for (int j = 0; j < effectParamArr.length(); j++) {
                                String type = effectParamArr.optJSONObject(j).optString("type");
                                if ("float".equals(type)) {
                                    String uniformParamName = effectParamArr.optJSONObject(j).optString("paramName");
                                    // This check also sees names collected from the top-level
                                    // block, so a top-level definition hides one of the same name
                                    // here.
                                    if (containsParamName(params, uniformParamName)) continue;
                                    JSONArray frameArray = effectParamArr.optJSONObject(j).optJSONArray("frameArray");
                                    if (frameArray != null) {
                                        UniformParam param = new UniformParam(uniformParamName, type);
                                        for (int k = 0; k < frameArray.length(); k++) {
                                            JSONObject frameObj = frameArray.optJSONObject(k);
                                            float value = 0;
                                            try {
                                                // This repeats the top-level float handling,
                                                // including the fallback to a one-element array.
                                                // Unlike that block, it prints nothing when a frame
                                                // is skipped.
                                                value = (float) frameObj.getDouble("value");
                                                float time = (float) frameObj.optDouble("time");
                                                param.addFrame(new UniformParam.Frame(time, value));
                                            } catch (JSONException e) {
                                                JSONArray frameValueArr = frameObj.optJSONArray("value");
                                                if (frameValueArr != null && frameValueArr.length() == 1) {
                                                    try {
                                                        value = (float) frameValueArr.optDouble(0);
                                                        float time = (float) frameObj.optDouble("time");
                                                        param.addFrame(new UniformParam.Frame(time, value));
                                                    } catch (NumberFormatException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        if (param.getFrameArray().size() > 0)
                                            params.add(param);
                                    }
                                } else if ("floatArray".equals(type)) {
                                    String uniformParamName = effectParamArr.optJSONObject(j).optString("paramName");
                                    if (containsParamName(params, uniformParamName)) continue;
                                    JSONArray frameArray = effectParamArr.optJSONObject(j).optJSONArray("frameArray");
                                    if (frameArray != null) {
                                        UniformParam param = new UniformParam(uniformParamName, type);
                                        for (int k = 0; k < frameArray.length(); k++) {
                                            JSONObject frameObj = frameArray.optJSONObject(k);
                                            float[] value = toFloatArray(frameObj.optJSONArray("value"));
                                            if (value != null && value.length == 2) {
                                                float time = (float) frameObj.optDouble("time");
                                                for (float f : value) {
                                                    UniformParam.Frame frame = new UniformParam.Frame(time, f);
                                                    param.addFrame(frame);
                                                }
                                            }
                                        }
                                        if (param.getFrameArray().size() > 0)
                                            params.add(param);
                                    }
                                }
                            }
                        }
                    }

                    // A config with neither parameter source still returns an empty list, as long
                    // as isRepeat parsed. That differs from null, which means the folder, file or
                    // JSON was unusable.
                    return params;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for an empty folder, an empty file, or a parse error.
        return null;
    }

    public ArrayList<ItemEffectRepeat> parseRepeatItems(String folder) {
        if (TextUtils.isEmpty(folder))
            return null;
        String jsonFile = "config.json";
        // The config.json read here is the same file parseUniformParams and isRepeatEnabled read.
        // Each call reads it again.
        String jsonContent = PathUtils.readFileContent(folder, jsonFile);
        if (TextUtils.isEmpty(jsonContent))
            return null;
        // The list is created before parsing, so a JSONException returns whatever items were added
        // before the failure.
        ArrayList<ItemEffectRepeat> list = new ArrayList();
        try {
            JSONObject jsonObject = new JSONObjectEx(jsonContent);
            // A missing effectRepeatParam array yields an empty list, not null.
            JSONArray arr = jsonObject.optJSONArray("effectRepeatParam");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    ArrayList<UniformParam> uniformParams = new ArrayList();
                    JSONObject obj = arr.getJSONObject(i);
                    String name = null;
                    // The name stays null when the key is absent, and that null is passed into
                    // ItemEffectRepeat.
                    if (obj.has("name")) {
                        name = obj.optString("name");
                    }
                    if (obj.has("repeatNum")) {
                        UniformParam param = new UniformParam("repeatNum", "float");

                        // repeatNum becomes a float parameter with a single frame at time 0. For
                        // example, a repeatNum of 4 gives the frame (0, 4.0). A non-numeric
                        // repeatNum throws and ends the loop.
                        param.addFrame(new UniformParam.Frame(0, (float) obj.getDouble("repeatNum")));
                        uniformParams.add(param);
                    }
                    list.add(new ItemEffectRepeat(name, uniformParams));
                }
            }
        } catch (JSONException e) {
            // The exception is swallowed, and the items built before it are still returned.
            e.getMessage();
        }
        // Returns null only for an empty folder or empty content. In every other case a list comes
        // back, possibly empty.
        return list;
    }

    public static boolean hasRepeatItem(ArrayList<ItemEffectRepeat> list, String name) {
        // A null list counts as having no item.
        if (list == null)
            return false;
        // Returns true as soon as any item's containsParam accepts the name. That check belongs to
        // ItemEffectRepeat.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (list.get(i).containsParam(name))
                return true;
        }
        return false;
    }

    /**
     * A null input returns null. Callers reject null and any array whose length is not two.
     */
    public final float[] toFloatArray(JSONArray jsonArray) {
        float[] params = null;
        try {
            if (jsonArray != null) {
                int length = jsonArray.length();
                // The array is sized before reading, so a JSONException at some index returns it
                // with that element and all later ones left at 0. For example, ["a", 1] returns
                // [0, 0].
                params = new float[length];
                for (int i = 0; i < length; i++) {
                    params[i] = (float) jsonArray.getDouble(i);
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, and the partly filled array is still returned.
            e.printStackTrace();
        }
        return params;
    }

    public final boolean containsParamName(ArrayList<UniformParam> params, String paramName) {
        // Linear scan using equals. Callers use it to keep the first definition of each parameter
        // name.
        for (UniformParam p : params) {
            if (p.getParamName().equals(paramName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the folder or file is empty, when the JSON does not parse, or when
     * isRepeat is missing or not a boolean. Otherwise it returns the flag's value.
     */
    public boolean isRepeatEnabled(String folder) {
        if (!TextUtils.isEmpty(folder)) {
            String jsonFile = "config.json";
            String jsonContent = PathUtils.readFileContent(folder, jsonFile);
            if (!TextUtils.isEmpty(jsonContent)) {
                try {
                    // This is the same isRepeat key whose absence makes parseUniformParams return
                    // null.
                    JSONObject jsonObject = new JSONObjectEx(jsonContent);
                    /* repeat */
                    return jsonObject.getBoolean("isRepeat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
