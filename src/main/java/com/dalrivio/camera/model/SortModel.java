package com.dalrivio.camera.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.helper.PathUtils;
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

    /**
     * Loads one page of this model's type (music) of the sort whose id is keyword (what
     * CloudSoundFragment passes, the sort the user tapped). The page reaches onPageLoaded of a
     * PageCallBack with the page numbers the server reports; a failed request or an error code
     * reaches onFailed.
     */
    public void loadPageData(final String type, final String keyword, final int page) {
        final String serverUrl = SdkEntry.getService().getNetworkConfig().mSoundUrl;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = com.dalrivio.publik.utils.ModeDataUtils.requestCategoryPage(serverUrl, type, keyword, page);
                final int[] pages = {page, page};
                final ArrayList<MusicData> list = TextUtils.isEmpty(result) ? null : parseMusicPage(result, pages);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled || callBack == null) {
                            return;
                        }
                        if (list != null && callBack instanceof PageCallBack) {
                            ((PageCallBack<MusicData>) callBack).onPageLoaded(list, keyword, pages[0], pages[1]);
                        } else {
                            callBack.onFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * {code, data: {current_page, last_page, data: [{file, name, cover, duration (s)}]}}; pages
     * gets the current and the last page. Null for an error code or bad JSON.
     */
    public static ArrayList<MusicData> parseMusicPage(String jsonStr, int[] pages) {
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            if (jObject.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject jPage = jObject.getJSONObject("data");
            pages[0] = jPage.optInt("current_page", pages[0]);
            pages[1] = jPage.optInt("last_page", pages[1]);
            JSONArray data = jPage.getJSONArray("data");
            ArrayList<MusicData> list = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                MusicData music = new MusicData(item.optString("file"), item.optString("name"));
                music.setCover(item.optString("cover"));
                music.setDuration(item.optInt("duration") * 1000L);
                music.setLocalPath(PathUtils.getMusicCopyPathByUrl(music.getUrlPath()));
                list.add(music);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the items of one sort from url; they reach onDataLoaded of a SortAndDataCallBack with
     * the sort's id (an empty list when the request fails).
     */
    public void loadSortData(final String sortId, final String sortName, final int color) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = com.dalrivio.publik.utils.ModeDataUtils.requestCategoryData(url, type, sortId);
                final ArrayList<WebFilterInfo> list = TextUtils.isEmpty(result)
                        ? new ArrayList<>() : parseData(result, sortId, sortName, type);
                for (WebFilterInfo info : list) {
                    info.color = color;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && callBack instanceof SortAndDataCallBack) {
                            ((SortAndDataCallBack) callBack).onDataLoaded(list, sortId);
                        }
                    }
                });
            }
        });
    }

    /**
     * The items of one sort: {code, data: [{id, name, file, cover, updatetime}]}, each a
     * WebFilterInfo of that sort, the first one marked first in its sort. An error code or bad
     * JSON gives the items read so far.
     */
    public static ArrayList<WebFilterInfo> parseData(String jsonStr, String sortId, String sortName, String type) {
        ArrayList<WebFilterInfo> list = new ArrayList<>();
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
                WebFilterInfo info = new WebFilterInfo(item.optString("file"), item.optString("cover"),
                        item.optString("name"), "", item.optLong("updatetime"));
                info.setSortId(sortId);
                info.setFirstInSort(i == 0);
                info.setNetworkId(sortId, item.optString("id"));
                list.add(info);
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

    /**
     * onPageLoaded gets one page of items with the search text (null for a sort) and the page
     * numbers; onSortLoaded the sort list.
     */
    public interface PageCallBack<T> extends ICallBack {
        void onSortLoaded(List list);

        void onPageLoaded(List<T> data, String keyword, int page, int pageCount);
    }
}
