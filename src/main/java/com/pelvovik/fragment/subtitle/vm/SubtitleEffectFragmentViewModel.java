/*
 * Loads subtitle effect categories on a pool thread and posts them as a list. While loading, it
 * records the ids of the jump and KTV categories by matching their names against localized
 * strings, and the getters expose those ids.
 */
package com.pelvovik.fragment.subtitle.vm;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

public class SubtitleEffectFragmentViewModel extends ViewModel {

    public MutableLiveData<ArrayList<ISortApi>> listLiveData = new MutableLiveData<>();

    /**
     * Stays empty until a loaded category's name matches the KTV string; it is written from the
     * pool thread.
     */
    public String ktvAnimId = "";

    public String jumpAnimId = "";


    public SubtitleEffectFragmentViewModel() {

    }

    /**
     * Returns 3 or 4 only when id is in the posted list and equals one of the two fixed ids.
     * Anything else, including having no list yet, gives 0.
     */
    public int typeOfId(String id) {
        ArrayList<ISortApi> datas = listLiveData.getValue();
        if (datas != null) {
            for (ISortApi data : datas) {
                String typeId = data.getId();
                if (typeId.equals(id)) {
                    if ("16856366".equals(typeId)) {
                        return 3;
                    } else if ("10466101".equals(typeId)) {
                        return 4;
                    }

                }

            }
        }
        return 0;
    }


    public String getJumpAnimId() {
        return jumpAnimId;
    }

    public String getKtvAnimId() {
        return ktvAnimId;
    }

    public MutableLiveData<ArrayList<ISortApi>> getListLiveData() {
        return listLiveData;
    }


    public void loadEffects(Context context) {

        // The list is created before the task, so an empty list, never null, is posted when the
        // json is empty or parses to nothing.
        ArrayList<ISortApi> data = new ArrayList<>();
        ThreadPoolUtils.executeEx(() -> {

            String json = ModeDataUtils.getModeData(SdkEntry.getSdkService().getUIConfig().mResTypeUrl, "effect_subtitle");
            if (!TextUtils.isEmpty(json)) {
                ArrayList<ISortApi> datas = SortModel.onParseSortList(json);
                if (!datas.isEmpty()) {
                    data.addAll(datas);
                    String jumpAnimName = context.getString(R.string.vemultitrack_caption_jump_anim_name);
                    String ktvAnimName = context.getString(R.string.vemultitrack_caption_ktv_anim_name);
                    for (ISortApi effect : datas) {
                        String name = effect.getName();
                        // A name that matches neither string leaves both ids as they were.
                        if (ktvAnimName.equals(name)) {
                            ktvAnimId = effect.getId();
                        } else if (jumpAnimName.equals(name)) {
                            jumpAnimId = effect.getId();
                        }
                    }
                }
            }
            listLiveData.postValue(data);

        });
    }

}
