/*
 * Concrete filter panel that supplies the layout to inflate. newInstance records in the arguments,
 * under param_gone_bottom_menu, whether the bottom menu should be hidden.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;

import com.dalrivio.publik.R;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;

/**
 * 拉图滤镜界面
 */

public class FilterFragmentLookup extends AbstractFilterFragmentLookup implements IUndoReductionListener {



    public static FilterFragmentLookup newInstance(boolean hideBottomMenu) {
        FilterFragmentLookup filterFragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", hideBottomMenu);
        filterFragment.setArguments(args);
        return filterFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_fragment_lookup_base_layout;
    }
}
