/*
 * Refreshes one row of the effects adapter when that row's thumbnail request ends. On failure it
 * first clears the item's thumb URL, so the rebind sees no thumbnail address. The success path is
 * not stored anywhere.
 */
package com.dalrivio.camera.adapter;

import com.dalrivio.camera.model.EffectFilterInfo;

/**
 * 特效缩略图回调
 */
public final class EffectThumbCallBack implements EffectsDataAdapter.IThumbCallBack {
    public final EffectsDataAdapter adapter;
    public final EffectFilterInfo filterInfo;
    public final int position;


    public EffectThumbCallBack(EffectsDataAdapter adapter, EffectFilterInfo filterInfo, int position) {
        this.adapter = adapter;
        this.filterInfo = filterInfo;
        this.position = position;
    }

    @Override
    public void success(String path) {
        adapter.notifyItemRangeChanged(position, 1);
    }

    @Override
    public void failed() {
        filterInfo.setThumbUrl(null);
        adapter.notifyItemRangeChanged(position, 1);
    }
}
