/*
 * Builds a single AnimationEffects covering a timeline span and returns it in a one-element list.
 * The source of its parameters is chosen in a fixed order: keyframes of the filter config, then
 * the config's own parameters, then the editor keyframes, then a filter type or uniform list, and
 * finally the effect type alone. Start and end times are multiplied by 1000 and truncated to int.
 * addEffect then marks the effect for the main video, or binds it to the media object's internal
 * object.
 */
package belveza;

import com.alvaza.annotation.EffectApplyRange;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.internal.EffectParams;

import filters.FilterParamsFactory;

import java.util.ArrayList;
import java.util.List;

class FilterAnimationEffects implements EffectProviders.EffectProvider {
    public int effectType;
    public int filterType;
    public ArrayList<UniformParam> uniformParams;
    /**
     * A value of 1 means the main video; any other value targets the media object, as addEffect
     * decides.
     */
    @EffectApplyRange
    public int applyRange;
    public MediaObject mediaObject;
    public EffectParams effectContext;
    public List<EffectKeyFrame> keyFrames;
    public VisualFilterConfig filterConfig;

    public FilterAnimationEffects(int effectType, int 	filterType, VisualFilterConfig filterConfig, @EffectApplyRange int applyRange,
                                  MediaObject mediaObject,
                                  ArrayList<UniformParam> uniformParams,
                                  List<EffectKeyFrame> keyFrames, EffectParams effectContext) {
        this.effectType = effectType;
        this.filterType = filterType;
        this.filterConfig = filterConfig;
        this.applyRange = applyRange;
        this.mediaObject = mediaObject;
        this.uniformParams = uniformParams;
        this.keyFrames = keyFrames;
        this.effectContext = effectContext;
    }

    /**
     * Any non-null filterConfig takes precedence, so keyFrames, uniformParams and filterType are
     * ignored whenever it is set.
     */
    @Override
    public List<AnimationEffects> getEffects(float timelineStart, float timelineEnd, EffectResourceStore store) {
        ArrayList<AnimationEffects> list = new ArrayList<>();
        AnimationEffects effects;
        if(this.filterConfig != null){
            List<VisualFilterConfigKeyFrame> configKeyFrames = filterConfig.getKeyFrames();
            if (configKeyFrames != null && !configKeyFrames.isEmpty()) {
                // keyFrames
                List<VisualM.FilterParameters> paramsList = KeyFrameFilters.buildFilterParameters(
                        configKeyFrames,
                        timelineEnd - timelineStart,
                        filterConfig);

                // For example, timelineStart 1.5 and timelineEnd 2.25 give 1500 and 2250, and the
                // int cast truncates toward zero.
                effects = new AnimationEffects(paramsList, (int) (timelineStart * 1000), (int) (timelineEnd * 1000));
            } else {
                // keyFrames 不需要
                VisualM.FilterParameters parameters =  filterConfig.build();


                // This branch takes the effect type from the built parameters rather than from the
                // effectType field.
                effects = new AnimationEffects(parameters.filterType, parameters,
                        (int) (timelineStart * 1000), (int) (timelineEnd * 1000));
            }
        } else {
            List<EffectKeyFrame> editorAnimationEffectKeyFrames = this.keyFrames;
            // Editor keyframes are used only when effectContext is also non-null; otherwise the
            // flat-parameter branches below run.
            if (editorAnimationEffectKeyFrames != null && !editorAnimationEffectKeyFrames.isEmpty()
                    && effectContext != null) {
                List<VisualM.FilterParameters> paramsList = EffectKeyFrameUtils.buildKeyFrameParameters(
                        this.effectType,
                        this.keyFrames,
                        timelineEnd - timelineStart);

                effects = new AnimationEffects(paramsList, (int) (timelineStart * 1000), (int) (timelineEnd * 1000));
            } else {
                // A filterType of 0 with a null or empty uniform list falls through to an effect
                // with no parameters.
                if (filterType > 0 || (uniformParams != null && !uniformParams.isEmpty())) {
                    VisualM.FilterParameters parameters = FilterParamsFactory.createFilterParameters(
                            filterType,
                            uniformParams);
                    effects = new AnimationEffects(effectType, parameters, (int) (timelineStart * 1000), (int) (timelineEnd * 1000));
                } else {
                    effects = new AnimationEffects(effectType, (int) (timelineStart * 1000), (int) (timelineEnd * 1000));
                }
            }
        }

        // Every branch assigns effects exactly once, so the returned list always holds one
        // element.
        addEffect(effects, list);
        return list;
    }


    public final void addEffect(AnimationEffects effect, List<AnimationEffects> list) {

        // 1: applied to the main video
        if (applyRange == 1) {
            effect.setAppliedByMainVideo(true);
        } else {
            effect.setAppliedByMainVideo(false);
            // With a null media object, or a null q(), the effect is left unbound but is still
            // added to the list.
            if (mediaObject != null && mediaObject.getInternalObj().q() != null) {
                effect.setAppliedByVisualM(mediaObject.getInternalObj().q());
                mediaObject.getInternalObj().a(effect);
            }
        }
        list.add(effect);
    }
}
