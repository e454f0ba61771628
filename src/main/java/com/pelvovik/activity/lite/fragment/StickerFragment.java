/*
 * Sticker picker for the lite editor, built on StickerBaseFragment, with History and Collect as
 * its default sort items and a four-column grid. Applying or importing a sticker hands its style
 * to HistoryStickerData.insert through ThreadPoolUtils.executeEx and then calls onBackPressed. A
 * style with pid 100 opens pickMedia instead of being applied.
 */
package com.pelvovik.activity.lite.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.database.HistoryStickerData;
import com.pelvovik.fragment.edit.StickerBaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

public class StickerFragment extends StickerBaseFragment {

    public static StickerFragment newInstance(boolean isCover) {
        Bundle args = new Bundle();
        args.putBoolean("mode_cover", isCover);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEnglish() {
        return true;
    }

    @Override
    public int[] getTimeRange() {
        // The range runs from 0 to the duration minus the ending duration; for example, 10000 and
        // 2000 give [0, 8000].
        return new int[]{0, editorListener.getDuration() - editorListener.getParamHandler().getEndingDuration()};
    }

    @Override
    public void applyStyle() {
        StyleInfo info = (StyleInfo) pageAdapter.getValueAt(pageIndex, selectedPosition);
        // pid 100 returns early, so neither the history insert nor onBackPressed runs for it.
        if (info.pid == 100) {
            pickMedia();
            return;
        }
        super.applyStyle();
        if (null != stickerInfo) {
            int id = stickerInfo.getStyleId();
            // tmpInfo is looked up before the lambda is created, and the lambda captures it.
            StyleInfo tmpInfo = StickerUtils.getInstance().getStyleInfo(id, stickerInfo.getResourceId());
            ThreadPoolUtils.executeEx(() -> HistoryStickerData.getInstance().insert(tmpInfo));
        }
        // This runs for every applied style other than pid 100, even when stickerInfo is null.
        onBackPressed();
    }

    @Override
    public ArrayList getDefaultItems() {
        ArrayList defaultApi = new ArrayList<>();
        ISortApi history = new ISortApi();
        history.setName(getString(R.string.vemultitrack_history));
        history.setId("_history_id");
        history.setIconUncheckedId(R.drawable.vemultitrack_history_n);
        history.setIconCheckedId(R.drawable.vemultitrack_history_p);
        defaultApi.add(history);
        ISortApi collect = new ISortApi();
        collect.setName(getString(R.string.vemultitrack_collect));
        collect.setId("_collect_id");
        collect.setIconUncheckedId(R.drawable.vemultitrack_collect_n);
        collect.setIconCheckedId(R.drawable.vemultitrack_collect_p);
        defaultApi.add(collect);
        return defaultApi;
    }

    @Override
    public int getLayoutId() {
        // Each call sets spanCount to 4 before returning the layout id.
        spanCount = 4;
        return R.layout.vemultitrack_lite_fragment_edit_sticker;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // btnSure and sort_none are hidden, and tapping main or ivGone goes back.
        findView(R.id.btnSure).setVisibility(View.GONE);
        findView(R.id.main).setOnClickListener(v -> onBackPressed());
        findView(R.id.ivGone).setOnClickListener(v -> onBackPressed());
        findView(R.id.sort_none).setVisibility(View.GONE);
    }

    @Override
    public StyleInfo importStyle(String folder) {
        StyleInfo info = super.importStyle(folder);
        // The imported style is recorded and the picker goes back before the style is returned to
        // the caller.
        ThreadPoolUtils.executeEx(() -> HistoryStickerData.getInstance().insert(info));
        onBackPressed();
        return info;
    }
}
