/*
 * Wraps one effect description as a single AnimationEffects that covers a time window, for the
 * effect registry. generate picks how to build the effect's parameters from five cases, in
 * priority order: keyframes from extraInfo, static parameters from extraInfo, keyFrames with a
 * param source, an explicit filter type or parameter list, and a bare effect. It then hands the
 * effect to addEffect, which decides whether the main video or the media object's visual layer
 * applies it. The returned list always holds exactly that one effect.
 */
package timeline;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.List;

class AnimationEffectGenerator implements AnimationEffectRegistry.EffectGenerator {
    public int startTime;
    public int filterType;
    public VisualFilterConfig extraInfo;

    public int applyMode;
    public MediaObject mediaObject;

    public ArrayList filterParams;
    public java.util.List keyFrames;
    public com.alvaza.models.internal.TimedParamSource params;

    public AnimationEffectGenerator(int startTime, int filterType, VisualFilterConfig extraInfo, int applyMode, MediaObject mediaObject, ArrayList filterParams, java.util.List keyFrames, com.alvaza.models.internal.TimedParamSource params) {
        this.startTime = startTime;
        this.filterType = filterType;
        this.extraInfo = extraInfo;
        this.applyMode = applyMode;
        this.mediaObject = mediaObject;
        this.filterParams = filterParams;
        this.keyFrames = keyFrames;
        this.params = params;
    }

    @Override
    public List<AnimationEffects> generate(float from, float to, EffectResourceStore resourceStore) {
        List<AnimationEffects> typeGroup = new ArrayList<>();
        AnimationEffects animationEffects;
        // When extraInfo is set it overrides everything else, so keyFrames, params, filterType and
        // filterParams are ignored.
        if (null != extraInfo) {
            List<VisualFilterConfigKeyFrame> kfs = extraInfo.getKeyFrames();
            // A null or empty keyframe list falls back to the static parameters built from
            // extraInfo.
            if (kfs != null && !kfs.isEmpty()) {
                List replaced = FilterKeyFrames.buildFilterParams(kfs, to - from, extraInfo);
                animationEffects = new AnimationEffects(replaced, (int) (from * 1000), (int) (to * 1000));
            } else {
                VisualM.FilterParameters parameters = extraInfo.build();
                animationEffects = new AnimationEffects(parameters.filterType, parameters, (int) (from * 1000), (int) (to * 1000));
            }
        } else {
            // keyFrames are used only when params is also non-null, even though params itself is
            // not passed on; the keyframes are built relative to startTime.
            if (null != keyFrames && !keyFrames.isEmpty() && null != params) {
                java.util.List adjusted = EffectKeyFrameUtils.buildFilterParameters(startTime, keyFrames, to - from);
                animationEffects = new AnimationEffects(adjusted, (int) (from * 1000), (int) (to * 1000));
            } else if (filterType > 0 || (filterParams != null && !filterParams.isEmpty())) {
                VisualM.FilterParameters parameters = FilterParamsFactory.FilterParamsProvider.build(filterType, filterParams);
                animationEffects = new AnimationEffects(startTime, parameters, (int) (from * 1000), (int) (to * 1000));
            } else {
                animationEffects = new AnimationEffects(startTime, (int) (from * 1000), (int) (to * 1000));
            }
        }
        addEffect(animationEffects, typeGroup);
        return typeGroup;
    }

    /**
     * An applyMode of 1 marks the main video as the applier. Any other value clears that flag and,
     * only when the media object and its visual layer both exist, binds the effect to that layer
     * and registers it on the internal object. Otherwise the effect is only returned in the list.
     */
    public final void addEffect(AnimationEffects effects, List<AnimationEffects> typeGroup) {
        if (applyMode == 1) {
            effects.setAppliedByMainVideo(true);
        } else {
            effects.setAppliedByMainVideo(false);
            if (null != mediaObject) {
                if (null != mediaObject.getInternalObj().getVisualLayer()) {
                    effects.setAppliedByVisualM(mediaObject.getInternalObj().getVisualLayer());
                    mediaObject.getInternalObj().addAnimationEffect(effects);
                }
            }
        }
        typeGroup.add(effects);
    }
}
