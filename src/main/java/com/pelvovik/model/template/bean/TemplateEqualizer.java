/*
 * Holds one equalizer band, a frequency and a gain, and converts it between JSON and an
 * EqualizerItem.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateEqualizer implements BaseInfo<EqualizerItem> {
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_GAIN = "gain";

    private int frequency;
    private float gain;

    /**
     * Built lazily by getData and then kept. setData updates only the two fields, so a later
     * getData still returns the earlier item if one was built.
     */
    private EqualizerItem mEqualizer;

    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        // Always succeeds, because a band has no files to move.
        return new ResultInfo();
    }


    @Override
    public boolean readJson(JSONObject json) {
        if (json == null)
            return false;
        // A missing frequency reads as 0.
        frequency = json.optInt(KEY_FREQUENCY);
        // A missing gain reads as 0.
        gain = (float) json.optDouble(KEY_GAIN, 0);

        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_FREQUENCY, frequency);
            jsonObject.put(KEY_GAIN, gain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public EqualizerItem getData(String oldRootPath) {
        if (mEqualizer == null) {
            mEqualizer = new EqualizerItem(frequency, gain);
        }
        return mEqualizer;
    }

    @Override
    public boolean setData(EqualizerItem equalizer) {
        if (null != equalizer) {
            frequency = equalizer.getFrequency();
            gain = equalizer.getGain();
            return true;
        }
        return false;
    }
}
