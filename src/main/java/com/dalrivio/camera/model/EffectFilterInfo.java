package com.dalrivio.camera.model;

import com.alvaza.models.UniformParam;
import com.pelvovik.model.ItemEffectRepeat;

import java.util.ArrayList;

/**
 * A camera effect of the server list. The core filter id, color and duration come from the engine
 * once the effect is registered; the params and repeat groups from its config.json.
 */
public class EffectFilterInfo extends IApiInfo {
    private int coreFilterId;
    private int color;
    private final String type;
    private float duration;
    private boolean repeat;
    private String thumbUrl;
    private String freezePath;
    private ArrayList<UniformParam> paramList;
    private ArrayList<ItemEffectRepeat> effectRepeats;

    public EffectFilterInfo(String name, String file, String cover, long updatetime, String type) {
        super(name, file, cover, updatetime);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Whether the effect repeats over its time range ("isRepeat" of its config.json).
     */
    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * The frame grabbed for a freeze-frame effect.
     */
    public String getFreeZePath() {
        return freezePath;
    }

    public void setFreeZePath(String freezePath) {
        this.freezePath = freezePath;
    }

    public void setParamList(ArrayList<UniformParam> paramList) {
        this.paramList = paramList;
    }

    public ArrayList<ItemEffectRepeat> getEffectRepeats() {
        return effectRepeats;
    }

    public void setEffectRepeats(ArrayList<ItemEffectRepeat> effectRepeats) {
        this.effectRepeats = effectRepeats;
    }

    /**
     * The params of every repeat group, then the effect's own params.
     */
    public ArrayList<UniformParam> getAllParamList() {
        ArrayList<UniformParam> list = new ArrayList<>();
        if (effectRepeats != null) {
            for (ItemEffectRepeat effectRepeat : effectRepeats) {
                if (effectRepeat.getEffectRepeatList() != null) {
                    list.addAll(effectRepeat.getEffectRepeatList());
                }
            }
        }
        if (paramList != null) {
            list.addAll(paramList);
        }
        return list;
    }
}
