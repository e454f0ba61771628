/*
 * Holds the canvas background options plus a flag and path for using a video instead.
 * loadBackgrounds fetches the list through SortModel from the configured backgroundUrl, then posts
 * two built-in resource entries followed by the fetched items. indexOfImage looks up a position in
 * that list, and TextAnimActivityViewModel.createScene reads videoPath and the flag.
 */
package com.pelvovik.demo.text.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageBean;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class CanvasFragmentViewModel extends ViewModel {

    private boolean videoBackground = false;

    /**
     * Used as the scene's media only when videoBackground is true and this is not empty.
     */
    public String videoPath;

    private MutableLiveData<List> imageLiveData = new MutableLiveData<>();
    private MutableLiveData<List> backgroundLiveData = new MutableLiveData<>();// 背景


    public MutableLiveData<List> getBackgroundLiveData() {
        return backgroundLiveData;
    }

    /**
     * Returns -1 when the list is not loaded yet or no item's local path matches; path must not be
     * null, since equals is called on it.
     */
    public int indexOfImage(String path) {
        ArrayList<ImageBean> arrayList = (ArrayList<ImageBean>) backgroundLiveData.getValue();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                String url = arrayList.get(i).getLocalPath();
                if (path.equals(url)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MutableLiveData<List> getImageLiveData() {
        return imageLiveData;
    }

    public void setVideoBackground(boolean videoBackground) {
        this.videoBackground = videoBackground;
    }

    public boolean isVideoBackground() {
        return videoBackground;
    }

    public void loadBackgrounds(Context context) {
        ArrayList<?> background = (ArrayList<?>) backgroundLiveData.getValue();
        if (background != null && background.size() < 0) {
            backgroundLiveData.setValue(background);
            return;
        }
        SortModel model = new SortModel(context, null,
                SdkEntry.getSdkService().getUIConfig().backgroundUrl, null, new SortModel.DataCallBack() {
            @Override
            public void onDataLoaded(List arrayList, String tagName) {
                // The two built-in entries come first, so fetched backgrounds start at index 2 in
                // indexOfImage results.
                ArrayList<ImageBean> imageBeans = new ArrayList<>();
                imageBeans.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, R.drawable.none_gray));
                imageBeans.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                imageBeans.addAll(arrayList);
                backgroundLiveData.postValue(imageBeans);
            }

            // A failed fetch leaves the current list in backgroundLiveData unchanged.
            @Override
            public void onFailed(String error) {

            }
        });
        model.getBackgroundData("0");
    }


}
