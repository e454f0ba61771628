package com.pelvovik.fragment.edit;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import java.util.ArrayList;

/**
 * @brief 此 Fragment 为编辑页面的贴纸
 * 负责展示贴纸列表以及设置贴纸的各种属性
 */
public class StickerFragment extends StickerBaseFragment {

    /**
     * The flag is read in onAttach() to decide whether the host is cast to VideoHandlerListener.
     */
    public static StickerFragment newInstance(boolean mode_cover) {
        StickerFragment fragment = new StickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("mode_cover", mode_cover);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public boolean isEnglish() {
        return ChangeLanguageHelper.isEn(requireContext());
    }

    @Override
    public int[] getTimeRange() {
        // Start 50 before the playhead, not below 0. End at most 3000 later, capped before the
        // ending segment. Example: playhead 2000, duration 10000, ending 0 gives [1950, 4950].
        int start = editorListener.getCurrentPosition() - 50;
        start = start < 0 ? 0 : start;
        return new int[]{
                start,
                Math.min(start + 3000, editorListener.getDuration() - editorListener.getParamHandler().getEndingDuration())
        };
    }

    /**
     * The playhead time (seconds) while the timeline is dragged in sticker mode. The panel reads the
     * playhead itself when a sticker is added (getTimeRange), so there is nothing to keep here.
     */
    public void setProgress(float time) {
    }

    @Override
    public ArrayList getDefaultItems() {
        // Only the collect entry is default, so findDefaultIndex() returns 1, the first loaded
        // category.
        ArrayList list = new ArrayList();
        ISortApi api = new ISortApi();
        api.setName(getString(R.string.vemultitrack_collect));
        api.setId("_collect_id");
        api.setIconUncheckedId(R.drawable.vemultitrack_collect_n);
        api.setIconCheckedId(R.drawable.vemultitrack_collect_p);
        list.add(api);
        return list;
    }

    /**
     * @brief 贴纸布局
     * @discussion 根据不同设备返回对应的布局
     */
    @Override
    public int getLayoutId() {
        // This also sets spanCount as a side effect, so it must be called before the page adapter
        // is built.
        if (isPad) {
            spanCount = 5;
            return R.layout.fragment_edit_pad_sticker;
        }
        spanCount = 4;
        return R.layout.fragment_edit_sticker;
    }
}
