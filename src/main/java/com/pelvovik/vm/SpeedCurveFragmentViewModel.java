/*
 * Builds the speed-curve presets on a background thread and publishes them through curvesLiveData.
 * The list starts with an "original" entry with id 0 and no points. It is followed by one
 * CurveInfo per object in the asset JSON, each named for the interface language and carrying its
 * speed points. toSpeedCurveInfos converts SpeedCurvePoint values into SpeedCurveInfo objects.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.SpeedCurvePoint;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCurveFragmentViewModel extends ViewModel {

    //曲线数据
    public MutableLiveData<List> curvesLiveData = new MutableLiveData<>();


    public void loadCurves(Context context) {
        ThreadPoolUtils.executeEx(() -> {
            List<CurveInfo> mCurveInfoList = new ArrayList<>();
            // 添加"原始"选项
            context.getResources().getString(R.string.original);
            mCurveInfoList.add(new CurveInfo(0,
                    context.getResources().getString(R.string.original),
                    R.drawable.none_gray, null));

            // A missing or empty asset skips parsing, so only the original entry is posted.
            String jstring = CoreUtils.getAssetText(context.getAssets(), "speed/curve_speed.json");

            //获取语言界面
            boolean isZh = !ChangeLanguageHelper.isEn(context);

            if (!TextUtils.isEmpty(jstring)) {
                try {
                    JSONArray jsonArray = new JSONArray(jstring);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ArrayList<SpeedCurveInfo> infoList = new ArrayList<>();
                        String name;
                        if (isZh) {
                            name = jsonObject.optString("name_zh");
                        } else {
                            name = jsonObject.optString("name_en");
                        }
                        int id = jsonObject.optInt("id");
                        String cover = "file:///android_asset/speed/" + jsonObject.optString("icon");
                        JSONArray jsonArraySp = jsonObject.optJSONArray("speed_points");
                        if (jsonArraySp != null) {
                            for (int pointIndex = 0; pointIndex < jsonArraySp.length(); pointIndex++) {
                                JSONObject jsonObjectPoint = jsonArraySp.getJSONObject(pointIndex);
                                // Each point pairs t and s, both cast from double to float;
                                // optDouble yields NaN for a missing key.
                                infoList.add(new SpeedCurveInfo((float) jsonObjectPoint.optDouble("t"), (float) jsonObjectPoint.optDouble("s")));
                            }
                        }

                        // These presets pass -1 where the original entry passes a drawable id, and
                        // set a cover path instead.
                        CurveInfo info = new CurveInfo(id, name, -1, infoList);
                        info.setCover(cover);
                        mCurveInfoList.add(info);

                    }
                } catch (JSONException e) {
                    // A JSON error stops parsing; presets already added stay in the list and are
                    // still posted.
                    e.printStackTrace();
                }
            }

            // Posted on every call, holding at least the original entry.
            curvesLiveData.postValue(mCurveInfoList);
        });
    }

    public MutableLiveData<List> getCurvesLiveData() {
        return curvesLiveData;
    }

    public ArrayList toSpeedCurveInfos(List list) {
        ArrayList<SpeedCurveInfo> datas = new ArrayList<>();
        // A null or empty list gives an empty result. Every element must be a SpeedCurvePoint,
        // whose timeFactor and speed become the two values of the new info.
        if (list != null && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                datas.add(new SpeedCurveInfo(((SpeedCurvePoint) list.get(i)).timeFactor,
                        ((SpeedCurvePoint) list.get(i)).speed));
            }
        }
        return datas;
    }


}
