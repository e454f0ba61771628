/*
 * Turns effect resources into lists of AnimationEffects through AnimationProvider strategies. A
 * static map, filled in the static block for four effect types, picks a provider by the resource's
 * d() value. Otherwise a FilterAnimationEffects provider is built from the resource's own getters.
 * Both paths call provide over the l() to k() range and write the first result's id back into the
 * resource through a().
 */
package belveza;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.else__2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectAnimations {

    public static Matrix matrix = new Matrix();

    /**
     * Registering the same type twice keeps only the latest provider, and every caller in the
     * process shares this one map.
     */
    public static Map<EffectType, AnimationProvider> effectHandlers = new HashMap<>();

    static {
        registerHandler(EffectType.AWAKENE, new AwakeneEffect());
        registerHandler(EffectType.HEARTBEAT, new HeartbeatEffect());
        registerHandler(EffectType.TREMBLE, new TrembleEffect());
        registerHandler(EffectType.SPOTLIGHT, new SpotlightEffect());
    }

    public static List<AnimationEffects> buildAnimations(else__2 resource) {
        // A keyed handler is used only when d() is set and g() is exactly -1. Every other resource
        // takes the single-animation path and gets a list of zero or one element.
        if (resource.d() == null || resource.g() != -1) {
            List<AnimationEffects> results = new ArrayList<>();
            AnimationEffects single = buildSingleAnimation(resource);
            if (single != null) {
                results.add(single);
            }
            return results;
        }

        AnimationProvider handler = effectHandlers.get(resource.d());
        // This needs l() strictly below k() and a registered handler. An empty or inverted range,
        // or an unknown type, returns null instead of a list.
        if (resource.l() < resource.k() && handler != null) {
            List<AnimationEffects> filters = handler.provide(resource.l(), resource.k(), resource);
            resource.a(filters.get(0).getId());
            return filters;
        }
        return null;
    }

    public static void applyEffect(EffectInfo info) {
        else__2 resource = new else__2(info);
        buildSingleAnimation(resource);
    }

    /**
     * Each EffectInfo is wrapped and built in list order, and the wrappers are bound back in that
     * same order. A null multiple, or one without data, binds nothing.
     */
    public static void applyMultipleEffects(EffectMultiple multiple) {
        if (multiple == null || !multiple.hasData()) {
            return;
        }
        List<else__2> resources = new ArrayList<>();
        for (int i = 0; i < multiple.getList().size(); i++) {
            EffectInfo info = (EffectInfo) multiple.getList().get(i);
            else__2 resource = new else__2(info);
            buildSingleAnimation(resource);
            resources.add(resource);
        }
        multiple.bindInternalObject(resources);
    }

    /**
     * Callers read element 0 of the returned list and use it as the primary effect.
     */
    public interface AnimationProvider {
        List<AnimationEffects> provide(float startTime, float endTime, EffectResourceStore config);
    }

    public static void registerHandler(EffectType type, AnimationProvider provider) {
        effectHandlers.put(type, provider);
    }

    /**
     * Returns null when g() is -1, when the l()..k() range is empty, or when the provider returns
     * no effects. On success the first effect is stored back twice: once as its id and once as the
     * object, through the two a() overloads.
     */
    public static AnimationEffects buildSingleAnimation(else__2 resource) {
        if (resource.g() == -1) {
            return null;
        }
        AnimationProvider provider = new FilterAnimationEffects(
                resource.g(), resource.c(),
                resource.f(), resource.b(),
                resource.j(), resource.m(),
                resource.i(), resource.h());
        if (resource.l() < resource.k()) {
            List<AnimationEffects> effects = provider.provide(
                    resource.l(), resource.k(), resource);
            if (!effects.isEmpty()) {
                AnimationEffects effect = effects.get(0);
                resource.a(effect.getId());
                resource.a(effect);
                return effect;
            }
        }
        return null;
    }
}
