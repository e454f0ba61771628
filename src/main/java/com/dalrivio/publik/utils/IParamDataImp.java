/*
 * Keeps the edit's settings in plain fields that the tool fragments read and overwrite through
 * IParamData. Each setter stores its value as given, with no range checks, and a getter returns it
 * unchanged. The graffiti list is the one held object, and it is refilled in place rather than
 * replaced.
 */
package com.dalrivio.publik.utils;

import com.pelvovik.model.GraffitiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit's settings as a screen keeps them.
 */
public class IParamDataImp implements IParamData {

    /**
     * Both sound levels start at full, 100 on the 0-100 scale; musicId -1 with an empty name is
     * the interface's 'no music added'.
     */
    private int factor = 100;
    private int musicFactor = 100;
    private int musicId = -1;
    private String musicName = "";
    private int duration;
    private final ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    /**
     * An mvId of 0 is the interface's 'no MV template'; a proportionAsp of 0 likewise keeps the
     * video's own ratio.
     */
    private int mvId;
    private float mvRatio;
    private boolean removeMVMusic;
    private int soundEffectId;
    private float musicPitch = 1f;
    private float proportionAsp;

    @Override
    public int getFactor() {
        return factor;
    }

    @Override
    public void setFactor(int factor) {
        this.factor = factor;
    }

    @Override
    public int getMusicFactor() {
        return musicFactor;
    }

    @Override
    public String getMusicName() {
        return musicName;
    }

    @Override
    public void setMusicInfo(int id, String name) {
        musicId = id;
        musicName = name;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void setGraffitiList(List<GraffitiInfo> graffitiList) {
        // Keeps its own list of the caller's items, so later adds or removals on the caller's list
        // don't reach this one; null leaves it empty.
        this.graffitiList.clear();
        if (graffitiList != null) {
            this.graffitiList.addAll(graffitiList);
        }
    }

    @Override
    public int getMVId() {
        return mvId;
    }

    @Override
    public float getMVRatio() {
        return mvRatio;
    }

    @Override
    public void setMV(int id, float ratio) {
        mvId = id;
        mvRatio = ratio;
    }

    @Override
    public void setRemoveMVMusic(boolean remove) {
        removeMVMusic = remove;
    }

    /**
     * Not part of IParamData, so only code holding this class can read it.
     */
    public boolean isRemoveMVMusic() {
        return removeMVMusic;
    }

    @Override
    public int getSoundEffectId() {
        return soundEffectId;
    }

    @Override
    public void setSoundEffectId(int id) {
        soundEffectId = id;
    }

    @Override
    public float getMusicPitch() {
        return musicPitch;
    }

    @Override
    public void setMusicPitch(float pitch) {
        musicPitch = pitch;
    }

    @Override
    public float getProportionAsp() {
        return proportionAsp;
    }
}
