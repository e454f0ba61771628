package com.dalrivio.publik.utils;

import com.pelvovik.model.GraffitiInfo;

import java.util.List;

/**
 * The edit's settings the tool fragments read and change.
 */
public interface IParamData extends IShortParamData {

    /**
     * Level (0-100) of the clips' own sound.
     */
    int getFactor();

    void setFactor(int factor);

    /**
     * Level (0-100) of the added music.
     */
    int getMusicFactor();

    String getMusicName();

    /**
     * The added music's id (-1 for none) and name.
     */
    void setMusicInfo(int id, String name);

    /**
     * Length (ms) of the edited video.
     */
    void setDuration(int duration);

    void setGraffitiList(List<GraffitiInfo> graffitiList);

    /**
     * The MV template applied (0 for none) and its aspect ratio.
     */
    int getMVId();

    float getMVRatio();

    void setMV(int id, float ratio);

    /**
     * Whether the MV template's own music is left out.
     */
    void setRemoveMVMusic(boolean remove);

    void setSoundEffectId(int id);

    void setMusicPitch(float pitch);

    /**
     * The chosen proportion (width / height; 0 keeps the video's own).
     */
    float getProportionAsp();
}
