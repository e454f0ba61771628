/*
 * Holds the state of the media animation screen: it loads the animation categories in the
 * background, publishes them through animListLiveData, and copies an animation onto media objects.
 * Types 1, 2 and 3 select entrance, exit and combination animations throughout, matching the type
 * strings set in loadAnimList. applyAnimToScenes and applyAnimToCollages copy the animation only
 * when the matching animApplied flag is set, and resetAppliedFlags clears all three flags.
 */
package com.pelvovik.fragment.edit.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.List;

public class MediaAnimFragmentViewModel extends ViewModel {
    // 三种类型动画是否已经应用到所有素材上过
    public boolean[] animApplied = new boolean[3];

    /**
     * Posted from a background thread by loadAnimList; it receives null when no data was read.
     */
    public MutableLiveData<List> animListLiveData = new MutableLiveData<>();

    /**
     * 给所有素材设置同样的对应动画
     *
     * @param type   动画类型 1、入场；2、出场；3、组合
     */
    public void applyAnimToScenes(List scenes, int type, AnimInfo animInfo, MediaObject sceneSelected, boolean apply) {
        // Uses the first media object of each scene and skips the object that is sceneSelected,
        // compared by reference.
        for (Object obj : scenes) {
            Scene scene = (Scene) obj;
            MediaObject sceneObj = scene.getAllMedia().get(0);
            if (sceneObj == sceneSelected) {
                continue;
            }

            // type - 1 indexes animApplied, so type must be 1 to 3. When the flag is off, only a
            // combination with apply set still refreshes each object; entrance and exit leave it
            // untouched.
            if (animApplied[type - 1]) {
                applyAnim(type, animInfo, sceneObj, apply);
            } else {
                if (type == 3 && apply) {
                    sceneObj.refresh();
                }
            }
        }
    }

    /**
     * Follows the same rule as applyAnimToScenes, applied to each collage's media object.
     */
    public void applyAnimToCollages(List collages, int type, AnimInfo animInfo, MediaObject sceneSelected, boolean apply) {
        for (Object obj : collages) {
            CollageInfo collageInfo = (CollageInfo) obj;
            MediaObject collageObj = collageInfo.getMediaObject();
            if (collageObj == sceneSelected) {
                continue;
            }
            if (animApplied[type - 1]) {
                applyAnim(type, animInfo, collageObj, apply);
            } else {
                if (type == 3 && apply) {
                    collageObj.refresh();
                }
            }
        }
    }

    /**
     * Writes animInfo into the VideoOb slot for the chosen type and onto the media object, then
     * fits the stored opposite slot into the time left, so entrance plus exit never exceeds the
     * clip duration.
     */
    public final void applyAnim(int type, AnimInfo animInfo, MediaObject mediaObject, boolean apply) {
        VideoOb videoOb = VideoObHelper.getVideoOb(mediaObject);
        AnimInfo inAnimInfo = videoOb.getInAnimInfo();
        AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
        if (type == 1) {
            if (animInfo != null) {
                // The clamp below works on the value returned by copy(), not on the caller's
                // animInfo object.
                animInfo = animInfo.copy();
                videoOb.setInAnimInfo(animInfo);
                // The entrance is clamped to duration - 0.1; for example, 5.0 on a 3.0 clip
                // becomes 2.9.
                float animDuration = Math.min(animInfo.getAnimDuration(), mediaObject.getDuration() - 0.1f);
                animInfo.setAnimDuration(animDuration);
                mediaObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
                if (outAnimInfo != null) {
                    // The stored exit animation gets what remains. With an exit of 1.0 it becomes
                    // min(3.0 - 2.9, 1.0) = 0.1 and is placed from 2.9 to 3.0, against the clip
                    // end.
                    animDuration = Math.min(mediaObject.getDuration() - animInfo.getAnimDuration(), outAnimInfo.getAnimDuration());
                    outAnimInfo.setAnimDuration(animDuration);
                    mediaObject.setAnimation(2, outAnimInfo.getAnimId(), mediaObject.getDuration() -
                            outAnimInfo.getAnimDuration(), mediaObject.getDuration());
                } else {
                    // With no exit animation stored, slot 2 is set with id 0 and zero length.
                    mediaObject.setAnimation(2, 0, 0f);
                }
            } else {
                mediaObject.setAnimation(1, 0, 0f);
            }
        } else if (type == 2) {
            if (animInfo != null) {
                animInfo = animInfo.copy();
                videoOb.setOutAnimInfo(animInfo);
                // Mirrors the entrance case: the exit is clamped to duration - 0.1 and placed
                // against the clip end, then the stored entrance is cut to the time that remains.
                float animDuration = Math.min(animInfo.getAnimDuration(), mediaObject.getDuration() - 0.1f);
                animInfo.setAnimDuration(animDuration);
                mediaObject.setAnimation(2, animInfo.getAnimId(), mediaObject.getDuration() - animInfo.getAnimDuration(), mediaObject.getDuration());
                if (inAnimInfo != null) {
                    animDuration = Math.min(mediaObject.getDuration() - animInfo.getAnimDuration(), inAnimInfo.getAnimDuration());
                    inAnimInfo.setAnimDuration(animDuration);
                    mediaObject.setAnimation(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                } else {
                    mediaObject.setAnimation(1, 0, 0f);
                }
            } else {
                mediaObject.setAnimation(2, 0, 0f);
            }
        } else if (type == 3) {
            if (animInfo != null) {
                videoOb.setGroupAnimInfo(animInfo.copy());
                AnimInfo customPaint = animInfo.getCustomPaint();
                // A custom paint's id takes precedence over the animation's own id. The end is
                // begin + min(duration - begin, animDuration), so a begin of 1.0 and a length of
                // 5.0 on a 4.0 clip end at 4.0.
                mediaObject.setAnimation(3, customPaint != null ? customPaint.getAnimId() : animInfo.getAnimId(),
                        animInfo.getBeginTime(), animInfo.getBeginTime() + Math.min(mediaObject.getDuration()
                                - animInfo.getBeginTime(), animInfo.getAnimDuration()));
            } else {
                mediaObject.setAnimation(3, 0, 0f);
            }
        }
        // Without apply the changes are set but the object is not refreshed.
        if (apply) {
            mediaObject.refresh();
        }
    }

    public MutableLiveData<List> getAnimListLiveData() {
        return animListLiveData;
    }

    /**
     * Runs on the thread pool and uses postValue, so observers receive the list on the main
     * thread.
     */
    public void loadAnimList(Context context, String typeRes) {
        ThreadPoolUtils.executeEx(() -> {
            String jsonData = ModeDataUtils.getModeData(typeRes, "animate2");
            List datas = null;
            if (!TextUtils.isEmpty(jsonData)) {
                datas = SortModel.onParseTypeJson(jsonData);
                for (Object data : datas) {
                    ISortApi sortApi = (ISortApi) data;
                    String name = sortApi.getName();
                    // Each category is matched by any of three raw names, given the localized
                    // label from resources, and typed 1, 2 or 3 to match applyAnim; other
                    // categories keep their name and type.
                    if ("in".equals(name) || "入场".equals(name) || "Entrence".equals(name)) {
                        sortApi.setName(context.getString(R.string.edit_menu_anim_in));
                        sortApi.setType(String.valueOf(1));
                    } else if ("out".equals(name) || "出场".equals(name) || "Exit".equals(name)) {
                        sortApi.setName(context.getString(R.string.edit_menu_anim_out));
                        sortApi.setType(String.valueOf(2));
                    } else if ("repeat".equals(name) || "组合".equals(name) || "Combination".equals(name)) {
                        sortApi.setName(context.getString(R.string.edit_menu_anim_group));
                        sortApi.setType(String.valueOf(3));
                    }
                }
            }
            // Posts null when the mode data was empty.
            animListLiveData.postValue(datas);
        });
    }

    public void resetAppliedFlags() {
        animApplied[0] = false;
        animApplied[1] = false;
        animApplied[2] = false;
    }
}
