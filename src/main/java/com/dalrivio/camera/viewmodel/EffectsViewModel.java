/*
 * Tracks liked effects stored through the RecordEffectLikeData singleton, along with filter screen
 * state: the selected item, the category and the sort list of categories. addEffect and
 * removeEffect write to the store on the caller's thread, then refreshEffects reloads every like
 * on a pool thread and posts it to effectData. The sort list may begin with a like entry built by
 * createLikeSortApi, which hasLikeSort detects.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.dalrivio.camera.database.RecordEffectLikeData;
import com.dalrivio.camera.model.EffectFilterInfo;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效的相关数据变化
 */
public class EffectsViewModel extends AndroidViewModel {

    /**
     * 修改喜欢特效数据列表,为特效列表提供数据改变
     */
    public MutableLiveData effectData = new MutableLiveData<>();

    /**
     * 滤镜的分类界面
     */
    public MutableLiveData<EffectInfo> categoryData = new MutableLiveData<>();

    /**
     * 滤镜界面选中的item
     */
    public MutableLiveData<EffectFilterInfo> selectedData = new MutableLiveData<>();

    /**
     * 滤镜分类
     */
    public MutableLiveData<List<ISortApi>> sortList = new MutableLiveData<>(new ArrayList<>());


    public EffectsViewModel(@NonNull Application application) {
        super(application);
        RecordEffectLikeData.getInstance().init(application);
    }

    /**
     * 刷新特效列表
     */
    public void refreshEffects() {
        // Loads off the main thread and uses postValue, so the update reaches observers on the
        // main thread.
        ThreadPoolUtils.executeEx(() -> {
            List list = loadEffects();
            effectData.postValue(list);
        });
    }

    /**
     * 获取所有的特效数据
     */
    public List loadEffects() {
        // Returns all stored likes; no type is passed, unlike queryByType in BaseLikeViewModel.
        return RecordEffectLikeData.getInstance().getAllLikes();
    }

    /**
     * 添加特效
     */
    public void addEffect(EffectFilterInfo test) {
        RecordEffectLikeData.getInstance().saveLike(test);
        refreshEffects();
    }

    /**
     * 移除喜欢的特效
     *
     * @param url 特效的url
     */
    public void removeEffect(String url) {
        RecordEffectLikeData.getInstance().deleteLike(url);
        refreshEffects();
    }

    /**
     * 滤镜的选中项
     */
    public MutableLiveData<EffectFilterInfo> getSelectedData() {
        return selectedData;
    }

    /**
     * 滤镜的分类数据
     */
    public MutableLiveData<EffectInfo> getCategoryData() {
        return categoryData;
    }

    /**
     * 特效修改列表
     */
    public MutableLiveData getEffectData() {
        return effectData;
    }

    public MutableLiveData<List<ISortApi>> getSortList() {
        return sortList;
    }

    /**
     * 创建喜欢排序Api数据
     */
    public ISortApi createLikeSortApi() {
        // The "_like" id is the value hasLikeSort compares against, so the two must keep the same
        // string.
        return new ISortApi("_like", getApplication().getString(R.string.vecommon_like));
    }

    /**
     * 是否收藏过
     *
     * @param url 收藏项的唯一标识
     */
    public boolean isLiked(String url) {
        return null != RecordEffectLikeData.getInstance().getLikeByUrl(url);
    }

    public boolean hasLikeSort() {
        // Only the first entry is checked, so the like category is recognised only at index 0. An
        // empty list returns false; sortList starts as an empty list, not null.
        if (((List) sortList.getValue()).size() > 0) {
            return "_like".equals(((ISortApi) ((List) sortList.getValue()).get(0)).getId());
        } else {
            return false;
        }

    }
}
