/*
 * Supplies duration, speed and uniform parameters; EffectResource uses an EffectInfo as one.
 */
package com.alvaza.models.internal;

import com.alvaza.models.UniformParam;

import java.util.ArrayList;

public interface TimedParamSource {

    float getDuration();

    ArrayList<UniformParam> getUniformParamList();

    float getSpeed();

}
