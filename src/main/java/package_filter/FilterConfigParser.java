/*
 * Turns a JSON effect description into a VisualCustomFilter. buildFilter checks version gates,
 * then either configures one filter directly or, for ver 2 and up with an "effect" array, builds a
 * group of named filters wired by their "inputEffect" lists and returns the output node. Shader
 * files, texture inputs and keyframed uniforms are resolved against the config's path:
 * applyShaders sets the shaders and then calls applyTextureParams and applyUniformParams. Extra
 * "other" filters, a script with its scriptConfig values, and repeat parameters are attached
 * afterwards. Inputs named with the "alvaza:" prefix come from customFilterCache, a static map
 * shared by every parse, so the same string always gives the same filter object.
 */
package package_filter;

import android.content.Context;
import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.models.VisualCustomFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterConfigParser {

    /**
     * Keyed by the full "alvaza:" string and filled only by getOrCreateCoreFilter. Nothing in this
     * class removes entries, so they stay for as long as the class is loaded and are shared by
     * every filter graph that names them. It is a raw map, so values are cast when read.
     */
    public final static LinkedHashMap customFilterCache = new LinkedHashMap();  //缓存当前使用到的内置滤镜对象，使用 LinkedHashMap 保证顺序

    /**
     * Returns null when the config needs a newer core than CoreHelper reports, or when a group
     * build finds no output node. A JSONException from a required key, such as "name" in an
     * "other" entry, propagates to the caller.
     */
    public static VisualCustomFilter buildFilter(Context context, JSONObjectEx json, String path, boolean transition) throws JSONException {

        // A missing minCoreVer reads as 0, so the check passes for any core version of 0 or more.
        if (json.optInt("minCoreVer") > CoreHelper.getVersionCode())
            return null;
        int ver = json.optInt("ver", 0);
        // -1 marks an absent duration. Only positive values reach setDuration, so 0 or a missing
        // key leaves it uncalled.
        float duration = (float)json.optDouble("duration", -1);

        // 如果有分组滤镜，优先加载
        JSONArray jsonGroup = json.optJSONArray("effect");

        VisualCustomFilter filter;
        // Configs below ver 2 ignore "effect" even when it is present, and ver 2+ configs without
        // it also take this single-filter path.
        if (ver < 2 || jsonGroup == null) {
            String custom = json.optString("builtIn", "");
            if (TextUtils.isEmpty(custom))
                filter = new VisualCustomFilter(transition);
            else
                filter = new VisualCustomFilter(transition, custom);

            // The single-filter name is read here only from ver 2. The later has("name") check
            // sets it again for any version when the key exists.
            if(ver>=2)
                filter.setName(json.optString("name", ""));

            if (duration > 0)
                filter.setDuration(duration);
            // A nit of 0 or absent asks for the current frame to be appended as
            // "inputImageTexture". For transitions the flag has no effect, because applyShaders
            // then always uses TEXTURE_APPEND_TYPE_TWO.
            applyShaders(context, filter, transition, json, path, json.optInt("nit") == 0, null);
            // Runs after applyShaders so that "from" and "to" are placed in front of the textures
            // already parsed from JSON.
            if (transition)
                addDefaultTransitionTextures(filter);
        } else {
            // Gives the group's output node, or null when several effects leave no candidate with
            // inputs. cacheImagePath is null on this path.
            filter = buildFilterGroup(context, jsonGroup, transition, duration, path, null);
            if (filter == null)
                return null;
        }

        // repeatMode is read only from ver 5 on; older configs never call setRepeatMode.
        if(ver >= 5){
            filter.setRepeatMode(json.optInt("repeatMode",0));
        }

        // Each "other" entry becomes its own filter. applyShaders gets false for both the
        // transition and frame-texture flags, so it uses TEXTURE_APPEND_TYPE_NONE, although the
        // constructor still receives the transition flag.
        JSONArray jsonOther = json.optJSONArray("other");
        if (jsonOther != null) {
            List otherList = new ArrayList();
            for (int i = 0; i < jsonOther.length(); i++) {
                JSONObject jsonObjItem = jsonOther.getJSONObject(i);

                VisualCustomFilter other;
                String custom = jsonObjItem.optString("builtIn", "");
                if (TextUtils.isEmpty(custom))
                    other = new VisualCustomFilter(transition);
                else
                    other = new VisualCustomFilter(transition, custom);

                other.setVersion(ver);
                // getString throws when an entry has no name, and that aborts the whole build.
                other.setName(jsonObjItem.getString("name"));
                applyShaders(context, other, false, jsonObjItem, path, false, null);
                other.setLevel(jsonObjItem.optInt("level"));
                otherList.add(other);
            }
            filter.setOther(otherList);
        }

        // The script is attached only if the resolved file exists, and scriptConfig is read only
        // in that case.
        if (json.has("script")) {
            String script = resolvePath(path, json.optString("script"));
            if (FileUtils.isExist(context, script)) {
                filter.setScript(script);
                applyScriptConfig(json, filter);
            }
        }

        // This overrides any name set earlier, including the effect name of a group's output node.
        if (json.has("name"))
            filter.setName(json.getString("name"));
        filter.setVersion(ver);
        //这里来设置参数，Array
        JSONArray repeatNumArray = json.optJSONArray("effectRepeatParam");
        if (repeatNumArray != null && repeatNumArray.length() > 0){
            for (int i = 0; i < repeatNumArray.length(); i++){
                JSONObject repeatObj = repeatNumArray.optJSONObject(i);

                if(repeatObj != null){
                    String []nameArr = null;
                    JSONArray nameArray = repeatObj.optJSONArray("nameArray");
                    if( nameArray!= null && nameArray.length() > 0 ){
                        nameArr = new String[nameArray.length()];
                        for (int j = 0; j < nameArray.length(); j++){
                            // Null entries become empty strings instead of being skipped, so
                            // nameArr keeps the JSON array's length.
                            nameArr[j] = nameArray.optString(j,"");
                        }
                    }
                    filter.setInputsRepeatParam("repeatNum",(float)repeatObj.optDouble("repeatNum",.5),repeatObj.optInt("max",20),nameArr);
                    filter.setBufferImageScale((float)repeatObj.optDouble("textureScale",1));
                }
            }
        }

        return filter;
    }

    /**
     * Returns true at the first non-empty entry without the "alvaza:" prefix. Otherwise the result
     * follows the last entry. ["alvaza:a", ""] gives false, ["", "alvaza:a"] gives true, and null
     * or [] gives false.
     */
    public static boolean hasAlvazaInput(JSONArray inputArray){
        if(inputArray == null)
            return false;
        boolean ret = false;
        for (int j = 0; j < inputArray.length(); j++) {
            String inputTemp = inputArray.optString(j);
            if (!TextUtils.isEmpty(inputTemp)) {
                if (inputTemp.startsWith("alvaza:"))
                {
                    ret = true;
                }
                else
                {
                    return true;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public static String resolvePath(String assetPath, String source) {
        boolean isAssetPath = assetPath.startsWith("asset://");
        assetPath = assetPath.replaceFirst("asset://", "");
        return isAssetPath ? "asset://" + new File(assetPath, source).toString() : new File(assetPath, source).toString();
    }

    // 根据是否为转场滤镜确定贴图追加类型
    public static void applyShaders(Context context, VisualCustomFilter filter, boolean isTransitionFilter, JSONObject json, String assetPath, boolean hasFrameTexture, String cacheImagePath) throws JSONException {

        // frag shader
        String frag = resolvePath(assetPath, json.optString("fragShader"));
        // The shader is set only when the resolved file exists; otherwise the filter keeps
        // whatever fragment shader it already had.
        if (FileUtils.isExist(context, frag))
            filter.setFragmentShader(frag);

        String vert = json.optString("vertShader");
        // The vertex shader is optional: an empty vertShader is not resolved at all.
        if (!TextUtils.isEmpty(vert))
        {
            vert = resolvePath(assetPath, vert);
            if (FileUtils.isExist(context, vert))
                filter.setVertexShader(vert);
        }

        // Transitions ignore hasFrameTexture. Their TEXTURE_APPEND_TYPE_TWO value only stops
        // applyTextureParams from clearing the textures to null when no entries parse.
        if (isTransitionFilter) {
            applyShaderParams(json, filter, assetPath, TEXTURE_APPEND_TYPE_TWO, cacheImagePath);
            return;
        }

        int position = hasFrameTexture ? TEXTURE_APPEND_TYPE_CUR : TEXTURE_APPEND_TYPE_NONE;
        applyShaderParams(json, filter, assetPath, position, cacheImagePath);
    }

    /**
     * These are bit flags tested with & in applyTextureParams. CUR (1) may prepend
     * "inputImageTexture", and TWO (2) blocks the reset to null; a combined value such as 3 does
     * both.
     */
    public static final int TEXTURE_APPEND_TYPE_NONE = 0;
    public static final int TEXTURE_APPEND_TYPE_CUR = 1;
    public static final int TEXTURE_APPEND_TYPE_TWO = 2;
    /**
     * Passes a null Context, so every texture path check in addTextureResource runs with null. The
     * shader checks in applyShaders use the caller's context.
     */
    public static void applyShaderParams(JSONObject json, VisualCustomFilter filter, String assetPath, int textureAppendType,String cacheImagePath) throws JSONException {
        applyParams(null, json, filter, assetPath, textureAppendType, cacheImagePath);
    }

    /**
     * Textures are applied before uniforms. addTextureResource reads filter.getDuration() to space
     * out image sequences, so any setDuration call must come first.
     */
    public static void applyParams(Context context, JSONObject json, VisualCustomFilter filter, String assetPath, int textureAppendType, String cacheImagePath) throws JSONException {
        applyTextureParams(context, json.optJSONArray("textureParams"), filter, assetPath, textureAppendType,cacheImagePath);
        applyUniformParams(json.optJSONArray("uniformParams"), filter);
    }

    public static void applyTextureParams(Context context, JSONArray array, VisualCustomFilter filter, String assetPath, int textureAppendType,String cacheImagePath) throws JSONException {

        List<TextureResource> resources = new ArrayList<>();

        // A null or missing textureParams array counts as zero entries.
        int l = array == null ? 0 : array.length();
        for (int i = 0; i < l; i++) {
            JSONObject object = array.getJSONObject(i);
            // getJSONObject throws on an entry that is not an object, which stops the parse.
            addTextureResource(context, object, filter.getDuration(), resources, assetPath, cacheImagePath);
        }

        if (!resources.isEmpty()) {
            boolean hasImage = false;
            for (TextureResource resource : resources) {
                // A resource already of type 1 suppresses the default current-image input below.
                if (resource.getResourceType() == 1) {
                    hasImage = true;
                    break;
                }
            }

            // 没有类型为 1 的贴图时，添加默认当前图片输入
            if (!hasImage && (textureAppendType & TEXTURE_APPEND_TYPE_CUR) == TEXTURE_APPEND_TYPE_CUR) {
                // Inserted at index 0 so that it comes before every parsed texture. For example,
                // one image entry with CUR set becomes [inputImageTexture, image].
                resources.add(0, new TextureResource("inputImageTexture"));
            }

            TextureResource[] textureResources = new TextureResource[resources.size()];
            resources.toArray(textureResources);
            filter.setTextureResources(textureResources);

        } else if ((textureAppendType & TEXTURE_APPEND_TYPE_TWO) != TEXTURE_APPEND_TYPE_TWO
                && (textureAppendType & TEXTURE_APPEND_TYPE_CUR) != TEXTURE_APPEND_TYPE_CUR) {
            // Reached only when nothing parsed and neither bit is set (TEXTURE_APPEND_TYPE_NONE).
            // With CUR or TWO and no entries, the filter's existing texture list is left as it
            // was.
            filter.setTextureResources(null);
        }
    }

    /**
     * Picks the resource kind from the JSON type of "source": a string gives one image, an array
     * gives a timed image sequence, and no source gives a named input. At most one resource is
     * appended.
     */
    public static void addTextureResource(Context context, JSONObject object, float duration, List resources, String assetPath, String cacheImagePath) {

        String name = object.optString("paramName", "");

        Object source = null;
        if (object.has("source"))
            source = object.opt("source");

        if (source instanceof String) {

            // 存在图片
            String image = resolvePath(assetPath, (String) source);
            // A missing image file adds nothing, so no texture is created for that paramName.
            if (FileUtils.isExist(context, image)) {

                String wrapString = object.optString("wrapMode", "");

                // "warpMode" is read as a fallback when "wrapMode" is absent or empty.
                if(TextUtils.isEmpty(wrapString))
                {
                    wrapString = object.optString("warpMode", "");
                }

                TextureResource.TextureWarpMode wrapMode = TextureResource.TextureWarpMode.ClampToEdge;
                // The comparison ignores case; unknown or empty strings keep ClampToEdge.
                if ("Repeat".toLowerCase().equals(wrapString.toLowerCase())) {
                    wrapMode = TextureResource.TextureWarpMode.Repeat;
                } else if ("MirroredRepeat".toLowerCase().equals(wrapString.toLowerCase())) {
                    wrapMode = TextureResource.TextureWarpMode.MirroredRepeat;
                }

                String filterModeString = object.optString("filterMode", "");
                // Anything other than "nearest", in any case, keeps Linear.
                TextureResource.TextureFilterMode filterMode = TextureResource.TextureFilterMode.Linear;
                if ("Nearest".toLowerCase().equals(filterModeString.toLowerCase())) {
                    filterMode = TextureResource.TextureFilterMode.Nearest;
                }

                TextureResource resource = new TextureResource(name, 2, image, wrapMode, filterMode);
                resources.add(resource);

            }
        } else if (source instanceof JSONArray) {

            // 存在图片列表
            duration = Math.max(1, duration);

            // duration was raised to at least 1 just above, so an unset or zero duration still
            // spreads the frames.
            TextureResource resource = new TextureResource(name, null);
            JSONArray array = (JSONArray) source;
            // Each slot is (int)(duration*1000) divided by the item count. For example, duration
            // 2.0 with 4 images gives 500, so the frames start at 0, 500, 1000 and 1500.
            int averageDuration = (int) (duration * 1000.0F) / array.length();
            for (int j = 0; j < array.length(); j++) {

                Object sourceItem = array.opt(j);
                if (sourceItem instanceof String) {
                    String image = resolvePath(assetPath, (String) array.opt(j));
                    if (FileUtils.isExist(context, image)) {
                        // Start times come from the item's index, so a missing file leaves a gap
                        // at its slot instead of shifting the later frames.
                        resource.addResourcePathAtTime(image, averageDuration * j);
                    }
                }
            }

            // The sequence resource is added even if none of its files was found.
            resources.add(resource);

        } else if (!object.has("source") && object.has("paramName")) {
            // With no source, "currentFrameTexture" uses cacheImagePath as a Repeat-wrapped image
            // when that file exists, and otherwise a plain named resource. Any other name gets
            // inputEffectIndex, which is -1 when unset. Entries with neither source nor paramName
            // add nothing.
            if(name.equals("currentFrameTexture")){
                if (FileUtils.isExist(context, cacheImagePath)) {
                    TextureResource resource = new TextureResource(name, 2,cacheImagePath,TextureResource.TextureWarpMode.Repeat);
                    resources.add(resource);
                }else {
                    TextureResource resource = new TextureResource(name);
                    resources.add(resource);
                }
            } else {
                int index = object.optInt("inputEffectIndex", -1);
                TextureResource resource = new TextureResource(name, index);
                resources.add(resource);
            }

        }
    }

    /**
     * Copies each scriptConfig key by its JSON type: Integer becomes int, Double becomes float and
     * String stays String. Arrays are typed by their first element, Integer giving int[] and
     * Double giving float[]. Other value types, such as Long, Boolean or nested objects, and empty
     * arrays are dropped.
     */
    public static void applyScriptConfig(JSONObjectEx json, VisualCustomFilter filter) {
        JSONObject jsonObjScriptConfig = json.optJSONObject("scriptConfig");
        if (jsonObjScriptConfig != null) {
            Iterator<String> iterator = jsonObjScriptConfig.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObjScriptConfig.opt(key);
                if (value instanceof Integer)
                    filter.appendScriptConfig(key, (int) value);
                else if (value instanceof Double)
                    filter.appendScriptConfig(key, ((Double) value).floatValue());
                else if (value instanceof String)
                    filter.appendScriptConfig(key, (String) value);
                else if (value instanceof JSONArray) {
                    JSONArray jsonArrayTemp = (JSONArray) value;
                    if (jsonArrayTemp.length() > 0) {
                        // A mixed array is typed by its first element. [1, 2.5] goes to
                        // toIntArray, which truncates 2.5 to 2, while [2.5, 1] goes to
                        // toFloatArrayLoose, which reads 1 as 1.0.
                        if (jsonArrayTemp.opt(0) instanceof Integer) {
                            int[] arrayInt = toIntArray(jsonArrayTemp);
                            filter.appendScriptConfig(key, arrayInt);
                        } else if (jsonArrayTemp.opt(0) instanceof Double) {
                            float[] arrayFloat = toFloatArrayLoose(jsonArrayTemp);
                            filter.appendScriptConfig(key, arrayFloat);
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepends "from" and "to" unless the filter already has at least two textures and one of them
     * is type 1. With fewer than two, they are added even if a type-1 texture exists. Existing
     * textures follow in order, so [a] becomes [from, to, a].
     */
    public static void addDefaultTransitionTextures(VisualCustomFilter filter) {
        TextureResource[] textureResources = filter.getTextureResources();
        int size = textureResources == null ? 0 : textureResources.length;
        if (size >= 2) {
            boolean hasImageResource = false;
            for (TextureResource item : textureResources) {
                if (item.getResourceType() == 1) {
                    hasImageResource = true;
                    break;
                }
            }
            if (hasImageResource) {
                return;
            }
        }
        List temp = new ArrayList();
        temp.add(new TextureResource("from"));
        temp.add(new TextureResource("to"));
        if (textureResources != null) {
            Collections.addAll(temp, textureResources);
        }
        TextureResource[] finalTextures = new TextureResource[temp.size()];
        temp.toArray(finalTextures);
        filter.setTextureResources(finalTextures);
    }

    /**
     * Each entry goes to applyUniformParam in order; getJSONObject throws on an entry that is not
     * an object.
     */
    public static void applyUniformParams(JSONArray jsonArray, VisualCustomFilter filter) throws JSONException {
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    applyUniformParam(jsonArray.getJSONObject(i), filter);
                }
            }
        }
    }

    /**
     * Builds one UniformValue per keyframe, spanning from the previous keyframe's time to its own,
     * with "time" in seconds converted to milliseconds. For example, times 0.5 and 1.2 give spans
     * 0–500 and 500–1200. A missing or empty frameArray returns without setting any uniform.
     */
    public static void applyUniformParam(JSONObject jsonObject, VisualCustomFilter filter) throws JSONException {

        String type = jsonObject.optString("type", "");

        JSONArray array = jsonObject.optJSONArray("frameArray");
        if (array == null)
            return;

        int length = array.length();
        if (length <= 0)
            return;

        UniformValue[] values = new UniformValue[length];
        int previousTime = 0;
        for (int position = 0; position < length; position++) {
            JSONObject item = array.getJSONObject(position);
            // A missing "time" makes optDouble return NaN, which the int cast turns into 0.
            int currentTime = (int) ((float) item.optDouble("time") * 1000);
            // Type matching ignores case. With an unrecognised type no slot is filled, and values
            // is still passed to setUniform with every element null.
            if ("floatArray".equalsIgnoreCase(type)) {
                float[] floatArray = toFloatArray(item.getJSONArray("value"));
                // getJSONArray throws when "value" is missing, and toFloatArray returns non-null
                // for any array it is given.
                if (floatArray != null) {
                    values[position] = new UniformValue(previousTime, currentTime, floatArray);
                }
            } else if ("float".equalsIgnoreCase(type)) {
                float value[];
                JSONArray jsonArray = item.optJSONArray("value");
                if(jsonArray != null){
                    value = toFloatArray(jsonArray);
                }else{
                    // A scalar "value" is wrapped in a one-element array; a missing value gives 0.
                    value = new float[]{(float) item.optDouble("value", 0)};
                }
                values[position] = new UniformValue(previousTime, currentTime, value);
            } else if ("matrix4x4".equalsIgnoreCase(type)) {
                JSONArray matrixArray = item.getJSONArray("value");
                UniformValue value = new UniformValue(previousTime, currentTime);
                value.setValue(toMatrix4f(matrixArray));
                values[position] = value;
            } else if ("int".equalsIgnoreCase(type)) {
                JSONArray jsonArray = item.optJSONArray("value");
                UniformValue value;
                if(jsonArray != null){
                    // Only the first element of an array value is used.
                    value = new UniformValue(previousTime, currentTime, jsonArray.getInt(0));
                }else{
                    int intValue = item.optInt("value", 0);
                    value = new UniformValue(previousTime, currentTime, intValue);
                }
                values[position] = value;
            }
            // previousTime advances on every frame, so each span starts where the previous one
            // ended.
            previousTime = currentTime;
        }

        String param = jsonObject.optString("paramName");
        // Only repeat == 1 turns repeating on; any other number counts as off.
        boolean repeat = jsonObject.optInt("repeat", 0) == 1;
        filter.setUniform(param, values, repeat);
    }

    /**
     * getDouble throws for non-numeric items, unlike toFloatArrayLoose. A null array gives null.
     */
    public static float[] toFloatArray(JSONArray array) throws JSONException {
        if (array != null) {
            int length = array.length();
            float[] floatArray = new float[length];
            for (int i = 0; i < length; i++) {
                double item = array.getDouble(i);
                floatArray[i] = (float) item;
            }
            return floatArray;
        }
        return null;
    }

    /**
     * Each row's items fill value[i*4 + j] in order, and the array is then handed to Matrix4f.
     * Anything other than exactly four rows leaves all sixteen cells 0, and a short row leaves its
     * remaining cells 0.
     */
    public static Matrix4f toMatrix4f(JSONArray array) throws JSONException {
        float[] value = new float[16];
        if (array != null && array.length() == 4) {
            for (int i = 0; i < 4; i++) {
                JSONArray jsonArray = array.getJSONArray(i);
                int length = jsonArray.length();
                for (int j = 0; j < length; j++) {
                    double item = jsonArray.getDouble(j);
                    value[i * 4 + j] = (float) item;
                }
            }
        }
        return new Matrix4f(value);
    }

    /**
     * A non-numeric item becomes NaN through optDouble instead of throwing.
     */
    public static float[] toFloatArrayLoose(JSONArray jsonArray) {
        float[] floatArray = new float[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            double optDouble = jsonArray.optDouble(i);
            floatArray[i] = (float) optDouble;
        }
        return floatArray;
    }

    /**
     * A non-numeric item becomes 0, and decimals are truncated.
     */
    public static int[] toIntArray(JSONArray jsonArray) {
        int[] intArray = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            int optInt = jsonArray.optInt(i);
            intArray[i] = optInt;
        }
        return intArray;
    }

    // 创建分组的自定义滤镜
    public static VisualCustomFilter buildFilterGroup(Context context, JSONArray jsonArray, boolean isTransitionFilter, float duration, String assetPath, String cacheImagePath) throws JSONException {

        // 1. 创建多个 filter 对象
        LinkedHashMap groupFilters = new LinkedHashMap();
        // The first pass creates and registers every effect by name, so the second pass can
        // resolve inputs that refer to effects listed later.
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            JSONObject jsonObjEffect = jsonArray.getJSONObject(i);
            String custom = jsonObjEffect.optString("builtIn", "");
            VisualCustomFilter filter;
            if(TextUtils.isEmpty(custom))
                filter = new VisualCustomFilter(isTransitionFilter);
            else
                filter = new VisualCustomFilter(isTransitionFilter, custom);

            filter.setName(jsonObjEffect.getString("name"));
            if (duration > 0)
                filter.setDuration(duration);
            // Keyed by name, so a later effect with a duplicate name replaces the earlier one in
            // the map, even though both were configured.
            groupFilters.put(filter.getName(), filter);

            applyShaders(context, filter, isTransitionFilter, jsonObjEffect, assetPath, jsonObjEffect.optInt("nit") == 0, cacheImagePath);
        }

        // 2. 配置 filter 对象的依赖
        List inputList = new ArrayList();
        // The second pass wires inputs. Only effects whose hasAlvazaInput result is true get
        // setInput; the others get no input list, and a transition effect gets the default from/to
        // textures instead.
        for (int i = 0; i < l; i++) {
            JSONObject jsonObjEffect = jsonArray.getJSONObject(i);
            VisualCustomFilter targetFilter = (VisualCustomFilter) groupFilters.get(jsonObjEffect.getString("name"));
            if (targetFilter == null)
                continue;

            JSONArray jsonArrayInput = jsonObjEffect.optJSONArray("inputEffect");
            if (hasAlvazaInput(jsonArrayInput)) {
                List temp = new ArrayList();
                for (int j = 0; j < jsonArrayInput.length(); j++) {
                    String inputTemp = jsonArrayInput.getString(j);
                    if (inputTemp.startsWith("alvaza:"))
                    {
                        // The same "alvaza:" string always yields the same shared object, via
                        // customFilterCache.
                        VisualCustomFilter systemFilter = getOrCreateCoreFilter(inputTemp);
                        temp.add(systemFilter);
                    }
                    else
                    {
                        // An unknown name puts null into temp, which keeps the input positions,
                        // but it is not recorded as a dependency.
                        VisualCustomFilter inputFilter = (VisualCustomFilter) groupFilters.get(inputTemp);
                        temp.add(inputFilter);
                        if (inputFilter != null)
                            inputList.add(inputFilter);
                    }
                }
                // temp can mix shared "alvaza:" filters, group filters and nulls, in JSON order.
                targetFilter.setInput(temp);
            } else if (isTransitionFilter) {
                addDefaultTransitionTextures(targetFilter);
            }
        }

        // 3. 只有一个滤镜，直接返回即可
        if (groupFilters.size() == 1) {
            // A single distinct name returns that filter even when it has no inputs.
            Iterator iterator = groupFilters.entrySet().iterator();
            Map.Entry singleEntry = (Map.Entry) iterator.next();
            return (VisualCustomFilter) singleEntry.getValue();
        }

        // 4. 存在依赖关系，返回最后输出节点
        // 4.1. 移除所有被依赖的节点，假设有效的配置只有一个没有被任何节点依赖
        for (Iterator iterator = inputList.iterator(); iterator.hasNext(); ) {
            // Removing by name drops every effect that another effect reads from; removing the
            // same name twice does nothing more.
            VisualCustomFilter inputFilter = (VisualCustomFilter) iterator.next();
            groupFilters.remove(inputFilter.getName());
        }

        // 4.2. 查找依赖其它节点的定义，即最后输出节点
        VisualCustomFilter lastFilter = null;
        // Of the remaining effects, the last in insertion order with a non-empty input list wins.
        // For a→b→c only c remains; if nothing remains with inputs, null is returned.
        for (Iterator iterator = groupFilters.values().iterator(); iterator.hasNext(); ) {
            VisualCustomFilter item = (VisualCustomFilter) iterator.next();
            if (item.getInput() != null && item.getInput().size() > 0)
                lastFilter = item;
        }

        return lastFilter;
    }

    /**
     * The cache is static and shared across every parse. Each "alvaza:" string gets one filter
     * with its texture names cleared, and that filter is reused afterwards. Strings without the
     * prefix give null.
     */
    public static VisualCustomFilter getOrCreateCoreFilter(String coreFilterString) {
        if(coreFilterString.startsWith("alvaza:")){
            VisualCustomFilter filter = (VisualCustomFilter) customFilterCache.get(coreFilterString);
            if(filter == null){
                filter = new VisualCustomFilter(coreFilterString);
                filter.setTextureNames(null);
                customFilterCache.put(coreFilterString,filter);
            }
            return filter;
        }
        return null;
    }

}
