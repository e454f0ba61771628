/*
 * Pairs a name with a list of shader parameters for one repeated part of an effect. Callers can
 * look a parameter up by name and make copies that own their parameter objects.
 */
package com.pelvovik.model;

import com.alvaza.models.UniformParam;

import java.util.ArrayList;

/**
 * One repeated part of a special effect: its name and the shader parameters it sets.
 */
public class ItemEffectRepeat {
    private final String name;
    private final ArrayList<UniformParam> effectRepeatList;

    public ItemEffectRepeat(String name, ArrayList<UniformParam> effectRepeatList) {
        this.name = name;
        this.effectRepeatList = effectRepeatList;
    }

    public String getName() {
        return name;
    }

    public ArrayList<UniformParam> getEffectRepeatList() {
        return effectRepeatList;
    }

    /**
     * True when one of the parameters has this name.
     */
    public boolean containsParam(String paramName) {
        // A null list or a null name simply yields false.
        if (effectRepeatList != null && paramName != null) {
            for (UniformParam param : effectRepeatList) {
                if (paramName.equals(param.getParamName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ItemEffectRepeat copy() {
        ArrayList<UniformParam> list = null;
        if (effectRepeatList != null) {
            list = new ArrayList<>();
            for (UniformParam param : effectRepeatList) {
                // Each parameter is copied, so editing the copy's values leaves this item's
                // parameters unchanged; a null list stays null.
                list.add(param.copy());
            }
        }
        return new ItemEffectRepeat(name, list);
    }
}
