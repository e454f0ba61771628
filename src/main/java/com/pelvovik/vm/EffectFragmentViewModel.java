/*
 * Loads the special-effects category list for an effect picker. loadEffectSorts creates a
 * SortModel for the "specialeffects" category with a callback, then requests the sorts for sortId.
 * The callback rebuilds sortItems and reports the outcome through resultLiveData: it posts
 * "_success" on load or the failure message otherwise, and observers use this to decide whether to
 * read sortItems. reloadSorts repeats the request with the same model and id.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

public class EffectFragmentViewModel extends AndroidViewModel {

    /**
     * Rebuilt on each load callback; a failure leaves the previous items in place.
     */
    public final ArrayList<ISortApi> sortItems = new ArrayList();
    public MutableLiveData<String> resultLiveData = new MutableLiveData<>();
    public SortModel sortModel;
    public final String categoryKey = "specialeffects";
    public int sortId;

    public EffectFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public ArrayList<ISortApi> getSortItems() {
        return sortItems;
    }

    public MutableLiveData<String> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * 加载分类数据（包含历史/收藏选项）
     *
     * @param isVideo 是否添加历史分类
     */
    public void loadEffectSorts(String account, String password, int sortId, boolean isVideo) {
        this.sortId = sortId;
        sortModel = new SortModel(getApplication().getApplicationContext(), account, password, categoryKey,
                new SortModel.SortCallBack() {
                    @Override
                    public void onSortLoaded(ArrayList list) {
                        // Cleared even when the server list is empty; in that case "_success" is
                        // posted with no items at all, not even the history or favourites entries.
                        sortItems.clear();
                        if (list != null && list.size() > 0) {
                            // The history entry is prepended only for video, ahead of the
                            // favourites entry that every non-empty load gets.
                            if (isVideo) {
                                //历史
                                ISortApi sortApi1 = new ISortApi();
                                sortApi1.setName(getApplication().getString(R.string.vemultitrack_history));
                                sortApi1.setId("_history_id");
                                sortApi1.setIconUncheckedId(R.drawable.vemultitrack_history_n);
                                sortApi1.setIconCheckedId(R.drawable.vemultitrack_history_p);
                                sortItems.add(sortApi1);
                            }
                            //收藏
                            ISortApi sortApi2 = new ISortApi();
                            sortApi2.setName(getApplication().getString(R.string.vemultitrack_collect));
                            sortApi2.setId("_collect_id");
                            sortItems.add(sortApi2);

                            ISortApi sortApi;
                            for (int i = 0; i < list.size(); i++) {
                                sortApi = (ISortApi) list.get(i);
                                // Server categories named "Freeze-Frame" or "定格", after trimming,
                                // are left out of the picker.
                                if (!"Freeze-Frame".equals(sortApi.getName().trim())
                                        && !"定格".equals(sortApi.getName().trim())) {
                                    sortItems.add(sortApi);
                                }
                            }
                        }
                        resultLiveData.postValue("_success");
                    }

                    @Override
                    public void onFailed(String msg) {
                        resultLiveData.postValue(msg);
                    }
                });
        sortModel.getApiSort(sortId);
    }

    /**
     * 重新加载分类列表
     */
    public void reloadSorts() {
        // Needs a prior loadEffectSorts, which creates sortModel and stores sortId.
        sortModel.getApiSort(sortId);
    }
}
