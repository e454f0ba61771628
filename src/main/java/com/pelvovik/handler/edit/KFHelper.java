/*
 * Trims a keyframe list to a clip duration, keeping interior frames before that time and padding
 * copies of the outer kept frames at 0 and at the duration.
 */
package com.pelvovik.handler.edit;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

class KFHelper {
    public static List clipKeyframes(List<AnimationObject> keyframes, float duration) {
        List<AnimationObject> effective = new ArrayList<>();
        AnimationObject object;
        for (int i = 1; i < keyframes.size() - 1; ++i) {
            object = keyframes.get(i);
            if (object.getAtTime() >= duration) {
                break;
            }
            effective.add(object);
        }
        if (!effective.isEmpty()) {
            AnimationObject first = effective.get(0).copy();
            first.setAtTime(0);
            AnimationObject last = effective.get(effective.size() - 1).copy();
            last.setAtTime(duration);
            effective.add(0, first);
            effective.add(last);
        }
        return effective;
    }
}
