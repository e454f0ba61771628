package com.pelvovik.model.template;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.EffectType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.WordBaseExt;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Helpers for saving and restoring templates: the template's folders and relative paths, the
 * codes a template stores for built-in effects, transitions, blends, voice filters and filters,
 * and the registration of the resource files (animations, effects, transitions, masks) with the
 * engine.
 */
public class TemplateUtils {

    /** Version of the template being read; readJson of the parts upgrades older ones. */
    public static int tempVersion;
    /** Preview size the template being read was made with. */
    public static Point tempPreviewSize = new Point();

    private static final HashMap<String, RegisteredInfo> registeredAnims = new HashMap<>();

    private static final Class<?>[] BLENDS = {
            BlendParameters.Screen.class, BlendParameters.Darken.class, BlendParameters.Overlay.class,
            BlendParameters.Multiply.class, BlendParameters.Lighten.class, BlendParameters.HardLight.class,
            BlendParameters.SoftLight.class, BlendParameters.LinearBurn.class, BlendParameters.ColorBurn.class,
            BlendParameters.ColorDodge.class};

    /**
     * The folder name under parent, created when missing.
     */
    public static String mkDir(String parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A path stored relative to the template folder, made absolute; absolute paths and empty
     * ones stay as they are.
     */
    public static String getPath(String root, String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(root) || path.startsWith("/")
                || path.startsWith("asset") || path.contains("://")) {
            return path;
        }
        return new File(root, path).getAbsolutePath();
    }

    /**
     * The animation file of a template: the path itself, or the zip of the same name.
     */
    public static String fixAnimZip(String path) {
        if (TextUtils.isEmpty(path) || new File(path).exists()) {
            return path;
        }
        File zip = new File(path + ".zip");
        return zip.exists() ? zip.getAbsolutePath() : path;
    }

    /**
     * A font size the template stored for its own preview width, for a preview of the given
     * width.
     */
    public static float fixTextSize(float fontSize, int width) {
        if (tempPreviewSize == null || tempPreviewSize.x <= 0 || width <= 0) {
            return fontSize;
        }
        return fontSize * width / tempPreviewSize.x;
    }

    public static PointF json2PointF(JSONObject json) {
        if (json == null) {
            return new PointF();
        }
        return new PointF((float) json.optDouble("x", 0), (float) json.optDouble("y", 0));
    }

    public static BaseVirtual.SizeF json2Size(JSONObject json) {
        return new BaseVirtual.SizeF((float) json.optDouble("width", 0), (float) json.optDouble("height", 0));
    }

    /**
     * Registers the animation file of the entry (once per file) and gives the entry the id and
     * the kind the engine reports. False when the file cannot be registered.
     */
    public static boolean registeredAnim(AnimInfo animInfo) {
        RegisteredInfo info = getRegisteredAnim(animInfo);
        if (info == null) {
            String path = animInfo.getLocalFilePath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            IAnimation animation = AlvaZaHelper.registerAnim(path);
            if (animation == null || animation.getId() <= 0) {
                return false;
            }
            info = new RegisteredInfo(animation.getId(), animation.isKok(), animation.isPaintMode());
            registeredAnims.put(path, info);
            animInfo.setAnimation(animation);
            return true;
        }
        animInfo.setAnimId(info.getRegisterId(), info.isKok());
        animInfo.setPaintMode(info.isPaintMode());
        return true;
    }

    /**
     * What the engine reported when the animation file of the entry was registered; null when it
     * has not been.
     */
    public static RegisteredInfo getRegisteredAnim(AnimInfo animInfo) {
        String path = animInfo.getLocalFilePath();
        return TextUtils.isEmpty(path) ? null : registeredAnims.get(path);
    }

    /**
     * The filter id of a registered effect folder, or 0 when it cannot be registered.
     */
    public static int registeredEffect(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        IEffect effect = AlvaZaHelper.registerEffect(path);
        return effect != null ? effect.getId() : 0;
    }

    /**
     * A registered transition's id (positive), or for a built-in one its type's ordinal negated;
     * 0 when the folder cannot be read.
     */
    public static int registeredTransition(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        ITransition transition = AlvaZaHelper.registerTransition(path);
        if (transition == null) {
            return 0;
        }
        if (transition.getTransitionType() == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
            return transition.getId();
        }
        return -transition.getTransitionType().ordinal();
    }

    /**
     * The filter id of a registered mask, 0 or less when it cannot be registered.
     */
    public static int registeredMask(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return AlvaZaHelper.registerMask(path);
    }

    /**
     * The text of a text mask goes back into the clip's mask.
     */
    public static void restoreMediaMaskWordExt(MediaObject mediaObject, WordBaseExt wordExt) {
        MaskObject maskObject = mediaObject.getMaskObject();
        if (maskObject != null) {
            maskObject.buildTextMask(wordExt.getCaption());
            mediaObject.setMaskObject(maskObject);
        }
    }

    public static EffectType getEffectType(int index) {
        EffectType[] types = EffectType.values();
        return index >= 0 && index < types.length ? types[index] : EffectType.NONE;
    }

    public static int getEffectIndex(EffectType type) {
        return type != null ? type.ordinal() : 0;
    }

    public static int getEffectIndex(String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }
        for (EffectType effectType : EffectType.values()) {
            if (effectType.name().equals(type)) {
                return effectType.ordinal();
            }
        }
        return 0;
    }

    public static TransitionType getTransitionType(int index) {
        TransitionType[] types = TransitionType.values();
        return index >= 0 && index < types.length ? types[index] : TransitionType.TRANSITION_NULL;
    }

    public static int getTransitionIndex(TransitionType type) {
        return type != null ? type.ordinal() : 0;
    }

    /**
     * The voice filter code a template stores (the filter's ordinal).
     */
    public static int getAudioIndex(MusicFilterType type) {
        return type != null ? type.ordinal() : 0;
    }

    /**
     * The ordinal for MusicFilterType.valueOf from a stored code.
     */
    public static int getAudioFilterType(int index) {
        return index;
    }

    /**
     * The blend mode a template stores: 0 for none, else its place in the list of modes plus 1.
     */
    public static int getBlendIndex(BlendParameters parameters) {
        if (parameters == null) {
            return 0;
        }
        for (int i = 0; i < BLENDS.length; i++) {
            if (BLENDS[i] == parameters.getClass()) {
                return i + 1;
            }
        }
        return 0;
    }

    public static BlendParameters getBlend(int index) {
        if (index <= 0 || index > BLENDS.length) {
            return null;
        }
        try {
            return (BlendParameters) BLENDS[index - 1].newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            return null;
        }
    }

    /**
     * The built-in filter a template stores: the filter's id.
     */
    public static int getFilterType(VisualFilterConfig config) {
        return config != null ? config.getId() : 0;
    }

    public static VisualFilterConfig filterTypeToId(int filterType) {
        if (filterType == VisualFilterConfig.FILTER_ID_PIXELATE) {
            return new VisualFilterConfig.Pixelate();
        }
        return new VisualFilterConfig(filterType);
    }
}
