package com.pelvovik.utils.net;

import android.text.TextUtils;

import com.pelvovik.model.TtfInfo;
import com.pelvovik.utils.ModeDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The font list of the resource server (the lite editor's text panel): one TtfInfo per font.
 */
public class TTFUtils {

    /**
     * Fetches the fonts of the given type from url (the UI configuration's fontUrl) and reads each
     * item's id, name (code), file (url), cover (icon) and update time. Returns null when the
     * request fails or the answer holds no list.
     */
    public static ArrayList<TtfInfo> getTtfList(String url, String type) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String result = ModeDataUtils.getModeData(url, type);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject json = new JSONObject(result);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            Object data = json.opt("data");
            // A paged answer holds the items one level down.
            if (data instanceof JSONObject) {
                data = ((JSONObject) data).opt("data");
            }
            if (!(data instanceof JSONArray)) {
                return null;
            }
            JSONArray items = (JSONArray) data;
            ArrayList<TtfInfo> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                TtfInfo info = new TtfInfo();
                // Ids are strings here; the download id is taken from the string.
                info.id = item.optString("id").hashCode();
                info.code = item.optString("name");
                info.url = item.optString("file");
                info.icon = item.optString("cover");
                info.timeunix = item.optLong("updatetime");
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
