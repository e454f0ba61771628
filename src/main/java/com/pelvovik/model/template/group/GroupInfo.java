/*
 * Holds a named group and its fragments in stored order, and reads and writes them as JSON,
 * handing each fragment to GroupFragment.readJson and toJson.
 */
package com.pelvovik.model.template.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A group of a comics template: its name and its fragments (scenes or overlays the user can
 * switch between).
 */
public class GroupInfo {
    private static final String KEY_NAME = "name";
    private static final String KEY_FRAGMENTS = "fragments";

    public String name;
    public final ArrayList<GroupFragment> fragmentList = new ArrayList<>();

    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // A missing name gives null, and toJson then leaves the key out.
        name = json.optString(KEY_NAME, null);
        fragmentList.clear();
        JSONArray array = json.optJSONArray(KEY_FRAGMENTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                GroupFragment fragment = new GroupFragment();
                // An entry that is not a JSON object gives null from optJSONObject, so readJson
                // rejects it and it is skipped; later fragments then shift down one place against
                // the stored array.
                if (fragment.readJson(array.optJSONObject(i))) {
                    fragmentList.add(fragment);
                }
            }
        }
        // Any non-null object succeeds, even one without a fragments array, which leaves the list
        // empty.
        return true;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_NAME, name);
            JSONArray array = new JSONArray();
            for (GroupFragment fragment : fragmentList) {
                array.put(fragment.toJson());
            }
            json.put(KEY_FRAGMENTS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
