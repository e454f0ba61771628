/*
 * Holds the template picked for replacement and its list of media slots, and tallies how many
 * images and videos the slots can take. setTemplate stores both and counts each slot by its
 * locking type; unlocked slots count toward both totals. hasReplaceMedia is true only when a path
 * and a non-empty list are set. The three LiveData fields carry untyped values for observers.
 */
package com.pelvovik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;

import java.util.ArrayList;

public class AlbumTemplateViewModel extends ViewModel {

    //替换模板的路径
    public String templatePath;

    /**
     * Slots from the last setTemplate call; null until then or when null was passed.
     */
    public ArrayList<ReplaceMedia> replaceMediaList;

    //需要替换的视频个数
    public int videoCount ;

    //需要替换的图片个数
    public int imageCount = 0;

    //视频的livedate
    public MutableLiveData videoLiveData = new MutableLiveData();

    //图片的livedate
    public MutableLiveData imageLiveData = new MutableLiveData(null);

    //可替换类型的livedata
    public MutableLiveData replaceLiveData = new MutableLiveData(null);

    public boolean hasReplaceMedia(){
        return !TextUtils.isEmpty(templatePath)
                && replaceMediaList!= null
                    && replaceMediaList.size() > 0;
    }

    public MutableLiveData getImageLiveData(){
        return imageLiveData;
    }

    public MutableLiveData getReplaceLiveData(){
        return replaceLiveData;
    }

    public MutableLiveData getVideoLiveData(){
        return videoLiveData;
    }

    /**
     * Maps a locking type to a kind code: 2 for LockingImage or LockingNone, 1 for LockingVideo or
     * LockingNone_video, and -1 for anything else, null included.
     */
    public int getMediaKind(LockingType type){
        if(type == LockingType.LockingImage || type == LockingType.LockingNone){
            return 2;
        }else if (type == LockingType.LockingVideo || type == LockingType.LockingNone_video){
            return 1;
        }
            return -1;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Counts are added to the current totals rather than reset, so they cover every list passed so
     * far. Example: from zero, slots LockingImage, LockingVideo and LockingNone give imageCount 2
     * and videoCount 2.
     */
    public void setTemplate(String templatePath,ArrayList<ReplaceMedia> list){
        this.templatePath = templatePath;
        replaceMediaList = list;
        if(null != list && !list.isEmpty()){
            int size = list.size();
            for (int i = 0; i < size; i++) {
                LockingType type = list.get(i).getLockingType();
                if (type == LockingType.LockingImage){
                    imageCount++;
                }else if (type == LockingType.LockingVideo){
                    videoCount++;
                }else {// 未锁定,既当做图片也当做视频
                    imageCount++;
                    videoCount++;
                }
            }
        }
    }
}
