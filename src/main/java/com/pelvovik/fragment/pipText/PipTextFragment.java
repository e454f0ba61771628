/*
 * Creates a pip-text fragment whose arguments carry the CollageInfo under
 * "intent_extra_collections" and the "edit" flag, and tells the base class which layout to use.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;

public class PipTextFragment extends PipTextRootBaseFragment {
    public static PipTextFragment newInstance(CollageInfo info, boolean edit) {

        Bundle args = new Bundle();
        args.putParcelable("intent_extra_collections", info);
        args.putBoolean("edit", edit);
        PipTextFragment fragment = new PipTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_fragment_pip_text_layout;
    }
}
