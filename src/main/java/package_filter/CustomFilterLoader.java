/*
 * Loads custom animation, effect, plain filter and transition packages from disk and registers
 * them with the engine. Each loader needs a non-null editor context and an existing path. Except
 * for 3D animations and single-file transitions, the loaders read config.json, whose minCoreVer
 * must not exceed the running core's version code. Most filters are built through
 * FilterConfigParser. registerFilter both obtains the engine id and broadcasts the new filter, so
 * every registration also notifies BroadcastHub listeners. filterCache accumulates the ids of
 * loaded animations that use a fragment shader or an effect.
 */
package package_filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.models.internal.EffectParams;
import com.alvaza.models.internal.FilterAnimation;
import com.alvaza.models.internal.TransitionImpl;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timeline.BroadcastHub;

public class CustomFilterLoader {
    /**
     * Filled by loadAnimation, which appends each recorded id at key size(), giving keys 0, 1, 2
     * and so on. Being static, it is shared by every load.
     */
    public static final SparseArray<Integer> filterCache = new SparseArray<>();

    /**
     * The id is obtained before the action_register_custom_filter broadcast, which carries the
     * filter object itself under _custom_filter.
     */
    public static int registerFilter(Context context, VisualCustomFilter io) {
        int id = CoreHelper.registerCustomFilter(context, io);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", io);
        BroadcastHub.getInstance().sendBroadcast(intent);
        return id;
    }

    /**
     * Four entries are read as red, green and blue in 0 to 255 followed by alpha as a 0 to 1
     * fraction; three entries are read as opaque red, green and blue. Fractional channel values
     * are truncated, so [255, 0, 0, 0.5] gives alpha (int) 127.5 = 127 with full red. Null input,
     * any other length, or a JSONException falls back to Color.GREEN.
     */
    public static int parseColor(JSONArray jsonArray) {
        try {
            if (jsonArray != null) {
                if (jsonArray.length() == 4) // argb
                {
                    return Color.argb((int) (jsonArray.getDouble(3) * 255), (int) jsonArray.getDouble(0),
                            (int) jsonArray.getDouble(1), (int) jsonArray.getDouble(2));
                } else if (jsonArray.length() == 3) {
                    return Color.rgb((int) jsonArray.getDouble(0), (int) jsonArray.getDouble(1),
                            (int) jsonArray.getDouble(2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Color.GREEN;
    }

    /**
     * Returns null when the context is missing, the path is empty or absent, config.json cannot be
     * read or parsed, or the package needs a newer core. Otherwise the filter is registered and
     * its id is wrapped with the flags read below.
     */
    public static IAnimation loadAnimation(String path, boolean is3dAnim) {
        Context context = EnhanceVideoEditor.getContext();
        if (context != null && !TextUtils.isEmpty(path)
                && FileUtils.isExist(path)) {
            File dir = new File(path);
            VisualCustomFilter io = null;
            boolean needRecord = false;
            boolean applyScreen = false;
            boolean kok = false;

            boolean penWriting = false;
            int writingMode = -1;
            // 3D packages only pass the canonical config.json path to the filter. None of the
            // flags below are read, so such animations are never recorded in filterCache and keep
            // pen writing off with writingMode -1.
            if(is3dAnim){
                io = new VisualCustomFilter();
                try {
                    String configPath = new File(dir, "config.json").getCanonicalPath();
                    io.set3DAnimConfig(configPath);
                }catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            else {
                File configFile = new File(dir, "config.json");
                String fileData = FileUtils.readTxtFile(configFile);
                // An empty or unreadable config yields no animation.
                if (TextUtils.isEmpty(fileData)) {
                    dir.toString();
                    return null;
                }
                try {
                    JSONObjectEx rootJson = new JSONObjectEx(fileData);
                    int minCoreVer = rootJson.optInt("minCoreVer", 0);
                    if (minCoreVer > CoreHelper.getVersionCode()) {
                        CoreHelper.getVersion();
                        return null;
                    }
                    io = FilterConfigParser.buildFilter(context, rootJson, path, false);
                    if (io == null) {
                        return null;
                    }
                    // Only animations with a non-empty fragShader or effect entry are recorded in
                    // filterCache after registration.
                    needRecord = !TextUtils.isEmpty(rootJson.optString("fragShader")) ||
                            !TextUtils.isEmpty(rootJson.optString("effect"));
                    // applyScreen and kok are on only when the config value is exactly 1; absent
                    // keys read as 0.
                    applyScreen = rootJson.optInt("applyScreen", 0) == 1;
                    kok = rootJson.optInt("kok", 0) == 1;
                    // If no resource has type 2, the existing resources are copied into a new
                    // array and set back on the filter. An absent array becomes an empty one.
                    final TextureResource[] resources = io.getTextureResources();
                    boolean gsTexAdded = false;
                    if (resources != null) {
                        for (TextureResource resource : resources) {
                            if (resource.getResourceType() == 2) {
                                gsTexAdded = true;
                                break;
                            }
                        }
                    }
                    if (!gsTexAdded) {
                        List<TextureResource> textures = new ArrayList<>();
                        if (resources != null)
                            Collections.addAll(textures, resources);
                        final TextureResource[] textureArray =
                                new TextureResource[textures.size()];
                        textures.toArray(textureArray);
                        io.setTextureResources(textureArray);
                    }
                    JSONArray others = rootJson.optJSONArray("other");
                    // This block runs only when the config has an other array and the built filter
                    // reports non-null other data; extPaint is read only inside it.
                    if (others != null && io.getOther() != null) {
                        for (int i = 0; i < others.length(); i++) {
                            JSONObject subObj = others.getJSONObject(i);
                            // Pen writing is enabled only when other holds exactly one entry and
                            // that entry is named pen; its writingMode defaults to -1.
                            if (others.length() == 1 && "pen".equals(subObj.optString("name"))) {
                                penWriting = true;
                                writingMode = subObj.optInt("writingMode", -1);
                            }
                        }

                        JSONObject extPaint = rootJson.optJSONObject("extPaint");
                        if (extPaint != null) {
                            // When keys are absent, the defaults are writingMode 1, penAspectRatio
                            // 1.0 and penScale 1.0, all passed on as script config values.
                            io.appendScriptConfig("writingMode", extPaint.optInt("writingMode", 1));
                            io.appendScriptConfig("penAspectRatio", (float) extPaint.optDouble("penAspectRatio", 1.0));
                            io.appendScriptConfig("penScale", (float) extPaint.optDouble("penScale", 1.0));

                            JSONArray nibs = extPaint.optJSONArray("nibOffset");
                            // nibOffset is forwarded as a float array only when it is non-empty. A
                            // non-numeric entry throws JSONException, and the whole load then
                            // returns null.
                            if (nibs != null && nibs.length() > 0) {
                                float[] array = new float[nibs.length()];
                                for (int i = 0, size = nibs.length(); i < size; ++i) {
                                    array[i] = (float) nibs.getDouble(i);
                                }
                                io.appendScriptConfig("nibOffset", array);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            int filterId = registerFilter(context, io);
            if (needRecord) {
                // The key equals the current size, so ids fill keys 0, 1, 2 in load order; the
                // first recorded id goes to key 0.
                filterCache.append(filterCache.size(), filterId);
            }
            return new FilterAnimation(filterId, applyScreen, kok, penWriting, writingMode);
        } else {
            Objects.toString(context);
            return null;
        }
    }

    /**
     * Produces EffectParams whose filter id is either a builtin filter's own id or a newly
     * registered one. Returns null on a missing context or path, an empty config, a too-new
     * minCoreVer or a failed build.
     */
    public static IEffect loadEffect(String path) {
        Context context = EnhanceVideoEditor.getContext();
        if (context != null && !TextUtils.isEmpty(path)
                && FileUtils.isExist(path)) {
            File configFile = new File(path, "config.json");
            String fileData = FileUtils.readTxtFile(configFile);
            if (TextUtils.isEmpty(fileData)) {
                configFile.exists();
                configFile.getAbsolutePath();
                return null;
            }
            EffectParams io = null;
            try {
                JSONObjectEx rootJson = new JSONObjectEx(fileData);
                io = new EffectParams();
                int minCoreVer = rootJson.optInt("minCoreVer", 0);
                if (minCoreVer > CoreHelper.getVersionCode()) {
                    CoreHelper.getVersion();
                    return null;
                }
                JSONArray colorArray = rootJson.optJSONArray("color");
                // Only a four-entry color array is applied, so parseColor's three-entry branch is
                // never reached from here; otherwise setColor is not called.
                if (colorArray != null && colorArray.length() == 4) {
                    io.setColor(parseColor(colorArray));
                }
                VisualCustomFilter vcf = FilterConfigParser.buildFilter(context, rootJson, path, false);
                if (vcf == null) {
                    return null;
                }
                io.setDuration(vcf.getDuration());
                // A filter with a non-empty builtin name is used by its own id and is neither
                // registered nor broadcast.
                if(!TextUtils.isEmpty(vcf.getBuiltin())){
                    io.setFilterId(vcf.getId());
                }
                else{
                    int filterId = registerFilter(context, vcf);
                    io.setFilterId(filterId);
                }
                return io;

            } catch (JSONException e) {
                // If parsing the config text itself fails, io is still null and null is returned;
                // a JSONException raised after io is created returns that partly filled object.
                e.printStackTrace();
                return io;
            }
        } else {
            LogUtil.w("AlvaZaFilterHelper", "registerEffect: " + path + " context:" + context);
            return null;
        }
    }

    /**
     * Builds a filter directly from config.json rather than through buildFilter. It sets the
     * optional name (only for config ver 2 or above), the fragment and vertex shaders resolved
     * against the package directory, and then the shader parameters. Returns the registered id, or
     * -1 on a missing context or path, an empty config, a too-new minCoreVer or a JSONException.
     */
    public static int loadFilterId(String filterPath) {
        Context context = EnhanceVideoEditor.getContext();
        if (context != null && !TextUtils.isEmpty(filterPath)
                && FileUtils.isExist(filterPath)) {
            File dir = new File(filterPath);
            File configFile = new File(dir, "config.json");
            String fileData = FileUtils.readTxtFile(configFile);
            if (TextUtils.isEmpty(fileData)) {
                return -1;
            }
            try {
                JSONObjectEx rootJson = new JSONObjectEx(fileData);
                int minCoreVer = rootJson.optInt("minCoreVer", 0);
                if (minCoreVer > CoreHelper.getVersionCode()) {
                    CoreHelper.getVersion();
                    return -1;
                }
                VisualCustomFilter io = new VisualCustomFilter();


                if (rootJson.optInt("ver", 0) >= 2) {
                    io.setName(rootJson.optString("name", ""));
                }
                String shaderPath = rootJson.optString("fragShader");
                // Shader paths are relative to the package directory and are set only if the
                // resolved file exists; a missing file is skipped without error.
                if (!TextUtils.isEmpty(shaderPath)) {
                    File shaderFile = new File(dir, shaderPath);
                    shaderPath = shaderFile.getAbsolutePath();
                    if (FileUtils.isExist(shaderPath)) {
                        io.setFragmentShader(shaderPath);
                    }
                }
                shaderPath = rootJson.optString("vertShader");
                if (!TextUtils.isEmpty(shaderPath)) {
                    File vShaderFile = new File(dir, shaderPath);
                    shaderPath = vShaderFile.getAbsolutePath();
                    if (FileUtils.isExist(shaderPath)) {
                        io.setVertexShader(shaderPath);
                    }
                }

                FilterConfigParser.applyShaderParams(rootJson, io, dir.getAbsolutePath(), 1, null);

                boolean capTexAdded = false;
                final TextureResource[] resources = io.getTextureResources();
                if (resources != null) {
                    for (TextureResource resource : resources) {
                        if (resource.getResourceType() == 2) {
                            capTexAdded = true;
                            break;
                        }
                    }
                }
                // Both branches register. Without a type-2 resource, the existing resources are
                // first copied into a new array, empty when there were none, and set back.
                if (capTexAdded) {
                    return registerFilter(context, io);
                }

                List<TextureResource> textures = new ArrayList<>();
                if (resources != null)
                    Collections.addAll(textures, resources);
                final TextureResource[] textureArray =
                        new TextureResource[textures.size()];
                textures.toArray(textureArray);
                io.setTextureResources(textureArray);
                return registerFilter(context, io);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Objects.toString(context);
            return -1;
        }
        return -1;
    }

    /**
     * A directory is treated as a config package, and any other existing file as a single fragment
     * shader. Returns null on a missing context or path, an empty config, a too-new minCoreVer, a
     * JSONException or a failed build.
     */
    public static ITransition loadTransition(String path) {
        Context context = EnhanceVideoEditor.getContext();
        if (context != null && !TextUtils.isEmpty(path)
                && FileUtils.isExist(path)) {
            File file = new File(path);
            VisualCustomFilter io;
            if (file.isDirectory()) {
                File configFile = new File(file, "config.json");
                String fileData = FileUtils.readTxtFile(configFile);
                if (TextUtils.isEmpty(fileData)) {
                    return null;
                }
                try {
                    JSONObjectEx rootJson = new JSONObjectEx(fileData);
                    int minCoreVer = rootJson.optInt("minCoreVer", 0);
                    if (minCoreVer > CoreHelper.getVersionCode()) {
                        CoreHelper.getVersion();
                        return null;
                    }
                    // Six builtIn names map straight to built-in transition types and skip
                    // registration; any other non-null builtIn value falls through to building a
                    // custom filter from the config.
                    String tt = rootJson.optString("builtIn", null);
                    if (tt != null) {
                        if ("blinkblack".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_BLINK_BLACK);
                        } else if ("blinkwhite".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_BLINK_WHITE);
                        } else if ("up".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_TO_UP);
                        } else if ("down".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_TO_DOWN);
                        } else if ("left".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_TO_LEFT);
                        } else if ("right".equals(tt)) {
                            return new TransitionImpl(TransitionType.TRANSITION_TO_RIGHT);
                        }
                    }
                    // Transitions pass true here where the animation and effect loaders pass
                    // false.
                    io = FilterConfigParser.buildFilter(context, rootJson, file.getAbsolutePath(), true);
                    if (io == null) {
                        return null;
                    }
                } catch (JSONException e) {
                    return null;
                }
            } else {
                // The file's text is passed as the fragment shader, whereas loadFilterId passes a
                // shader file path; the filter gets exactly two texture inputs, named from and to.
                io = new VisualCustomFilter(true);
                io.setFragmentShader(FileUtils.readTxtFile(context, file.getAbsolutePath()));
                //增加从from和to输入的转场特效
                final TextureResource[] resources = new TextureResource[]{
                        new TextureResource("from"),
                        new TextureResource("to"),
                };
                io.setTextureResources(resources);
            }
            // Both the directory case and the single-file case register here and wrap the new id.
            return new TransitionImpl(registerFilter(context, io));
        } else {
            Objects.toString(context);
            return null;
        }
    }

}
