package com.dalrivio.camera.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.ISortApi;
import com.pelvovik.utils.ModeDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sort (category) list of one resource type of the camera's material server. The request runs on
 * the thread pool and its result reaches the callback on the main thread through handler. typeUrl
 * serves the sort lists and url the items of a sort; AESortModel loads those items.
 */
public class SortModel {
    public final ICallBack callBack;
    public final String typeUrl;
    public final String url;
    public final String type;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by recycle; results that arrive later are dropped.
     */
    public volatile boolean cancelled = false;

    public SortModel(ICallBack callBack, String typeUrl, String url, String type) {
        this.callBack = callBack;
        this.typeUrl = typeUrl;
        this.url = url;
        this.type = type;
    }

    /**
     * Loads the sorts of this model's type. A non-empty list goes to onSortLoaded of a
     * SortAndDataCallBack; a failed request, an error code or an empty list to onFailed.
     */
    public void load() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = ModeDataUtils.getModeData(typeUrl, type);
                final ArrayList<ISortApi> sortList = TextUtils.isEmpty(result) ? null : parseSortList(result);
                if (callBack == null || cancelled) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        if (sortList != null && !sortList.isEmpty() && callBack instanceof SortAndDataCallBack) {
                            ((SortAndDataCallBack) callBack).onSortLoaded(sortList);
                        } else {
                            callBack.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * {code, data: [{id, name, name_en, type, icon, icon_checked, icon_unchecked, updatetime,
     * extra: {bg}}]}; a code other than 0 or bad JSON gives the sorts read so far (none for a bad
     * code).
     */
    public static ArrayList<ISortApi> parseSortList(String jsonStr) {
        ArrayList<ISortApi> list = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            if (jObject.optInt("code", -1) != 0) {
                return list;
            }
            JSONArray jArray = jObject.optJSONArray("data");
            if (jArray == null) {
                return list;
            }
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject item = jArray.getJSONObject(i);
                ISortApi sortApi = new ISortApi();
                sortApi.setId(item.optString("id"));
                sortApi.setName(item.optString("name"));
                sortApi.setNameEn(item.optString("name_en"));
                sortApi.setType(item.optString("type"));
                sortApi.setIcon(item.optString("icon"));
                sortApi.setIconChecked(item.optString("icon_checked"));
                sortApi.setIconUnchecked(item.optString("icon_unchecked"));
                sortApi.setUpdatetime(item.optString("updatetime"));
                JSONObject extra = item.optJSONObject("extra");
                if (extra != null) {
                    sortApi.setColor(extra.optString("bg"));
                }
                list.add(sortApi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void recycle() {
        cancelled = true;
    }

    public interface ICallBack {
        void onFailed();
    }

    /**
     * onSortLoaded gets the sort list (ISortApi), onDataLoaded the items of one sort with its id.
     */
    public interface SortAndDataCallBack extends ICallBack {
        void onSuccess(List list);

        void onSortLoaded(ArrayList list);

        void onDataLoaded(List list, String sortId);
    }
}
