package param;

import java.util.List;

import keyframe.Keyframe;

/**
 * An animatable path (a shape or mask outline).
 */
public class PointArrayParamSource extends ParamSource {

    public PointArrayParamSource(List<Keyframe> keyframes) {
        super(keyframes);
    }
}
