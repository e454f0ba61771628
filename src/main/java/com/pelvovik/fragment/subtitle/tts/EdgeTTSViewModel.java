/*
 * Holds the Edge TTS language and voice lists as LiveData in a ViewModel and loads them from the
 * SDK's configured services. loadLanguages fetches the categories and moves the listed names near
 * the front. loadVoices builds the voice list for one language on a pool thread and caches each
 * parsed result in voiceCache under the id plus the name. Every result is delivered with
 * postValue, so observers receive it on the main thread.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.helper.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edge TTS ViewModel，负责管理服务状态、语言列表和声音列表
 */
public class EdgeTTSViewModel extends ViewModel {

    public MutableLiveData<List<ISortApi>> languagesLiveData = new MutableLiveData<>();
    public MutableLiveData<List<ItemVoice>> voicesLiveData = new MutableLiveData<>();
    /**
     * Guarded by its own lock, because pool threads write to it while the caller's thread reads
     * it.
     */
    public HashMap<String, List<ItemVoice>> voiceCache = new HashMap<>();
    public MutableLiveData<Boolean> serviceLiveData = new MutableLiveData<>();

    // 请求服务状态
    public void requestServiceStatus() {
        // Posts whatever the helper reports for the edge_tts function.
        ServiceHelper.isFunctionEnabled(retCode -> serviceLiveData.postValue(retCode), "edge_tts");
    }

    // 获取声音列表
    public MutableLiveData<List<ItemVoice>> getVoicesLiveData() {
        return voicesLiveData;
    }

    // 获取语言列表
    public MutableLiveData<List<ISortApi>> getLanguagesLiveData() {
        return languagesLiveData;
    }

    public MutableLiveData<Boolean> getServiceLiveData() {
        return serviceLiveData;
    }

    // 加载声音列表
    public void loadVoices(ISortApi sortApi, String savePath) {
        // Example: id 12 with name Foo gives the key 12Foo.
        String key = sortApi.getId() + sortApi.getName();
        List<ItemVoice> voices;
        synchronized (voiceCache) {
            voices = voiceCache.get(key);
        }
        // An empty cached list counts as a miss and triggers a new load.
        if (voices != null && !voices.isEmpty()) {
            voicesLiveData.postValue(voices);
            return;
        }

        ThreadPoolUtils.execute(() -> {
            List<ItemVoice> itemVoices = new ArrayList<>();
            // 无语音选项
            ItemVoice itemAuto = new ItemVoice();
            itemAuto.setDrawableCover(R.drawable.ic_canvas_none_gray);
            itemVoices.add(itemAuto);

            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            // The returned string is parsed directly as JSON. When it is empty, only the no-voice
            // item is posted and nothing is cached.
            String url = ModeDataUtils.getModeData(uiConfiguration.subUrl, savePath, sortApi.getId());
            if (!TextUtils.isEmpty(url)) {
                try {
                    JSONObject jsonObject = new JSONObject(url);
                    int code = jsonObject.optInt("code");
                    // Only a response with code 0 adds voices; any other code yields just the
                    // no-voice item.
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (obj != null) {
                                    JSONObject extra = obj.optJSONObject("extra");
                                    if (extra != null) {
                                        String itemName = obj.optString("name");
                                        // Voices whose locale contains zh keep the entry name; all
                                        // others take their name from FriendlyName.
                                        boolean isChinese = extra.optString("Locale").toLowerCase().contains("zh");
                                        if (!isChinese) {
                                            String friendlyName = extra.optString("FriendlyName");
                                            if (!TextUtils.isEmpty(friendlyName)) {
                                                int onlineIndex = friendlyName.indexOf("Online");
                                                // 截取 FriendlyName 第 9 位到 "Online" 之间的名称
                                                if (9 < onlineIndex && onlineIndex < friendlyName.length()) {
                                                    itemName = friendlyName.substring(9, onlineIndex);
                                                }
                                            }
                                        }
                                        ItemVoice itemVoice = new ItemVoice(itemName, extra.optString("ShortName"), extra.optString("Locale"));
                                        itemVoices.add(itemVoice);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error, the voices read so far are posted but not cached, so the
                    // next call tries again.
                    e.getMessage();
                    voicesLiveData.postValue(itemVoices);
                    return;
                }
                // Any non-empty response that parses is cached, even one that yields only the "no
                // voice" item. Later calls then return that list from the cache.
                synchronized (voiceCache) {
                    voiceCache.put(key, itemVoices);
                }
            }
            voicesLiveData.postValue(itemVoices);
        });
    }

    // 加载语言列表
    public void loadLanguages(Context context) {
        // 已有数据时直接返回
        List<ISortApi> cached = languagesLiveData.getValue();
        // Reposting the existing list makes observers run again, including the handler's
        // default-language pick.
        if (cached != null && !cached.isEmpty()) {
            languagesLiveData.postValue(cached);
            return;
        }

        UIConfiguration uiExtraConfiguration = SdkEntry.getSdkService().getUIConfig();

        SortModel sortModel = new SortModel(context, uiExtraConfiguration.mResTypeUrl,
                uiExtraConfiguration.subUrl, "edge_tts_language", new SortModel.SortCallBack() {
            @Override
            public void onSortLoaded(ArrayList categories) {
                List<ISortApi> sortData = new ArrayList<>();
                // 将部分语言项插入到列表靠前的位置
                int size = categories.size();
                for (int i = 0; i < size; i++) {
                    ISortApi category = (ISortApi) categories.get(i);
                    String name = category.getName();
                    if (TextUtils.equals(name, "日文") || TextUtils.equals(name, "韩文")
                            || TextUtils.equals(name, "英文") || TextUtils.equals(name, "德文")
                            || TextUtils.equals(name, "阿拉伯文") || TextUtils.equals(name, "波斯文")
                            || TextUtils.equals(name, "法文") || TextUtils.equals(name, "葡萄牙文")
                            || TextUtils.equals(name, "西班牙文")) {
                        // Listed names go to index 1, or to 0 when the list is empty, and each
                        // later one goes ahead of the earlier ones. Example: A, then P1, then P2
                        // gives A, P2, P1.
                        sortData.add(Math.min(1, sortData.size()), category);
                    } else {
                        sortData.add(category);
                    }
                }
                languagesLiveData.postValue(sortData);
            }

            @Override
            public void onFailed(String message) {
                // A null is posted on failure, and the handler's observer ignores it.
                languagesLiveData.postValue(null);
            }
        });

        sortModel.getApiSort();
    }
}
