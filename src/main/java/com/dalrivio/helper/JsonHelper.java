package com.dalrivio.helper;

import com.dalrivio.bean.ISortApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the server's JSON answers.
 */
public class JsonHelper {

    /**
     * The categories of a type-data answer ({"code":0,"data":[...]}). A non-zero code or bad JSON
     * gives an empty list; a category without its own type gets the requested one.
     */
    public static List<ISortApi> parseSortList(String data, String type) {
        List<ISortApi> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("code") != 0) {
                return list;
            }
            JSONArray jArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                ISortApi sortApi = new ISortApi();
                sortApi.setId(jObject.optString("id"));
                sortApi.setName(jObject.optString("name"));
                sortApi.setNameEn(jObject.optString("name_en"));
                sortApi.setType(jObject.optString("type", type));
                sortApi.setIcon(jObject.optString("icon"));
                sortApi.setIconChecked(jObject.optString("icon_checked"));
                sortApi.setIconUnchecked(jObject.optString("icon_unchecked"));
                sortApi.setUpdatetime(jObject.optString("updatetime"));
                list.add(sortApi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
