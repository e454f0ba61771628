/*
 * Reads the bundled asset ve_inscription.json on the calling thread and picks the entry whose
 * "type" matches the request. It turns that entry's "data" items into Inscription objects made
 * from title, num and content lines, and posts the list to inscriptionsLiveData.
 */
package com.pelvovik.demo.text.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.text.bean.Inscription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InscriptionFragmentViewModel extends ViewModel {

    private MutableLiveData inscriptionsLiveData = new MutableLiveData<>();// 字帖

    /**
     * An empty type returns without posting anything. The lines are joined without separators,
     * which is fine for JSON. If reading fails, the partial or empty text goes to parsing; empty
     * text throws JSONException there and nothing is posted.
     */
    public void loadInscriptions(Context context, String type) {
        if (TextUtils.isEmpty(type))
            return;

        ArrayList<Inscription> datas = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = context.getAssets().open("ve_inscription.json");
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            String text;
            while ((text = reader.readLine()) != null) {
                builder.append(text);
            }
            reader.close();
            streamReader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        parseInscriptions(builder.toString(), type, datas);
    }

    public MutableLiveData getInscriptionsLiveData() {
        return inscriptionsLiveData;
    }


    /**
     * Only the first entry whose type matches is used, because of the break. With no match, an
     * empty list is still posted. A missing key throws JSONException, which stops parsing without
     * posting, though items already added stay in data.
     */
    public final void parseInscriptions(String json, String type, ArrayList<Inscription> data) {
        try {
            JSONArray typeArray = new JSONArray(json);
            for (int i = 0; i < typeArray.length(); i++) {
                JSONObject jsonObject = typeArray.getJSONObject(i);
                if (!jsonObject.getString("type").equals(type))
                    continue;
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    // 遍历JSONArray
                    for (int m = 0; m < len; m++) {
                        Inscription inscription = new Inscription();
                        JSONObject item = jsonArray.getJSONObject(m);// 遍历JSONArray对象
                        inscription.setText(item.getString("title"));
                        // The "num" field is stored as the subtitle.
                        inscription.setSubtitle(item.getString("num"));
                        JSONArray contentArr = item.getJSONArray("content");
                        ArrayList<String> parts = new ArrayList<>(contentArr.length());
                        for (int n = 0; n < contentArr.length(); n++) {
                            parts.add(contentArr.getString(n));
                        }
                        inscription.setParts(parts);
                        data.add(inscription);
                    }
                }
                break;
            }
            inscriptionsLiveData.postValue(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
