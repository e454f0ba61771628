/*
 * Fetches a link's article title and body through the SDK-configured article endpoint and
 * publishes them as a two-element array. fetchArticle sends the link, the platform name and the
 * app key from a pool thread, and each call posts exactly one result, with empty strings for
 * whatever could not be read.
 */
package com.pelvovik.demo.textimage;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlTextFragmentViewModel extends ViewModel {


    public MutableLiveData<String[]> articleData = new MutableLiveData<>();

    public MutableLiveData<String[]> getArticleData() {
        return articleData;
    }

    public void fetchArticle(final String url) {
        ThreadPoolUtils.execute(() -> {
            String json = HttpClient.post(SdkEntry.getSdkService().getUIConfig().getArticleUrl(),
                    new NameValuePair("link", url),
                    new NameValuePair("os", "android"),
                    new NameValuePair("appkey", ModeDataUtils.getAppKey())
            );
            // An empty or null response posts two empty strings.
            if (TextUtils.isEmpty(json)) {
                articleData.postValue(new String[]{"", ""});
                return;
            }
            String title = "";
            String content = "";
            try {
                final JSONObject root = new JSONObject(json);
                // A missing code reads as -1 and is treated like any non-zero code, giving empty
                // fields.
                int status = root.optInt("code", -1);
                if (status == 0) {
                    JSONObject data = root.optJSONObject("data");
                    if (null != data) {
                        // getString throws when a key is missing; the exception is caught, so a
                        // title already read is kept while content stays empty.
                        title = data.getString("title");
                        content = data.getString("content");
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
            // Array order is title first, then content.
            articleData.postValue(new String[]{title, content});
        });
    }


}
