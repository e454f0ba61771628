/*
 * Loads remote category track lists for one mode, either in one request (loadNew) or page by page
 * (loadPage), and keeps each track's liked flag in line with MusicLikeData. Both loaders request
 * and parse on a pool thread. They mark a track as liked by matching its file URL against the
 * liked list of getModeId, then post to results. loadNew replaces the list while loadPage appends
 * to it. setMode resets paging to page 1 and clears results, and currentPage and lastPage are
 * taken from the last page response.
 */
package com.dalrivio.music.viewmodel;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.MusicData;
import com.dalrivio.common.api.NetWorkConfiguration;
import com.dalrivio.common.api.SdkEntry;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.music.database.MusicLikeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPagerViewModel extends ViewModel {
    public String mode;
    public MutableLiveData<List<MusicData>> results = new MutableLiveData<>();

    public int currentPage;
    public int lastPage;

    //改变“已收藏”状态
    public void refreshLiked(List<MusicData> likedList) {
        // setValue requires the main thread; the existing MusicData objects are changed in place
        // and the same list is set again to notify observers.
        final List<MusicData> items = results.getValue();
        if (items != null) {
            for (MusicData m : items) {
                m.setCollected(containsLiked(m.getUrlPath(), likedList));
            }
            results.setValue(items);
        }
    }

    /**
     * Returns the isCollected flag of the first liked entry with the same URL path, not mere
     * presence: a matching entry whose flag is false yields false. Two null paths count as equal
     * under TextUtils.equals.
     */
    public final boolean containsLiked(String urlPath, List<MusicData> likedList) {
        for (MusicData d : likedList) {
            if (TextUtils.equals(urlPath, d.getUrlPath())) {
                return d.isCollected();
            }
        }
        return false;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public MutableLiveData<List<MusicData>> getResults() {
        return results;
    }

    /**
     * The id selects which liked list is used when marking tracks.
     */
    public int getModeId() {
        if ("music2".equals(mode)) {
            return 1;
        } else if ("audio".equals(mode)) {
            return 2;
        }
        return 0;
    }

    //这里相当于数据的初始化
    public void setMode(String mode) {
        this.mode = mode;
        lastPage = 1;
        currentPage = 1;
        // Results is cleared only when it holds a list; since setValue needs the main thread,
        // setMode is called from it.
        if (results.getValue() != null)
            results.setValue(null);
    }

    @Keep
    public void loadNew(String id) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled by parseItems and posted as is; an empty or failed response posts an empty
            // list, which replaces what was shown.
            public final List<MusicData> items = new ArrayList<>();

            private void parseItems(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    final int code = json.getInt("code");
                    // A non-zero code leaves items empty; a JSONException stops parsing at the bad
                    // entry and keeps the tracks added before it.
                    if (code == 0) {
                        JSONArray data = json.getJSONArray("data");
                        final ArrayList<MusicData> liked = MusicLikeData.getInstance().queryByType(getModeId());

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jData = data.getJSONObject(i);
                            String item = jData.optString("file");
                            String name = jData.optString("name");
                            String cover = jData.optString("cover");
                            MusicData track = new MusicData(item, name);
                            track.setCover(cover);
                            // The JSON duration is scaled by 1000, e.g. 12 becomes 12000.
                            track.setDuration(jData.optInt("duration") * 1000);
                            track.setCollected(containsLiked(item, liked));
                            // The local path is derived from the URL by PathUtils.
                            track.setLocalPath(PathUtils.getMusicCopyPathByUrl(track.getUrlPath()));
                            items.add(track);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackground() {
                NetWorkConfiguration configuration = SdkEntry.getInstance().getNetWorkConfiguration();
                String respond = ModeDataUtils.requestCategoryData(configuration.mAppDataUrl, mode, id);
                if (!TextUtils.isEmpty(respond)) {
                    parseItems(respond);
                }
                results.postValue(items);
            }
        });
    }

    public void loadPage(String id, int page) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            public final List<MusicData> items = new ArrayList<>();

            private void parseItems(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    final int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject jPage = json.getJSONObject("data");
                        //解析分页信息
                        currentPage = jPage.getInt("current_page");
                        lastPage = jPage.getInt("last_page");

                        JSONArray data = jPage.getJSONArray("data");
                        final ArrayList<MusicData> liked = MusicLikeData.getInstance().queryByType(getModeId());

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jData = data.getJSONObject(i);
                            String item = jData.optString("file");
                            String name = jData.optString("name");
                            String cover = jData.optString("cover");
                            MusicData track = new MusicData(item, name);
                            track.setCover(cover);
                            track.setDuration(jData.optInt("duration") * 1000);
                            track.setCollected(containsLiked(item, liked));
                            track.setLocalPath(PathUtils.getMusicCopyPathByUrl(track.getUrlPath()));
                            items.add(track);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBackground() {
                String respond;
                NetWorkConfiguration configuration = SdkEntry.getInstance().getNetWorkConfiguration();
                // The "audio" mode uses its own paged request; all other modes use
                // requestCategoryPage.
                if ("audio".equals(mode)) {
                    respond = ModeDataUtils.requestPagedCategoryData(configuration.mAppDataUrl, mode, id, page);
                } else {
                    respond = ModeDataUtils.requestCategoryPage(configuration.mAppDataUrl, mode, id, page);
                }

                if (!TextUtils.isEmpty(respond)) {
                    parseItems(respond);
                }
                // A copy of the list held by the LiveData is extended and then posted.
                List<MusicData> lastResult = results.getValue();
                if (lastResult == null) {
                    lastResult = new ArrayList<>();
                } else {
                    lastResult = new ArrayList<>(lastResult);
                }
                // A failed or empty page still posts a fresh copy, so observers are notified even
                // when the content is unchanged.
                lastResult.addAll(items);
                results.postValue(lastResult);
            }
        });
    }
}
