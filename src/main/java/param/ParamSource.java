package param;

import java.util.ArrayList;
import java.util.List;

import keyframe.Keyframe;

/**
 * An animatable property of a layer: its key frames (none when it is static).
 */
public class ParamSource {
    private final List<Keyframe> keyframes;

    public ParamSource(List<Keyframe> keyframes) {
        this.keyframes = keyframes == null ? new ArrayList<>() : keyframes;
    }

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }
}
