/*
 * Adds sticker state to the like handling in BaseLikeViewModel: the chosen template in
 * stickerLiveData, a cache map, the sticker list data and a BeautyModel supplied through
 * setBeautyModel. Likes for stickers are stored under type 2.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;

import java.util.HashMap;

/**
 * 贴纸和喜欢和未喜欢的贴纸相关的ViewModel
 */
public class StickerViewModel extends BaseLikeViewModel {

    /**
     * 设置特效
     */
    public MutableLiveData<AETemplateInfo> stickerLiveData;

    /**
     * 添加特效返回的特效Data的集合
     */
    public HashMap stickerCache;

    /**
     * 贴纸对应分类列表+ 子项
     */
    public MutableLiveData stickerListData = new MutableLiveData<>();

    public BeautyModel beautyModel;

    public StickerViewModel(@NonNull Application application) {
        super(application);
        stickerLiveData = new MutableLiveData<>(null);
        stickerCache = new HashMap<>();
        // Set after super returns; the base constructor runs no query, so no load uses the default
        // type.
        likeType = 2;
    }

    public MutableLiveData<AETemplateInfo> getStickerLiveData() {
        return stickerLiveData;
    }

    public void setBeautyModel(BeautyModel beautyModel) {
        this.beautyModel = beautyModel;
    }
}
