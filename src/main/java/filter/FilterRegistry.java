/*
 * Turns filter package folders into registered custom filters for animations, effects, masks and
 * transitions. Most register methods check the editor context and path, then read config.json.
 * They reject packages whose minCoreVer exceeds the core's version code, build a
 * VisualCustomFilter (mostly through FilterConfigParser) and pass it to registerFilter, which
 * registers and broadcasts it. Failures give null, or -1 for masks. filterIds is static state that
 * registerAnimation appends to.
 */
package filter;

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
import com.alvaza.models.internal.AnimationImpl;
import com.alvaza.models.internal.EffectImpl;
import com.alvaza.models.internal.TransitionImpl;

import belveza.BroadcastRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterRegistry {

    /**
     * Keys are insertion positions 0, 1, 2 and so on; values are ids of animations whose config
     * names a fragShader or effect, and nothing here removes entries.
     */
    public static final SparseArray<Integer> filterIds = new SparseArray<>();

    /**
     * The id comes from CoreHelper, and the broadcast carrying the filter is sent after
     * registration whatever id was returned.
     */
    public static int registerFilter(Context context, VisualCustomFilter filter) {
        int id = CoreHelper.registerCustomFilter(context, filter);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", filter);
        BroadcastRegistry.getInstance().sendBroadcast(intent);
        return id;
    }

    /**
     * Falls back to Color.GREEN for null or for arrays not of length 3 or 4, and keeps that value
     * if a read fails. With four entries the first three are 0-255 channels and the fourth a 0-1
     * alpha: [255, 128, 0, 0.5] gives alpha (int) 127.5 = 127, red 255, green 128, blue 0.
     * Fractions in channels are truncated by the int casts.
     */
    public static int parseColor(JSONArray optJSONArray) {
        int color = Color.GREEN;
        if (optJSONArray != null && optJSONArray.length() == 4) {
            try {
                color = Color.argb((int) (optJSONArray.getDouble(3) * 255),
                        (int) optJSONArray.getDouble(0),
                        (int) optJSONArray.getDouble(1),
                        (int) optJSONArray.getDouble(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (optJSONArray != null && optJSONArray.length() == 3) {
            try {
                color = Color.rgb((int) optJSONArray.getDouble(0),
                        (int) optJSONArray.getDouble(1),
                        (int) optJSONArray.getDouble(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return color;
    }


    public static IAnimation registerAnimation(String path, boolean threeDAnimation) {
        Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            return null;
        }
        try {
            boolean ext = false, applyScreen = false, oldKokVersion = false, pen = false;
            int writingMode = -1;
            VisualCustomFilter vf = null;
            // A 3D animation is built only from the canonical config.json path; no version check
            // or config parsing happens in this branch, and every flag keeps its default.
            if (threeDAnimation) {
                vf = new VisualCustomFilter();
                String config = new File(path, "config.json").getCanonicalPath();
                vf.set3DAnimConfig(config);
            } else {
                // 加载动画配置,获取动画id
                File dir = new File(path);
                File configFile = new File(dir, "config.json");
                String config = FileUtils.readTxtFile(configFile);
                if (TextUtils.isEmpty(config)) {
                    return null;
                }
                JSONObjectEx conf = new JSONObjectEx(config);
                // Packages needing a newer core are skipped: minCoreVer 5 against version code 4
                // returns null, and a missing key counts as 0.
                int minMiniVer = conf.optInt("minCoreVer", 0);
                int currentVer = CoreHelper.getVersionCode();
                if (minMiniVer > currentVer) {
                    return null;
                }

                vf = FilterConfigParser.parseFilter(context, conf, path, false);
                if (vf == null) {
                    return null;
                }
                // ext decides further down whether the new id is also stored in filterIds.
                ext = !TextUtils.isEmpty(conf.optString("fragShader")) || !TextUtils.isEmpty(conf.optString("effect"));
                applyScreen = 1 == conf.optInt("applyScreen", 0);
                oldKokVersion = 1 == conf.optInt("kok", 0);
                TextureResource[] textureResources = vf.getTextureResources();
                boolean hasSourceImg = false;
                if (textureResources != null) {
                    for (TextureResource c : textureResources) {
                        if (c.getResourceType() == 2) {
                            hasSourceImg = true;
                            break;
                        }
                    }
                }
                if (!hasSourceImg) {
                    List<TextureResource> list = new ArrayList<>();
                    if (textureResources != null)
                        Collections.addAll(list, textureResources);
                    textureResources = new TextureResource[list.size()];
                    list.toArray(textureResources);
                    vf.setTextureResources(textureResources);
                }

                // All pen and extPaint handling requires both an "other" array in the config and a
                // non-null getOther() on the parsed filter.
                JSONArray jsonArray = conf.optJSONArray("other");
                if (jsonArray != null && vf.getOther() != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject js = jsonArray.getJSONObject(i);
                        // pen is set only when "other" holds exactly one entry and that entry is
                        // named "pen"; writingMode then defaults to -1 if the entry lacks it.
                        if (jsonArray.length() == 1 && "pen".equals(js.optString("name"))) {
                            pen = true;
                            writingMode = js.optInt("writingMode", -1);
                        }
                    }

                    JSONObject extPaint = conf.optJSONObject("extPaint");
                    if (extPaint != null) {
                        // Missing extPaint fields get defaults: writingMode 1, penAspectRatio and
                        // penScale 1.0, and nibOffset is added only when it holds at least one
                        // number.
                        vf.appendScriptConfig("writingMode", extPaint.optInt("writingMode", 1));
                        vf.appendScriptConfig("penAspectRatio", (float) extPaint.optDouble("penAspectRatio", 1));
                        vf.appendScriptConfig("penScale", (float) extPaint.optDouble("penScale", 1));
                        JSONArray jsonArray2 = extPaint.optJSONArray("nibOffset");
                        if (jsonArray2 != null && jsonArray2.length() > 0) {
                            float[] arr = new float[jsonArray2.length()];
                            for (int i = 0, len = jsonArray2.length(); i < len; i++) {
                                arr[i] = (float) jsonArray2.getDouble(i);
                            }
                            vf.appendScriptConfig("nibOffset", arr);
                        }
                    }
                }
            }

            // Both 3D and config-based animations are registered; with ext, the id goes under key
            // filterIds.size(), so the first such id lands at 0 and the next at 1.
            int id = registerFilter(context, vf);
            if (ext) {
                filterIds.append(filterIds.size(), id);
            }

            return new AnimationImpl(id, applyScreen, oldKokVersion, pen, writingMode);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when context, path, config text, version check or filter parsing fails; a color
     * is taken only from a "color" array of exactly four entries.
     */
    public static IEffect registerEffect(String path) {
        Context context = EnhanceVideoEditor.getContext();
        EffectImpl effect = null;
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            LogUtil.w("AlvaZaFilterHelper", "registerEffect: "
                    + path + " context:" + context);
            return null;
        }

        File dir = new File(path);
        File configFile = new File(dir, "config.json");
        String config = FileUtils.readTxtFile(configFile);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObjectEx conf = new JSONObjectEx(config);
            effect = new EffectImpl();
            int minMiniVer = conf.optInt("minCoreVer", 0);
            int currentVer = CoreHelper.getVersionCode();
            if (minMiniVer > currentVer) {
                return null;
            }

            JSONArray array = conf.optJSONArray("color");
            if (array != null && array.length() == 4) {
                effect.setColor(parseColor(array));
            }

            VisualCustomFilter vf = FilterConfigParser.parseFilter(context, conf, path, false);
            if (vf != null) {
                effect.setDuration(vf.getDuration());
                // A filter with a builtin name keeps the id the parser gave it and is neither
                // registered nor broadcast; any other filter gets a fresh id from registerFilter.
                if (!TextUtils.isEmpty(vf.getBuiltin())) {
                    effect.setId(vf.getId());
                } else
                    effect.setId(registerFilter(context, vf));
            } else {
                return null;
            }
            return effect;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return effect;
    }


    /**
     * Returns the registered id, or -1 when context, path, config text, version check or JSON
     * parsing fails; unlike the other methods it builds the filter itself rather than through
     * parseFilter.
     */
    public static int registerMask(String path) {
        Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            return -1;
        }
        File dir = new File(path);
        File configFile = new File(dir, "config.json");
        String config = FileUtils.readTxtFile(configFile);
        if (TextUtils.isEmpty(config)) {
            return -1;
        }
        try {
            JSONObjectEx conf = new JSONObjectEx(config);
            int minMiniVer = conf.optInt("minCoreVer", 0);
            int currentVer = CoreHelper.getVersionCode();
            boolean hasSourceImg = false;
            if (minMiniVer > currentVer) {
                return -1;
            }
            VisualCustomFilter vf = new VisualCustomFilter();

            // The name is read only from configs of version 2 or above; older ones leave it unset.
            if (conf.optInt("ver", 0) >= 2) {
                String name;
                name = conf.optString("name", "");
                vf.setName(name);
            }

            // Shader file names are resolved against the package folder, and a named file that
            // does not exist is silently left out.
            String resFile = conf.optString("fragShader");
            if (!TextUtils.isEmpty(resFile)) {
                String file = new File(dir, resFile).getAbsolutePath();
                if (FileUtils.isExist(file)) {
                    vf.setFragmentShader(file);
                }
            }
            resFile = conf.optString("vertShader");
            if (!TextUtils.isEmpty(resFile)) {
                String file = new File(dir, resFile).getAbsolutePath();
                if (FileUtils.isExist(file)) {
                    vf.setVertexShader(file);
                }
            }
            // Remaining config keys are applied after both shaders are set, using the folder's
            // absolute path.
            FilterConfigParser.applyConfig(conf, vf, dir.getAbsolutePath(), 1, null);

            TextureResource[] textureResources = vf.getTextureResources();
            if (textureResources != null) {
                for (TextureResource c : textureResources) {
                    if (c.getResourceType() == 2) {
                        hasSourceImg = true;
                        break;
                    }
                }
            }

            if (hasSourceImg) {
                return registerFilter(context, vf);
            }

            List<TextureResource> list = new ArrayList<>();
            if (textureResources != null)
                Collections.addAll(list, textureResources);
            textureResources = new TextureResource[list.size()];
            list.toArray(textureResources);
            vf.setTextureResources(textureResources);

            return registerFilter(context, vf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A directory is treated as a package with config.json; any other existing path is read as a
     * single shader. Returns null on a missing context or path, empty config, version mismatch,
     * parse failure or JSON error.
     */
    public static ITransition registerTransition(String path) {
        Context context = EnhanceVideoEditor.getContext();
        if (context == null || TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
            return null;
        }
        VisualCustomFilter vf = null;
        File file = new File(path);
        if (file.isDirectory()) {
            File configFile = new File(file, "config.json");
            String config = FileUtils.readTxtFile(configFile);
            if (TextUtils.isEmpty(config)) {
                return null;
            }
            try {
                JSONObjectEx conf = new JSONObjectEx(config);
                int minMiniVer = conf.optInt("minCoreVer", 0);
                int currentVer = CoreHelper.getVersionCode();
                if (minMiniVer > currentVer) {
                    return null;
                }

                // optString with a null fallback gives null only when builtIn is absent; the six
                // known names map straight to built-in transition types and register nothing,
                // while an unknown name falls through to normal parsing.
                String builtIn = conf.optString("builtIn", null);
                if (builtIn != null) {
                    if ("blinkblack".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_BLINK_BLACK);
                    } else if ("blinkwhite".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_BLINK_WHITE);
                    } else if ("up".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_TO_UP);
                    } else if ("down".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_TO_DOWN);
                    } else if ("left".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_TO_LEFT);
                    } else if ("right".equals(builtIn)) {
                        return new TransitionImpl(TransitionType.TRANSITION_TO_RIGHT);
                    }
                }

                vf = FilterConfigParser.parseFilter(context, conf, file.getAbsolutePath(), true);
                if (vf == null) {
                    return null;
                }
            } catch (JSONException e) {
                return null;
            }
        } else {
            // This branch gives the filter exactly two texture inputs, "from" then "to", in that
            // order.
            vf = new VisualCustomFilter(true);
            vf.setFragmentShader(FileUtils.readTxtFile(context, file.getAbsolutePath()));
            vf.setTextureResources(new TextureResource[]{
                    new TextureResource("from"),
                    new TextureResource("to"),
            });
        }
        // Both non-builtin branches end here, so each such transition is registered and broadcast.
        return new TransitionImpl(registerFilter(context, vf));
    }
}
