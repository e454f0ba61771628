package com.dalrivio.publik.mvp.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.model.IStyle;
import com.dalrivio.publik.model.VideoMattingInfo;
import com.pelvovik.utils.ModeDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items of one sort of a resource type from the resource server's data URL on the
 * thread pool: {code, data: [{id, name, file, cover}]}. The list reaches onData on the main thread;
 * no answer, a code other than 0 or bad JSON reach onFailed. After recycle no result is given.
 */
public class SortModel {
    private final SortAndDataCallBack callBack;
    private final String dataUrl;
    private final String type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recycled;

    /** typeUrl: where the sorts are listed (the matting panels load one sort and pass null). */
    public SortModel(SortAndDataCallBack callBack, String typeUrl, String dataUrl, String type) {
        this.callBack = callBack;
        this.dataUrl = dataUrl;
        this.type = type;
    }

    /** The keying effects of one sort, as VideoMattingInfo. */
    public void loadMattingList(String category) {
        load(category, true);
    }

    /** The backgrounds of one sort, as IStyle. */
    public void loadStyles(String category) {
        load(category, false);
    }

    private void load(String category, boolean matting) {
        ThreadPoolUtils.execute(() -> {
            String result = ModeDataUtils.getCategoryData(dataUrl, type, category);
            List<IStyle> list = TextUtils.isEmpty(result) ? null : parse(result, matting);
            handler.post(() -> {
                if (recycled) {
                    return;
                }
                if (list == null) {
                    callBack.onFailed();
                } else {
                    callBack.onData(list, category);
                }
            });
        });
    }

    private static List<IStyle> parse(String json, boolean matting) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) != 0) {
                return null;
            }
            List<IStyle> list = new ArrayList<>();
            JSONArray data = object.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                IStyle style = matting ? new VideoMattingInfo() : new IStyle();
                style.setName(item.optString("name"));
                style.setUrl(item.optString("file"));
                style.setIcon(item.optString("cover"));
                list.add(style);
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

    public interface SortAndDataCallBack {
        void onSort(List list);

        void onSortResult(ArrayList list);

        void onData(List list, String type);

        void onFailed();
    }
}
