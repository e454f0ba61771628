/*
 * Holds the magnifier panel's state and turns it into an EffectInfo for the player. The chosen
 * filter id and name live in fields, while the shape parameters live in a
 * MagnifierEffectInfoHelper that the setters update. Some setters then call applyEffect, which
 * builds or updates an EffectInfo from the helper and publishes it on effectLiveData; others only
 * store the value until the next apply. Categories are loaded once on a worker thread, and
 * completion is signalled through loadState.
 */
package com.pelvovik.vm;

import android.graphics.PointF;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.magnifier.MagnifierManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.MagnifierEffectInfoHelper;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class MagnifierFragmentVM extends ViewModel {

    public final MutableLiveData<String> loadState = new MutableLiveData<>();
    /**
     * Starts empty, so the first loadCategories builds it; once filled it is kept, and later loads
     * only re-signal loadState.
     */
    public List<ICategoryApi> categories = new ArrayList<>();
    public MutableLiveData<EffectInfo> effectLiveData = new MutableLiveData<>();
    /**
     * A value of 0 or less means no magnifier, and applyEffect then publishes null; reset sets it
     * to -1.
     */
    public int filterId;
    public String filterName;
    public MagnifierEffectInfoHelper effectHelper = new MagnifierEffectInfoHelper();

    public boolean enabled = false;

    public void setMagnifierScale(float scale) {
        effectHelper.setScale(scale);
        applyEffect();
    }

    public void setMagnifierBorder(float border) {
        effectHelper.setSize(border);
        applyEffect();
    }

    /**
     * Unlike setFocusPoint, this only stores the centre; the change reaches effectLiveData on the
     * next applyEffect.
     */
    public void setCenterPoint(PointF centerPoint) {
        effectHelper.setCenter(centerPoint);
    }

    /**
     * Stores the mask centre without applying it; setOffsetPointAndApply does both.
     */
    public void setOffsetPoint(PointF center) {
        effectHelper.setMaskCenter(center);
    }

    public List<ICategoryApi> getCategories() {
        return categories;
    }

    public PointF getCenterPoint() {
        return effectHelper.getCenter();
    }

    public int getFilterId() {
        return filterId;
    }


    public String getFilterName() {
        return filterName;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Linear search for the first category whose id equals curCategoryId. TextUtils.equals treats
     * two nulls as equal, and -1 means no match.
     */
    public int findCategoryIndex(List<ICategoryApi> categories, String curCategoryId) {
        for (int i = 0, size = categories.size(); i < size; ++i) {
            if (TextUtils.equals(curCategoryId, categories.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public MutableLiveData<EffectInfo> getEffectLiveData() {
        return effectLiveData;
    }

    public MutableLiveData<String> getLoadState() {
        return loadState;
    }

    public PointF getOffsetPoint() {
        return effectHelper.getMaskCenter();
    }

    /**
     * These getters read helper fields under other names: shape type is the outline colour, inner
     * radius is the radius, outer radius is the scale and scale value is the size. They mirror
     * setShapeType, setScaleValue, setMagnifierScale and setMagnifierBorder.
     */
    public int getShapeType() {
        return effectHelper.getOutlineColor();
    }

    public float getInnerRadius() {
        return effectHelper.getRadius();
    }

    public float getOuterRadius() {
        return effectHelper.getScale();
    }

    public float getScaleValue() {
        return effectHelper.getSize();
    }


    public void loadCategories() {
        ThreadPoolUtils.execute(() -> {
            // Runs on the pool thread. The list is built only once, with a "none" entry first,
            // followed by the parsed magnifier categories when there are any.
            if (categories == null || categories.size() == 0) {
                ArrayList<ICategoryApi> list = SortModel.onParseCategoryDataJson(ModeDataUtils.getModeData(
                        SdkEntry.getSdkService().getUIConfig().fontUrl, "magnifier", false));
                categories = new ArrayList<>();
                categories.add(new ICategoryApi("none", R.drawable.ic_shape_none));
                if (list != null && list.size() > 0) {
                    categories.addAll(list);
                }
            }
            // Posted on every call, including when the cached list was reused or the parsed list
            // was empty.
            loadState.postValue("0");
        });
    }


    /**
     * 应用当前参数，生成 EffectInfo 并通过 LiveData 回调
     */
    public void applyEffect() {
        // With no filter selected, null is posted so observers drop the effect.
        if (filterId <= 0) {
            effectLiveData.postValue(null);
            return;
        }

        String path = MagnifierManager.getInstance().getPathById(filterId);
        // An id with no known path returns without posting, so observers keep the last effect.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The last published EffectInfo is reused and retargeted to the current filter, keeping
        // its key frames. getValue may not yet see a value still pending from postValue.
        EffectInfo effectInfo = effectLiveData.getValue();
        if (effectInfo == null) {
            effectInfo = new MagnifierEffectInfo(filterId);
        } else {
            effectInfo.setFilterId(filterId);
        }
        // Each call replaces the uniform parameters with a fresh list from the helper, and fixes
        // the duration at 1.0 and the apply range at 0.
        ArrayList<UniformParam> params = effectHelper.createDefaultParams();
        effectInfo.setDuration(1.0f);
        effectInfo.setApplyRange(0);
        effectInfo.setUniformParamList(params);
        ArrayList<EffectKeyFrame> km = effectInfo.getKeyFrames();
        Objects.toString(getCenterPoint());
        Objects.toString(getOffsetPoint());
        Objects.toString(km);
        // Every uniform param of every key frame is passed to the helper's writeParam, so the key
        // frames are revisited on each apply.
        if (km != null && km.size() > 0) {
            for (EffectKeyFrame keyframe : km) {
                ArrayList<UniformParam> uniformParams = keyframe.getUniformParamList();
                if (uniformParams != null && uniformParams.size() > 0) {
                    for (UniformParam param : uniformParams) {
                        effectHelper.writeParam(param);
                    }
                }
            }
        }
        effectLiveData.postValue(effectInfo);
    }

    public void reset() {
        setFilter(-1, null);
        // setValue publishes null at once, so reset must be called on the main thread; reset does
        // not call applyEffect.
        effectLiveData.setValue(null);
        // Both centres go back to the middle of the frame (0.5, 0.5), and the angle goes back to
        // 0.
        effectHelper.setCenter(new PointF(0.5f, 0.5f));
        effectHelper.setMaskCenter(new PointF(0.5f, 0.5f));
        setSizeValue(0.0f);
    }

    /**
     * Selection stores the filter and copies the params into the helper without applying them.
     */
    public void selectFilter(int id, String name, ArrayList<UniformParam> uniformParams) {
        setFilter(id, name);
        setUniformParams(uniformParams);
    }

    /**
     * 将 UniformParam 列表同步到参数
     */
    public void setUniformParams(ArrayList<UniformParam> uniformParams) {
        effectHelper.applyParams(uniformParams);
    }

    /**
     * 角度调节
     */
    public void setSizeValue(float angle) {
        // The value is stored as the helper's angle, which reset sets to 0; nothing is applied
        // here.
        effectHelper.setAngle(angle);
    }

    /**
     * 设置控制点位置
     */
    public void setFocusPoint(PointF point) {
        effectHelper.setCenter(point);
        applyEffect();
    }

    public void setShapeType(int index) {
        effectHelper.setOutlineColor(index);
        applyEffect();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 记录选中的滤镜
     */
    public void setFilter(int id, String name) {
        filterId = id;
        filterName = name;
    }

    public void setOffsetPointAndApply(PointF offsetPoint) {
        effectHelper.setMaskCenter(offsetPoint);
        applyEffect();
    }

    public void setScaleValue(float value) {
        effectHelper.setRadius(value);
        applyEffect();
    }
}
