/*
 * Keeps a per-type list of liked items backed by the RecordLikeData singleton and publishes it to
 * observers. Subclasses set likeType in their constructors, and the type-based query and the
 * insert both use that value. addLike and removeLike write to the store on the caller's thread.
 * refreshLikes then reloads the list on a pool thread and posts it to likeData.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.helper.RecordLikeData;
import com.dalrivio.bean.ISortApi;
import com.dalrivio.camera.model.bean.LikeInfo;
import com.dalrivio.common.R;

import java.util.ArrayList;
import java.util.List;

public class BaseLikeViewModel extends AndroidViewModel {

    //喜欢的类型
    public int likeType;

    /**
     * 修改喜欢数据列表
     */
    public MutableLiveData likeData = new MutableLiveData<>();

    /**
     * 喜欢列表数据
     */
    public MutableLiveData<List<ISortApi>> likeListData = new MutableLiveData<>(new ArrayList<>());


    public BaseLikeViewModel(@NonNull Application application) {
        super(application);
        RecordLikeData.getInstance().init(application);
    }

    public void refreshLikes() {
        // The query runs off the main thread, so postValue is used instead of setValue; observers
        // receive the list later on the main thread.
        ThreadPoolUtils.executeEx(() -> {
            List list = loadLikes();
            likeData.postValue(list);
        });
    }

    public List loadLikes() {
        return RecordLikeData.getInstance().queryByType(likeType);
    }

    /**
     * 添加喜欢
     *
     * @param type 类型
     * @param cat  类别
     * @param url  喜欢项的url
     * @param path 喜欢项详情
     */
    public void addLike(String type, String cat, String url, String path) {
        RecordLikeData.getInstance().insert2(new LikeInfo(url, type, cat, path, likeType));
        refreshLikes();
    }

    /**
     * 删除喜欢
     *
     * @param url 喜欢项的url
     */
    public void removeLike(String url) {
        RecordLikeData.getInstance().deleteLikeByUrl(url);
        refreshLikes();
    }

    /**
     * 是否已喜欢
     */
    public boolean isLiked(String url) {
        // Only the url is passed to the store here, not likeType.
        return null != RecordLikeData.getInstance().queryByUrl(url);
    }

    public MutableLiveData<List<ISortApi>> getLikeListData() {
        return likeListData;
    }

    /**
     * 喜欢的数据
     */
    public MutableLiveData getLikeData() {
        return likeData;
    }

    /**
     * 创建喜欢排序Api数据
     */
    public ISortApi createLikeSortApi(Context context) {
        return new ISortApi("_like", context.getString(R.string.vecommon_like));
    }
}
