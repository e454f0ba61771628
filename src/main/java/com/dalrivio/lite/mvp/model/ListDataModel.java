/*
 * Fetches one page of AE templates, by sort id (getData) or by search text (search), and turns the
 * JSON into AETemplateInfo items. Each request runs through ThreadPoolUtils.execute and is parsed
 * there. Its outcome is then posted to the main looper, where onPageLoaded or onFailed is called
 * unless recycle came first. The sort id or search text travels with the page and is stored as
 * each item's group id.
 */
package com.dalrivio.lite.mvp.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.utils.ModeDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of AE templates from the resource server, of one sort (getData) or of a search (search):
 * {code, data: {current_page, last_page, data: [{name, file, cover, width, height, updatetime}]}}.
 * A page reaches onPageLoaded on the main thread with the sort id or search text and the page
 * numbers the server reports; no answer, an error code or bad JSON reach onFailed. After recycle
 * no result is given.
 */
public class ListDataModel {
    private final PageCallBack<AETemplateInfo> callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by recycle and read on the main thread just before delivery; a request already running
     * still finishes, and only its result is dropped.
     */
    private volatile boolean recycled;

    public ListDataModel(PageCallBack<AETemplateInfo> callBack) {
        this.callBack = callBack;
    }

    public void getData(String url, String type, String id, int page) {
        load(id, page, () -> ModeDataUtils.requestCategoryPage(url, type, id, page));
    }

    public void search(String url, String type, String text, int page) {
        load(text, page, () -> ModeDataUtils.requestSearchPage(url, type, text, page));
    }

    private interface Request {
        String run();
    }

    private void load(String id, int page, Request request) {
        ThreadPoolUtils.execute(() -> {
            String result = request.run();
            // Both entries default to the requested page, and parse overwrites each one only if
            // the server sends it. So a request for page 3 with last_page 5 and no current_page
            // reports 3 and 5.
            int[] pages = {page, page};
            // A null or empty answer skips parsing and ends in onFailed, as does a null from
            // parse.
            List<AETemplateInfo> list = TextUtils.isEmpty(result) ? null : parse(result, id, pages);
            handler.post(() -> {
                if (recycled) {
                    return;
                }
                if (list == null) {
                    callBack.onFailed();
                } else {
                    callBack.onPageLoaded(list, id, pages[0], pages[1]);
                }
            });
        });
    }

    private static List<AETemplateInfo> parse(String json, String id, int[] pages) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing code reads as -1, so only an explicit 0 counts as success.
            if (object.optInt("code", -1) != 0) {
                return null;
            }
            // A missing data object or data list throws JSONException, caught below as a failure.
            // Missing item fields instead read as empty strings or 0, and updatetime as the text
            // "0".
            JSONObject page = object.getJSONObject("data");
            pages[0] = page.optInt("current_page", pages[0]);
            pages[1] = page.optInt("last_page", pages[1]);
            JSONArray data = page.getJSONArray("data");
            List<AETemplateInfo> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                AETemplateInfo info = new AETemplateInfo();
                info.setUrl(item.optString("file"));
                info.setIconPath(item.optString("cover"));
                info.setName(item.optString("name"));
                info.setGroupId(id);
                info.setUpdatetime(String.valueOf(item.optLong("updatetime")));
                info.setCoverSize(item.optInt("width"), item.optInt("height"));
                info.setMediaNum(item.optInt("video_num"), item.optInt("picture_num"), item.optInt("text_num"));
                list.add(info);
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

    public interface PageCallBack<T> {
        void onResult(List<T> result);

        void onPageLoaded(List<T> res, String id, int page, int totalPage);

        void onFailed();
    }
}
