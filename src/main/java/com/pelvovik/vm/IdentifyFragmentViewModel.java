/*
 * Produces the recognition languages offered for a speech-recognition engine and publishes them
 * through languageList. loadLanguagesForEngine picks the source by engine name: two engines read a
 * JSON asset, while one gets a fixed list built in code. For both sources, the labels follow the
 * interface language reported by ChangeLanguageHelper. Each entry is an ISortApi pairing a
 * language code with a display name.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.ISortApi;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyFragmentViewModel extends ViewModel {

    //语言包
    public MutableLiveData<List> languageList = new MutableLiveData<>();

    /**
     * 从 assets 加载语言列表
     */
    public final void loadLanguagesFromAsset(Context context, String fileName) {
        String str = FileUtils.readTxtFile(context, "asset:///asr/" + fileName);
        // A missing or empty asset posts nothing, so observers keep any earlier list.
        if (TextUtils.isEmpty(str)) {
            return;
        }

        boolean isZh = !ChangeLanguageHelper.isEn(context);
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> iterator = jsonObject.keys();
            String code;
            String name = null;
            List list = new ArrayList();
            while (iterator.hasNext()) {
                code = iterator.next();

                // Each key is a code mapped to an array of names. Element 1 is used for a Chinese
                // interface and element 0 otherwise; optString yields an empty string for a
                // missing element.
                JSONArray jsonArray = jsonObject.optJSONArray(code);
                if (null != jsonArray) {
                    name = isZh ? jsonArray.optString(1) : jsonArray.optString(0);
                    if (!isZh) {
                        if (name.length() > 0) {
                            // Only the first letter is upper-cased, so "english" becomes
                            // "English"; an empty name is left as it is.
                            name = String.valueOf(name.charAt(0)).toUpperCase() + name.subSequence(1, name.length());
                        }
                    }
                } else {
                    // A key whose value is not an array still produces an entry, with a null name.
                    name = null;
                }
                list.add(new ISortApi(code, name));
            }
            languageList.postValue(list);
        } catch (JSONException e) {
            // Malformed JSON posts nothing.
            e.printStackTrace();
        }
    }

    public MutableLiveData<List> getLanguageList() {
        return languageList;
    }

    public void loadLanguagesForEngine(Context context, String engine) {
        // 加载支持的语言包列表
        if ("funasr".equals(engine) || "fast-whisper".equals(engine)) {
            loadLanguagesFromAsset(context, "private_en_lang.json");
        } else if ("asr_tencent".equals(engine)) {
            boolean isZh = !ChangeLanguageHelper.isEn(context);
            List list = new ArrayList();
            // This list is fixed at 13 codes, labelled in Chinese or English according to the
            // interface language.
            list.add(new ISortApi("16k_zh", isZh ? "中文" : "Chinese"));
            list.add(new ISortApi("16k_en", isZh ? "英语" : "English"));
            list.add(new ISortApi("16k_ca", isZh ? "粤语" : "Cantonese"));
            list.add(new ISortApi("16k_ja", isZh ? "日语" : "Japanese"));
            list.add(new ISortApi("16k_ko", isZh ? "韩语" : "Korean"));
            list.add(new ISortApi("16k_vi", isZh ? "越南语" : "Vietnamese"));
            list.add(new ISortApi("16k_ms", isZh ? "马来语" : "Malay"));
            list.add(new ISortApi("16k_id", isZh ? "印度尼西亚语" : "Indonesian"));
            list.add(new ISortApi("16k_fil", isZh ? "菲律宾语" : "Filipino"));
            list.add(new ISortApi("16k_th", isZh ? "泰语" : "Thai"));
            list.add(new ISortApi("16k_pt", isZh ? "葡萄牙语" : "Portuguese"));
            list.add(new ISortApi("16k_tr", isZh ? "土耳其语" : "Turkish"));
            list.add(new ISortApi("16k_zh_dialect", isZh ? "方言" : "Dialect"));
            languageList.postValue(list);
        } else {
            // No list is posted here for any other engine name.
            FileUtils.isExist(engine);
        }
    }
}
