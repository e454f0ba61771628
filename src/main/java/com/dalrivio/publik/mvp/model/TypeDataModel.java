package com.dalrivio.publik.mvp.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.model.bean.TypeBean;
import com.pelvovik.utils.ModeDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the sorts (types) of one resource type from the resource server's type URL on the thread
 * pool: {code, data: [{id, name}]}. The list reaches onSuccess on the main thread; no answer, a
 * code other than 0 or bad JSON reach onFailed. After recycle no result is given.
 */
public class TypeDataModel {
    private final ICallBack<TypeBean> callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recycled;

    public TypeDataModel(ICallBack<TypeBean> callBack) {
        this.callBack = callBack;
    }

    /** local: the last answer to the same request may be used. */
    public void loadData(String url, String type, boolean local) {
        ThreadPoolUtils.execute(() -> {
            String result = ModeDataUtils.getTypeData(url, type, local);
            List<TypeBean> list = TextUtils.isEmpty(result) ? null : parse(result);
            handler.post(() -> {
                if (recycled) {
                    return;
                }
                if (list == null) {
                    callBack.onFailed();
                } else {
                    callBack.onSuccess(list);
                }
            });
        });
    }

    private static List<TypeBean> parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) != 0) {
                return null;
            }
            List<TypeBean> list = new ArrayList<>();
            JSONArray data = object.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                list.add(new TypeBean(item.optString("id"), item.optString("name")));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void recycle() {
        recycled = true;
    }
}
