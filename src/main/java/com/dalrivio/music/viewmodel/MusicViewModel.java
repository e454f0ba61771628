/*
 * Fetches the categories for type from the type URL on a pool thread and posts them to results. A
 * non-empty parsed list gets a local "_like" entry inserted first, labelled from a string
 * resource, so the liked items appear as the first category.
 */
package com.dalrivio.music.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.common.R;
import com.dalrivio.common.api.NetWorkConfiguration;
import com.dalrivio.common.api.SdkEntry;
import com.dalrivio.helper.JsonHelper;
import com.dalrivio.publik.utils.ModeDataUtils;

import java.util.List;

public class MusicViewModel extends ViewModel {
    public String type;
    public MutableLiveData<List<ISortApi>> results = new MutableLiveData<>();

    public MutableLiveData<List<ISortApi>> getResults() {
        return results;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param context 用于获取字符串
     */
    public void loadSortList(Context context) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            public List sortList;

            @Override
            public void onBackground() {
                NetWorkConfiguration configuration = SdkEntry.getInstance().getNetWorkConfiguration();
                String respond = ModeDataUtils.requestTypeData(configuration.mTypeUrl, type);
                // An empty response leaves sortList null, so null is posted.
                if (!TextUtils.isEmpty(respond)) {
                    sortList = JsonHelper.parseSortList(respond, type);
                    // An empty parsed list is posted without the like entry.
                    if (!sortList.isEmpty()) {
                        final ISortApi like = new ISortApi("_like", context.getString(R.string.vecommon_like));
                        sortList.add(0, like);
                    }
                }
                results.postValue(sortList);
            }
        });
    }
}
