/*
 * Supplies the pad layout resource to CoverRootBaseFragment through getLayoutId; newInstance
 * creates it with an empty argument bundle.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import com.pelvovik.R;

public class PadCoverRootFragment extends CoverRootBaseFragment {

    public static PadCoverRootFragment newInstance() {

        Bundle args = new Bundle();

        PadCoverRootFragment fragment = new PadCoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout_pad;
    }
}
