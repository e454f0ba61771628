/*
 * Holds one switchable fragment of a group: either a scene identifier or a list of overlay
 * identifiers, plus its cover path and a default flag. It reads and writes these as JSON.
 * GroupInfo creates one fragment per entry of its fragments array and calls readJson and toJson on
 * each.
 */
package com.pelvovik.model.template.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One fragment of a comics template group: the scene it is made of (by identifier) or its
 * overlays (identifiers), its cover picture and whether it is the group's default.
 */
public class GroupFragment {
    private static final String KEY_SCENE = "sceneIdentifiers";
    private static final String KEY_OVERLAYS = "overlayIdentifiers";
    private static final String KEY_COVER = "coverPath";
    private static final String KEY_DEFAULT = "isDefault";

    public String sceneIdentifiers;
    public final ArrayList<String> overlayList = new ArrayList<>();
    public String coverPath;
    public boolean isDefaultFragment;

    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // Missing keys give null here rather than an empty string; toJson with a null value drops
        // the key, so a round trip keeps the null.
        sceneIdentifiers = json.optString(KEY_SCENE, null);
        // Cleared first so a reused object does not keep the overlays of an earlier read; with no
        // array the list stays empty.
        overlayList.clear();
        JSONArray array = json.optJSONArray(KEY_OVERLAYS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                overlayList.add(array.optString(i));
            }
        }
        coverPath = json.optString(KEY_COVER, null);
        // A missing flag reads as false.
        isDefaultFragment = json.optBoolean(KEY_DEFAULT);
        return true;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SCENE, sceneIdentifiers);
            JSONArray array = new JSONArray();
            for (String overlay : overlayList) {
                array.put(overlay);
            }
            json.put(KEY_OVERLAYS, array);
            json.put(KEY_COVER, coverPath);
            json.put(KEY_DEFAULT, isDefaultFragment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
