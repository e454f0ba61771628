/*
 * Holds the effect editor's state across the fragment's view lifecycle. effectInfos works as an
 * undo stack and removedInfos as a redo stack, and each change republishes the effect count as a
 * string. Selection and action codes are exposed as LiveData that the fragment observes, and
 * buildAdjustItems turns effects into coloured seek bar items. Values are set with setValue, so
 * callers must be on the main thread.
 */
package com.pelvovik.activity.lite.fragment;

import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.ui.extrangseekbar.EffectAdjustView;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class ExtEffectFragmentViewModel extends ViewModel {
    public List<ExtEffectInfo> effectInfos = new ArrayList<>();
    public List<ExtEffectInfo> removedInfos = new ArrayList<>();
    public MutableLiveData<String> effectCountLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> actionLiveData = new MutableLiveData<>();
    public MutableLiveData<ExtEffectInfo> selectedEffectLiveData = new MutableLiveData<>();

    private void notifyCountChanged() {
        effectCountLiveData.setValue(effectInfos.size() + "");
    }

    public MutableLiveData<Integer> getActionLiveData() {
        return actionLiveData;
    }

    public void addEffect(ExtEffectInfo effectInfo) {
        effectInfos.add(effectInfo);
        notifyCountChanged();
    }

    public MutableLiveData<String> getEffectCountLiveData() {
        return effectCountLiveData;
    }

    /**
     * Pops the most recently added effect onto the redo stack. For example, after adding A then B,
     * undo returns B and a following redo returns B again. Returns null when the list is empty.
     */
    public ExtEffectInfo undoEffect() {
        if (effectInfos.size() == 0) {
            return null;
        }
        ExtEffectInfo effectInfo = effectInfos.remove(effectInfos.size() - 1);
        removedInfos.add(effectInfo);
        notifyCountChanged();
        return effectInfo;
    }

    /**
     * addEffect does not clear removedInfos, so redo entries survive new additions until
     * resetEffects is called.
     */
    public ExtEffectInfo redoEffect() {
        if (removedInfos.size() == 0) {
            return null;
        }
        ExtEffectInfo effectInfo = removedInfos.remove(removedInfos.size() - 1);
        effectInfos.add(effectInfo);
        notifyCountChanged();
        return effectInfo;
    }

    /**
     * Uses the tag's colour, or a random colour with alpha 178 when there is no tag or the tag's
     * colour is 0. Untagged effects therefore change colour on every rebuild. A null or empty list
     * gives an empty result.
     */
    public List<EffectAdjustView.Item> buildAdjustItems(ArrayList<ExtEffectInfo> changedList) {
        List<EffectAdjustView.Item> items = new ArrayList<>();
        if (changedList != null && changedList.size() > 0) {
            for (ExtEffectInfo effectInfo : changedList) {
                EffectsTag tag = (EffectsTag) effectInfo.getTag();
                int color;
                if (tag != null) {
                    color = tag.getColor();
                } else {
                    color = Color.argb(178, (int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
                }
                if (color == 0) {
                    color = Color.argb(178, (int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
                }
                EffectAdjustView.Item item = new EffectAdjustView.Item(effectInfo.getKey(),
                        effectInfo.getStart(), effectInfo.getEnd(), color);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns the first effect in effectInfos with the key, or null; removed effects are not
     * searched.
     */
    public ExtEffectInfo findEffectByKey(int key) {
        ExtEffectInfo effectInfo = null;
        for (int j = 0, size = effectInfos.size(); j < size; j++) {
            if (effectInfos.get(j).getKey() == key) {
                effectInfo=effectInfos.get(j);
                break;
            }
        }
        return effectInfo;
    }

    public void setSelectedEffect(ExtEffectInfo selectedEffect) {
        Objects.toString(selectedEffect);
        selectedEffectLiveData.setValue(selectedEffect);
    }

    /**
     * Copies the given references into a fresh state and discards the redo history, so later
     * changes to the caller's list do not affect effectInfos.
     */
    public void resetEffects(List<ExtEffectInfo> infos) {
        effectInfos.clear();
        removedInfos.clear();
        effectInfos.addAll(infos);
        notifyCountChanged();
    }

    public List<ExtEffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public List<ExtEffectInfo> getRemovedInfos() {
        return removedInfos;
    }

    public MutableLiveData<ExtEffectInfo> getSelectedEffectLiveData() {
        return selectedEffectLiveData;
    }
}
