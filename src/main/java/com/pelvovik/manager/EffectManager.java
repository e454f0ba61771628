/*
 * Keeps a process-wide registry of video effects and turns each effect folder's config.json into
 * adjustable parameters and menu entries. The constructor fills two label maps, Chinese and
 * English, keyed by shader parameter name. getParamList and getRepeatParamList parse the config
 * into UniformParam and ItemEffectRepeat lists. addParamMenus and getAdjustMenuList use the label
 * maps to decide which parameters become AdjustMenu rows. init() rebuilds the shared state in a
 * fixed order: clear, load from EffectData, register each effect with AlvaZaHelper, store its
 * hashed path against the returned core id, then keep the list for getRegisterFilterInfo.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.database.EffectData;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.utils.PathUtils;
import com.alvaza.AlvaZaHelper;
import com.alvaza.base.http.MD5;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;
import com.alvaza.models.customfilter.IEffect;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效管理
 */
public class EffectManager {
    /**
     * addParamMenus divides both frame values of a parameter with this name by their defaults, so
     * its menu rows show ratios, not raw sizes.
     */
    public static final String KEY_FULL_BLEND_TEX_SIZE = "fullBlendTexSize";
    @Deprecated
    public static final String KEY_TEXTURE_SCALE = "textureScale";
    /**
     * The string under this key is a path relative to the directory findConfigDir picks;
     * getBuiltInResource resolves it to an absolute path.
     */
    public static final String KEY_BUILT_RESOURCE = "builtInResource";//内置资源
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees the label maps the constructor filled.
     */
    public volatile static EffectManager instance;
    /**
     * 已注册的滤镜
     */
    public List filterList = new ArrayList<>();

    /**
     * 根据md5（key）找到滤镜id
     */
    public final HashMap md5Ids;
    /**
     * Chinese labels keyed by parameter name; getShowName returns null for any key missing here,
     * and addParamMenus then hides that parameter.
     */
    public final HashMap showNames;
    /**
     * English labels with exactly the same keys as showNames, since putNames always writes both
     * maps together.
     */
    public final HashMap englishNames;

    /**
     * Several keys share one label (adjustSpeed, speed and rateintensity all show as Speed), so
     * menus from different effects read the same; adding a key here is what makes a new parameter
     * appear in the adjust menu.
     */
    public EffectManager() {
        md5Ids = new HashMap();
        showNames = new HashMap();
        englishNames = new HashMap();
        ///模糊
        putNames("blurNum", "模糊", "Blur");
        ///类型
        putNames("type", "类型", "Type");
        ///模糊强度
        putNames("repeatNum", "模糊强度", "Num");
        // The deprecated key is still labelled, so a parameter with this name still gets a menu
        // row.
        putNames(KEY_TEXTURE_SCALE, "模糊大小", "Size");

        //速度
        putNames("adjustSpeed", "速度", "Speed");
        putNames("speed", "速度", "Speed");
        putNames("rateintensity", "速率", "Speed");
        ///透明度
        putNames("alphaFactor", "透明度", "Transparency");
        putNames("minAlpha", "透明度", "Transparency");
        putNames("alpha", "透明度", "Transparency");
        ///颜色偏移
        putNames("param_3d_color_offset", "颜色偏移", "Color Offset");
        putNames("colorOffset", "颜色偏移", "Color Offset");
        putNames("colOffset", "颜色偏移", "Color Offset");
        ///颜色
        putNames("colorV", "颜色", "Color");
        putNames("chromaticIntensity", "色度", "Chroma");
        putNames("adjustColor", "颜色", "Color");
        ///大小
        putNames("adjustSize", "大小", "Size");
        putNames("size", "大小", "Size");
        putNames("sizeIntensity", "大小", "Size");
        putNames("blendAdjustSize", "大小", "Size");
        ///范围
        putNames("adjustRange", "范围", "Range");
        putNames("range", "范围", "Range");
        putNames("scopeintensity", "范围", "Range");
        ///强度
        putNames("adjustIntensity", "强度", "Intensity");
        putNames("intensity", "强度", "Intensity");
        ///旋转
        putNames("adjustRotate", "旋转", "Rotate");
        putNames("rotateIntensity", "旋转", "Rotate");
        ///滤镜
        putNames("adjustFilter", "滤镜", "Filter");
        putNames("filterIntensity", "滤镜", "Filter");
        putNames("filterAlpha", "过滤", "Filter");
        ///柔软
        putNames("soft", "柔软", "Soft");
        ///模糊 块模糊
        putNames("blurSize", "模糊", "Blur");
        putNames("blurStep", "模糊", "Blur");
        ///失真
        putNames("distortion", "失真", "Distortion");
        //抖动
        putNames("adjustShake", "抖动", "Shake");
        //相机
        putNames("CameraScale", "相机", "Camera");
        //力量
        putNames("strength", "力量", "Strength");
        //缩放
        putNames("scale", "缩放", "Scale");
        //区域
        putNames("region", "区域", "Region");
        //边缘
        putNames("edgeIntensity", "边缘", "Edge");
        //数量
        putNames("numberIntensity", "数量", "Number");
        //水平位移；位移
        putNames("shiftH", "水平位移", "ShiftH");
        putNames("shiftV", "垂直位移", "ShiftV");
        putNames("adjustShift", "位移", "Shift");

        //半径
        putNames("fRadius", "半径", "Radius");
        putNames("radius", "半径", "Radius");
        //高斯模糊
        putNames("texelWidthOffset", "对焦速度", "Horizontal blur");
        putNames("texelHeightOffset", "模糊强度", "Vertical blur");
        //范围
        putNames("rangeIntensity", "范围", "Range");
        //纹理
        putNames(KEY_FULL_BLEND_TEX_SIZE, "纹理", "TextureSize");
        //高度
        putNames("Height", "高度", "Height");

        // These four keys get plain side labels; with two frames each they would show as name1 and
        // name2 rows.
        putNames("left", "左", "Left");
        putNames("top", "上", "Top");
        putNames("right", "右", "Right");
        putNames("bottom", "下", "Bottom");
    }

    /**
     * The first call runs the constructor, which fills only the label maps; md5Ids and filterList
     * stay empty until init() is called.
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

    /**
     * One frame gives one row that carries the whole param; two frames give two rows whose marks
     * are the param mark plus "1" and "2"; zero or three or more frames add nothing. Example:
     * adjustShift with mark "5" gives rows "51" labelled name-X and "52" labelled name-Y.
     */
    public static void addParamMenus(Context context, UniformParam param, ArrayList list) {
        ArrayList<UniformParam.Frame> frameArray = param.getFrameArray();
        String name = getInstance().getShowName(context, param.getParamName());
        // Only parameters with a label in the current language are offered, so unlabelled shader
        // uniforms stay hidden.
        if (TextUtils.isEmpty(name)) // 没有相应的属性名称时，不添加
            return;
        // 添加子项
        if (frameArray.size() == 1) {
            list.add(new AdjustMenu(param, name));
        } else if (frameArray.size() == 2) {
            // A floatArray parameter with one keyframe arrives here as two frames (see
            // getParamList), which is what lets a shift pair split into X and Y rows.
            if ("adjustShift".equals(param.getParamName())) {
                list.add(new AdjustMenu(param.getMark() + "1", name + "-X",
                        frameArray.get(0).value));
                list.add(new AdjustMenu(param.getMark() + "2", name + "-Y",
                        frameArray.get(1).value));
            } else if (KEY_FULL_BLEND_TEX_SIZE.equals(param.getParamName())) {
                // Example: value 512 with default 256 gives 2.0; a default of zero or below leaves
                // the raw value, which avoids dividing by zero.
                float defaultValue = frameArray.get(0).getDefaultValue();
                float value = defaultValue > 0 ? frameArray.get(0).value / defaultValue : frameArray
                        .get(0).value;
                list.add(new AdjustMenu(param.getMark() + "1", name + "1",
                        value));
                defaultValue = frameArray.get(1).getDefaultValue();
                value = frameArray.get(1).value;
                value = defaultValue > 0 ? value / defaultValue : value;
                list.add(new AdjustMenu(param.getMark() + "2", name + "2",
                        value));
            } else {
                // Any other two-frame parameter just gets numbered suffixes; the row values are
                // copied from the frames, so editing a row does not change the frame here.
                list.add(new AdjustMenu(param.getMark() + "1", name + "1",
                        frameArray.get(0).value));
                list.add(new AdjustMenu(param.getMark() + "2", name + "2",
                        frameArray.get(1).value));
            }

        }

    }

    /**
     * 重复参数列表是否含有这个参数
     *
     * @param effectRepeats 重复参数列表
     * @param md5           名称
     * @return 如果是含有参数直接返回true，否则直接false
     */
    public static boolean containsParam(ArrayList<ItemEffectRepeat> effectRepeats, String md5) {
        // A null list counts as not containing the name; the first ItemEffectRepeat that reports
        // the name ends the search.
        if (null != effectRepeats) {
            int size = effectRepeats.size();
            for (int i = 0; i < size; i++) {
                if (effectRepeats.get(i).containsParam(md5))
                    return true;
            }
        }
        return false;
    }

    /**
     * 添加一个滤镜
     *
     * @param effect           特效路径
     * @param coreFilterId 滤镜id
     */
    public void add(String effect, int coreFilterId) {
        // A zero id or an empty path is ignored; zero is what getRegistered returns for "not
        // found", so storing it would look the same as a missing entry.
        if (0 != coreFilterId && !TextUtils.isEmpty(effect)) {
            String md5 = MD5.getMD5(effect);
            // Adding the same path again replaces the earlier id.
            md5Ids.put(md5, coreFilterId);
        }
    }

    /**
     * 初始化名称
     *
     * @param key    参数值
     * @param name   中文
     * @param enName 英文
     */
    public final void putNames(String key, String name, String enName) {
        // A repeated key overwrites both labels, so the last putNames call for a key wins.
        showNames.put(key, name);
        englishNames.put(key, enName);
    }

    /**
     * A null array gives null; an empty array gives a zero-length array, not null, which callers
     * then reject through their length check.
     */
    public final float[] parseFloatArray(JSONArray value) {
        float[] data = null;
        if (value != null) {
            try {
                int len = value.length();
                // If an element is not numeric, parsing stops there and null is returned.
                data = new float[len];
                for (int j = 0; j < len; j++) {
                    // getDouble also converts numeric strings; the double is narrowed to float.
                    data[j] = (float) value.getDouble(j);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }

    /**
     * The list is read as UniformParam items; getParamList passes the list it is still building,
     * so a name seen earlier makes later entries with that name be skipped.
     */
    public final boolean containsParamName(ArrayList paramList, String paramName) {
        ArrayList<UniformParam> uniformParams = paramList;
        for (UniformParam uniformParam : uniformParams) {
            if (uniformParam.getParamName().equals(paramName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * init() calls this first so a reload never keeps ids or infos from an earlier load.
     */
    public final void clearRegistrations() {
        md5Ids.clear();
        filterList.clear();
    }

    /**
     * Returns the first directory holding config.json found by walking down only the first
     * subdirectory listFiles returns at each level. Example: root/a/config.json gives root/a. With
     * no config anywhere, root/a/b with no subfolders gives root/a/b, the deepest folder reached,
     * not the original root.
     */
    public final File findConfigDir(File root) {
        File config = new File(root, "config.json");
        if (config.exists()) {
            return root;
        }
        // listFiles gives null when root is not a readable directory, which ends the descent at
        // root.
        File[] sub = root.listFiles(f -> f.isDirectory());
        if (sub != null && sub.length > 0) {
            return findConfigDir(sub[0]);
        }
        return root;
    }

    /**
     * 获取内置资源文件路径
     */
    public String getBuiltInResource(String parent) {
        // Null is returned for an empty parent, an empty or unreadable config, a missing or empty
        // builtInResource value, or malformed JSON.
        String resource = null;
        if (TextUtils.isEmpty(parent)) return resource;
        // The config is read from parent itself, but the resource path is later resolved against
        // the folder findConfigDir picks, which can be a subfolder.
        String input = PathUtils.readTextFile(parent, "config.json");
        if (!TextUtils.isEmpty(input)) {
            try {
                JSONObject config = new JSONObjectEx(input);
                // optString gives an empty string when the key is absent, which the following
                // isEmpty check treats as no resource.
                String builtIn = config.optString(KEY_BUILT_RESOURCE);
                if (!TextUtils.isEmpty(builtIn)) {
                    File root = findConfigDir(new File(parent));
                    // Example: config found in /x with builtInResource "res/a.png" gives
                    // /x/res/a.png.
                    resource = new File(root, builtIn).getAbsolutePath();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resource;
    }

    /**
     * 获取特效属性列表
     *
     * @param parent 特效路径
     * @return 特效属性列表
     */
    public ArrayList<UniformParam> getParamList(String parent) {
        // Returns null for an empty parent or config or on any JSONException not caught per frame,
        // and an empty list when the config has no usable parameters. The top-level uniformParams
        // are read first (int, float, floatArray), then each entry of the effect array (float and
        // floatArray only); a name already collected is skipped, so the first occurrence wins.
        ArrayList<UniformParam> uniformParams = null;
        if (TextUtils.isEmpty(parent)) return null;
        String input = PathUtils.readTextFile(parent, "config.json");
        if (!TextUtils.isEmpty(input)) {
            try {
                uniformParams = new ArrayList<>();
                JSONObjectEx jsEffectConfig = new JSONObjectEx(input);
                JSONArray jsUniformParams = jsEffectConfig.optJSONArray("uniformParams");
                // Holds the current int frame value; it is reassigned for every frame before use.
                float mValueT;
                if (null != jsUniformParams) {
                    for (int i = 0; i < jsUniformParams.length(); i++) {
                        // getJSONObject throws for a non-object element, and that exception
                        // discards the whole result.
                        JSONObject item = jsUniformParams.getJSONObject(i);
                        // Types other than the three handled below are ignored.
                        String type = item.optString("type");
                        if ("int".equals(type)) {
                            String paramName = item.optString("paramName");
                            if (containsParamName(uniformParams, paramName)) // 不添加相同名称的参数列表
                                continue;
                            // A parameter without a frameArray is left out.
                            JSONArray frameArray = item.optJSONArray("frameArray");
                            if (frameArray != null) {
                                UniformParam uniformParam = new UniformParam(paramName, type);
                                for (int j = 0; j < frameArray.length(); j++) {
                                    JSONObject jsFrame = frameArray.optJSONObject(j);

                                    JSONArray jsonArray = jsFrame.optJSONArray("value");
                                    // A one-element array is read with optInt, giving 0 when it is
                                    // not a number; otherwise getDouble is used and the value is
                                    // not rounded. Example: value [3] gives 3.0 and value 2.5
                                    // stays 2.5. A missing or non-numeric value throws and makes
                                    // the method return null.
                                    if (null != jsonArray && jsonArray.length() == 1) {
                                        mValueT = jsonArray.optInt(0, 0);
                                    } else {
                                        mValueT = (float) jsFrame.getDouble("value");
                                    }
                                    // optDouble gives NaN when time is missing.
                                    UniformParam.Frame smFrame = new UniformParam.Frame((float) jsFrame.optDouble("time"), mValueT);

                                    // The tag list is read from the parameter, not from the frame,
                                    // so every frame of this parameter gets the same tags; a
                                    // non-integer tag throws and discards the whole result.
                                    final JSONArray jsUniformParamFrameTags = item.optJSONArray("list");
                                    if (null != jsUniformParamFrameTags) {
                                        final int[] jsTags = new int[jsUniformParamFrameTags.length()];
                                        for (int index = 0; index < jsTags.length; index++) {
                                            jsTags[index] = jsUniformParamFrameTags.getInt(index);
                                        }
                                        smFrame.setTAG(jsTags);
                                    }
                                    uniformParam.addFrame(smFrame);
                                }
                                // A parameter that ended up with no frames is dropped.
                                if (uniformParam.getFrameArray().size() > 0) {
                                    uniformParams.add(uniformParam);
                                }
                            }
                        } else if ("float".equals(type)) {
                            String paramName = item.optString("paramName");
                            if (containsParamName(uniformParams, paramName)) // 不添加相同名称的参数列表
                                continue;
                            JSONArray frameArray = item.optJSONArray("frameArray");
                            if (frameArray != null) {
                                UniformParam uniformParam = new UniformParam(paramName, type);
                                for (int j = 0; j < frameArray.length(); j++) {
                                    JSONObject jsFrame = frameArray.optJSONObject(j);
                                    // Unlike the int branch, a bad float frame is skipped rather
                                    // than aborting the parse.
                                    try {
                                        float value = (float) jsFrame.getDouble("value");
                                        uniformParam.addFrame(new UniformParam.Frame((float) jsFrame.optDouble("time"), value));
                                    } catch (JSONException e) {
                                        JSONArray jsonArray = jsFrame.optJSONArray("value");
                                        if (jsonArray != null && jsonArray.length() == 1) { //部分参数存在数值误传成数组
                                            try {
                                                float value = (float) jsonArray.optDouble(0);
                                                uniformParam.addFrame(new UniformParam.Frame((float) jsFrame.optDouble("time"), value));
                                            } catch (NumberFormatException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                        // The stack trace is printed even when the one-element
                                        // array fallback added the frame.
                                        e.printStackTrace();
                                    }
                                }
                                if (uniformParam.getFrameArray().size() > 0) {
                                    uniformParams.add(uniformParam);
                                }
                            }
                        } else if ("floatArray".equals(type)) {
                            String paramName = item.optString("paramName");
                            if (containsParamName(uniformParams, paramName)) // 不添加相同名称的参数列表
                                continue;
                            JSONArray frameArray = item.optJSONArray("frameArray");
                            if (frameArray != null) {
                                UniformParam uniformParam = new UniformParam(paramName, type);
                                for (int j = 0; j < frameArray.length(); j++) {
                                    JSONObject jsFrame = frameArray.optJSONObject(j);
                                    // Only two-element values are kept, and each becomes two
                                    // frames with the same time, first component then second.
                                    // Example: time 0 with value [0.5, 1.0] gives frames (0, 0.5)
                                    // and (0, 1.0).
                                    float[] value = parseFloatArray(jsFrame.optJSONArray("value"));
                                    if (value != null && value.length == 2) {
                                        float time = (float) jsFrame.optDouble("time");
                                        for (float component : value) {
                                            uniformParam.addFrame(new UniformParam.Frame(time, component));
                                        }
                                    }
                                }
                                if (uniformParam.getFrameArray().size() > 0) {
                                    uniformParams.add(uniformParam);
                                }
                            }
                        }
                    }
                }
                // Second pass over the nested effects; names already taken from the top-level list
                // keep their earlier definition.
                JSONArray jsEffect = jsEffectConfig.optJSONArray("effect");
                if (null != jsEffect) {
                    for (int index = 0; index < jsEffect.length(); index++) {
                        jsUniformParams = jsEffect.optJSONObject(index).optJSONArray("uniformParams");
                        if (null != jsUniformParams) {
                            for (int i = 0; i < jsUniformParams.length(); i++) {
                                String type = jsUniformParams.optJSONObject(i).optString("type");
                                // Int parameters inside effect entries are not read.
                                if ("float".equals(type)) {
                                    String paramName = jsUniformParams.optJSONObject(i).optString("paramName");
                                    if (containsParamName(uniformParams, paramName)) // 不添加相同名称的参数列表
                                        continue;
                                    JSONArray frameArray = jsUniformParams.optJSONObject(i).optJSONArray("frameArray");
                                    if (frameArray != null) {
                                        UniformParam uniformParam = new UniformParam(paramName, type);
                                        for (int j = 0; j < frameArray.length(); j++) {
                                            JSONObject jsFrame = frameArray.optJSONObject(j);
                                            JSONArray jsonArray = null;
                                            float value = 0;
                                            // In this pass a failing frame is skipped without
                                            // printing a trace.
                                            try {
                                                value = (float) jsFrame.getDouble("value");
                                                uniformParam.addFrame(new UniformParam.Frame((float) jsFrame.optDouble("time"), value));
                                            } catch (JSONException e) {
                                                jsonArray = jsFrame.optJSONArray("value");
                                                if (jsonArray != null && jsonArray.length() == 1) { //部分参数存在数值误传成数组
                                                    try {
                                                        value = (float) jsonArray.optDouble(0);
                                                        uniformParam.addFrame(new UniformParam.Frame((float) jsFrame.optDouble("time"), value));
                                                    } catch (NumberFormatException ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // Same rule as above: a parameter with no frames is not
                                        // kept.
                                        if (!uniformParam.getFrameArray().isEmpty()) {
                                            uniformParams.add(uniformParam);
                                        }
                                    }
                                } else if ("floatArray".equals(type)) {
                                    String paramName = jsUniformParams.optJSONObject(i).optString("paramName");
                                    if (containsParamName(uniformParams, paramName)) // 不添加相同名称的参数列表
                                        continue;
                                    JSONArray frameArray = jsUniformParams.optJSONObject(i).optJSONArray("frameArray");
                                    if (frameArray != null) {
                                        UniformParam uniformParam = new UniformParam(paramName, type);
                                        for (int j = 0; j < frameArray.length(); j++) {
                                            JSONObject jsFrame = frameArray.optJSONObject(j);
                                            float[] value = parseFloatArray(jsFrame.optJSONArray("value"));
                                            if (value != null && value.length == 2) {
                                                float time = (float) jsFrame.optDouble("time");
                                                for (float component : value) {
                                                    uniformParam.addFrame(new UniformParam.Frame(time, component));
                                                }
                                            }
                                        }
                                        if (uniformParam.getFrameArray().size() > 0) {
                                            uniformParams.add(uniformParam);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Any uncaught JSONException throws away the partly built list, so callers see the
                // same null as for a missing config.
                e.printStackTrace();
                uniformParams = null;
            }
        }
        return uniformParams;
    }

    /**
     * Linear search of the loaded infos by core id; null when none matches.
     */
    public EffectFilterInfo getRegisterFilterInfo(int coreFilterId) {
        int size = filterList.size();
        for (int i = 0; i < size; i++) {
            EffectFilterInfo info = (EffectFilterInfo) filterList.get(i);
            if (info.getCoreFilterId() == coreFilterId) {
                return info;
            }
        }

        return null;
    }

    /**
     * 是否已注册
     *
     * @param effect file的路径
     * @return 返回滤镜。如果没有找到就返回0
     */
    public int getRegistered(String effect) {
        // The path goes through the same MD5.getMD5 call as add, so only the identical path string
        // finds the id; a path spelled differently, for example with a trailing slash, gives a
        // different key and returns 0.
        int filterId = 0;
        if (!TextUtils.isEmpty(effect)) {
            String md5 = MD5.getMD5(effect);
            // The entries are scanned and the first equal key ends the loop.
            for (Map.Entry<String, Integer> item : (Iterable<Map.Entry<String, Integer>>) md5Ids.entrySet()) {
                if (item.getKey().equals(md5)) {
                    Integer id = item.getValue();
                    // A null stored value leaves the result at 0, the same as not registered.
                    if (id != null) {
                        filterId = id;
                    }
                    break;
                }
            }
        }
        return filterId;
    }

    /**
     * Returns null for an empty parent or config, otherwise a list with one ItemEffectRepeat per
     * effectRepeatParam entry. On a JSONException the items parsed before it are kept and
     * returned, unlike getParamList.
     */
    public ArrayList<ItemEffectRepeat> getRepeatParamList(String parent) {
        if (TextUtils.isEmpty(parent)) return null;
        String input = PathUtils.readTextFile(parent, "config.json");
        if (TextUtils.isEmpty(input)) return null;
        ArrayList<ItemEffectRepeat> listEffectRepeats = new ArrayList<>();
        try {
            JSONObjectEx jsEffectConfig = new JSONObjectEx(input);
            JSONArray array = jsEffectConfig.optJSONArray("effectRepeatParam");
            if (null != array) {
                for (int i = 0; i < array.length(); i++) {
                    ArrayList<UniformParam> params = new ArrayList<>();
                    JSONObject object = array.getJSONObject(i);

                    String name = null;
                    // name stays null when the entry has no name key.
                    if (object.has("name"))
                        name = object.optString("name");

                    // repeatNum becomes a float parameter with a single frame at time 0; a
                    // non-numeric value throws and stops the loop with earlier items kept.
                    if (object.has("repeatNum")) {
                        UniformParam param = new UniformParam("repeatNum", "float");
                        param.addFrame(new UniformParam.Frame(0, (float) object.getDouble("repeatNum")));
                        params.add(param);
                    }
                    listEffectRepeats.add(new ItemEffectRepeat(name, params));
                }
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return listEffectRepeats;
    }

    public String getShowName(Context context, String key) {
        // English selects the English names, and every other language uses the Chinese map. An
        // unknown key returns null either way.
        if (ChangeLanguageHelper.isEn(context)) {
            return (String) englishNames.get(key);
        }
        return (String) showNames.get(key);
    }

    /**
     * With a null or empty EffectData list the method returns with registrations cleared and
     * filterList left as the emptied list.
     */
    public void init() {
        clearRegistrations();
        EffectData effectData = EffectData.getInstance();
        List<EffectFilterInfo> list = effectData.getAll();
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            EffectFilterInfo info = list.get(i);
            // init(info) must run before add, since it writes the core id that add stores; if
            // registration fails, add sees whatever id the info already held and skips it when
            // that is 0.
            init(info);
            add(info.getFile(), info.getCoreFilterId());
        }
        // The loaded list itself becomes filterList, so getRegisterFilterInfo searches every
        // loaded info, including ones whose registration failed.
        setFilterList(list);
    }


    /**
     * Replaces the list reference under the instance lock.
     */
    public synchronized void setFilterList(List<EffectFilterInfo> filterList) {
        this.filterList = filterList;
    }

    /**
     * 获取特效调节选项列表
     *
     * @param keyFrame 特效关键帧
     */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectKeyFrame keyFrame) {
        // The overall speed row uses mark "0" and comes first, followed by the parameter rows in
        // the key frame's parameter order.
        ArrayList<AdjustMenu> uniformParamList = new ArrayList<>();
        // Only a key frame with a positive duration gets the speed row.
        if (keyFrame.getDuration() > 0)
            uniformParamList.add(new AdjustMenu("0", context.getString(R.string.vemultitrack_single_time), keyFrame.getSpeed())); // 整体速度
        // 添加子项
        ArrayList<UniformParam> list = keyFrame.getUniformParamList();
        for (UniformParam p : list) {
            addParamMenus(context, p, uniformParamList);
        }
        return uniformParamList;
    }

    /**
     * 获取特效调节选项列表
     *
     * @param info 特效信息
     */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectInfo info) {
        // Same layout as the key-frame version: a speed row with mark "0" when the duration is
        // positive, then rows for labelled parameters in list order.
        ArrayList<AdjustMenu> uniformParamList = new ArrayList<>();
        if (info.getDuration() > 0) {
            uniformParamList.add(new AdjustMenu("0", context.getString(R.string.vemultitrack_single_time), info.getSpeed())); // 整体速度
        }
        ArrayList<UniformParam> list = info.getUniformParamList();
        for (UniformParam p : list) {
            addParamMenus(context, p, uniformParamList);
        }
        return uniformParamList;

    }

    /**
     * Registers the effect folder through AlvaZaHelper; on success copies the id, color and
     * duration into info and returns true. A null info or a null filter returns false and leaves
     * info unchanged.
     */
    public boolean init(EffectFilterInfo info) {
        if (info == null) {
            return false;
        }
        IEffect filter = AlvaZaHelper.registerEffect(info.getLocalPath());
        if (filter != null) {
            info.setCoreFilterId(filter.getId());
            info.setColor(filter.getColor());
            info.setDuration(filter.getDuration());
            return true;
        }
        return false;
    }

}
