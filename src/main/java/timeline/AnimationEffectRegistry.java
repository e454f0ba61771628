/*
 * Turns effect resources into lists of AnimationEffects. Resources with an effect type and no
 * filter (filter id -1) go to a generator looked up by type in a static map, which the static
 * initializer fills with four entries. Every other resource goes through createEffect, which
 * builds an AnimationEffectGenerator from the resource's filter settings. In both paths the id of
 * the first generated effect is written back to the resource as its source id. The map is a plain
 * static HashMap shared by all callers.
 */
package timeline;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationEffectRegistry {
    public static Matrix sharedMatrix = new Matrix();
    public static Map<EffectType, EffectGenerator> effectRegistry = new HashMap<>();

    static {
        // These registrations run once when the class loads, so they are in place before any
        // lookup; a later registerEffect call for the same type replaces the entry.
        registerEffect(EffectType.AWAKENE, new ClipEffectBuilder());
        registerEffect(EffectType.HEARTBEAT, new ScaleMoveEffectProvider());
        registerEffect(EffectType.TREMBLE, new FadeMoveEffectParser());
        registerEffect(EffectType.SPOTLIGHT, new AlternatingEffectGenerator());
    }

    public static List<AnimationEffects> resolveEffects(EffectResource effectResource) {
        // A resource with a type but a real filter id skips the type lookup and is built as a
        // filter effect below.
        if (effectResource.getEffectType() != null && effectResource.getFilterId() == -1) {
            EffectGenerator effectGenerator = effectRegistry.get(effectResource.getEffectType());
            // If start is not below end (for example 2.0 and 2.0), or no generator is registered
            // for the type, this branch returns null, while the fallback below returns an empty
            // list.
            if (effectResource.getTimeStart() < effectResource.getTimeEnd() && effectGenerator != null) {
                List<AnimationEffects> list = effectGenerator.generate(effectResource.getTimeStart(), effectResource.getTimeEnd(), effectResource);
                if (!list.isEmpty()) {
                    // Only the first effect's id is recorded; any further effects in the list are
                    // returned but not linked to the resource.
                    effectResource.setSourceId(list.get(0).getId());
                }
                return list;
            }
            return null;
        }
        List<AnimationEffects> effects = new ArrayList<>();
        AnimationEffects animationEffects = createEffect(effectResource);
        if (animationEffects != null) {
            effects.add(animationEffects);
        }
        return effects;
    }

    public static void addEffect(EffectInfo effectInfo) {
        createEffect(new EffectResource(effectInfo));
    }

    public static void bindEffects(EffectMultiple effectMultiple) {
        if (effectMultiple == null || !effectMultiple.hasData()) {
            return;
        }
        // The list holds one wrapper per input entry, in input order, including entries whose
        // createEffect returned null.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < effectMultiple.getList().size(); i++) {
            EffectInfo effectInfo = effectMultiple.getList().get(i);
            EffectResource effectResource = new EffectResource(effectInfo);
            createEffect(effectResource);
            arrayList.add(effectResource);
        }
        effectMultiple.bindInternalObject(arrayList);
    }

    public static void registerEffect(EffectType effectType, EffectGenerator effectGenerator) {
        effectRegistry.put(effectType, effectGenerator);
    }

    /**
     * Returns null when the filter id is -1, when start is not below end, or when the generator
     * yields nothing; on success the resource gets both the first effect's id and the effect
     * object itself.
     */
    public static AnimationEffects createEffect(EffectResource effectResource) {
        if (effectResource.getFilterId() == -1) {
            return null;
        }
        EffectGenerator animationEffectGenerator = new AnimationEffectGenerator(effectResource.getFilterId(), effectResource.getDurationMs(), effectResource.getFilterConfig(), effectResource.getApplyRange(), effectResource.getPipMedia(), effectResource.getUniformParams(), effectResource.getKeyFrames(), effectResource.getTimingParams());
        if (effectResource.getTimeStart() < effectResource.getTimeEnd()) {
            List<AnimationEffects> list = animationEffectGenerator.generate(effectResource.getTimeStart(), effectResource.getTimeEnd(), effectResource);
            if (!list.isEmpty()) {
                AnimationEffects animationEffects = list.get(0);
                effectResource.setSourceId(animationEffects.getId());
                effectResource.setBindObject(animationEffects);
                return animationEffects;
            }
        }
        return null;
    }

    public interface EffectGenerator {
        List<AnimationEffects> generate(float start, float end, EffectResourceStore resource);
    }
}
