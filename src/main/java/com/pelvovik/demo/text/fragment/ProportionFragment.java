/*
 * Lets the user pick a video aspect ratio from a radio group and stores the choice as an integer
 * code in a ProportionFragmentViewModel scoped to the activity. Other screens of the same activity
 * can therefore read it. When the view is created, the stored code selects the matching button,
 * with 9:16 (code -2) as the fallback. When the selection changes, the listener attached in
 * onViewCreated posts the new code. checkProportion and that listener use the same code-to-button
 * table in opposite directions: code 5 checks rbProportion67, and tapping rbProportion67 posts 5.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 比例选择界面
 */

public class ProportionFragment extends BaseFragment {
    public final boolean enabled = true;

    /**
     * Supplies an empty arguments bundle. The initial ratio comes from the view model, not from
     * arguments.
     */
    public static ProportionFragment newInstance() {
        Bundle args = new Bundle();
        ProportionFragment fragment = new ProportionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Obtained from requireActivity, so this instance is shared with everything else in the
     * activity.
     */
    public ProportionFragmentViewModel viewModel;
    public RadioGroup proportionGroup;
    // 比例类型值，-2 对应 9:16
    public int proportionType = -2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.vemultitrack_text_anim_proportion_layout, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(ProportionFragmentViewModel.class);
        proportionGroup = findView(R.id.rgCropProportionLine);
        // The original and free crop buttons are hidden, leaving only fixed ratios.
        findView(R.id.rbCropOriginal).setVisibility(View.GONE);
        findView(R.id.rbCropFree).setVisibility(View.GONE);
        // The view model's current value decides which button starts checked.
        proportionType = (int) viewModel.getRatioLiveData().getValue();
        // This runs before onViewCreated attaches the change listener, so restoring the selection
        // does not post the same value back into the view model.
        checkProportion();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // postValue delivers on the main thread asynchronously, so observers see the new code
        // after this callback returns. Code 1 is never posted. Any unlisted button id posts -2
        // (9:16).
        proportionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbProportion916) {
                viewModel.getRatioLiveData().postValue(-2);
            } else if (checkedId == R.id.rbProportion169) {
                viewModel.getRatioLiveData().postValue(-1);
            } else if (checkedId == R.id.rbProportion1x1) {
                viewModel.getRatioLiveData().postValue(2);
            } else if (checkedId == R.id.rbProportion67) {
                viewModel.getRatioLiveData().postValue(5);
            } else if (checkedId == R.id.rbProportion45) {
                viewModel.getRatioLiveData().postValue(6);
            } else if (checkedId == R.id.rbProportion43) {
                viewModel.getRatioLiveData().postValue(3);
            } else if (checkedId == R.id.rbProportion34) {
                viewModel.getRatioLiveData().postValue(4);
            } else if (checkedId == R.id.rbProportion1851) {
                viewModel.getRatioLiveData().postValue(7);
            } else if (checkedId == R.id.rbProportion21) {
                viewModel.getRatioLiveData().postValue(8);
            } else if (checkedId == R.id.rbProportion23) {
                viewModel.getRatioLiveData().postValue(9);
            } else if (checkedId == R.id.rbProportion2351) {
                viewModel.getRatioLiveData().postValue(10);
            } else if (checkedId == R.id.rbProportion32) {
                viewModel.getRatioLiveData().postValue(11);
            } else if (checkedId == R.id.rbProportion35) {
                viewModel.getRatioLiveData().postValue(12);
            } else if (checkedId == R.id.rbProportion57) {
                viewModel.getRatioLiveData().postValue(13);
            } else if (checkedId == R.id.rbProportion58) {
                viewModel.getRatioLiveData().postValue(14);
            } else {
                viewModel.getRatioLiveData().postValue(-2);
            }
        });
    }

    /**
     * Maps the stored code back to its button. Codes without a button, including 0, 1 and anything
     * above 14, fall back to checking 9:16.
     */
    private void checkProportion() {
        if (2 == proportionType) {
            proportionGroup.check(R.id.rbProportion1x1);
        } else if (-1 == proportionType) {
            proportionGroup.check(R.id.rbProportion169);
        } else if (-2 == proportionType) {
            proportionGroup.check(R.id.rbProportion916);
        } else if (3 == proportionType) {
            proportionGroup.check(R.id.rbProportion43);
        } else if (4 == proportionType) {
            proportionGroup.check(R.id.rbProportion34);
        } else if (5 == proportionType) {
            proportionGroup.check(R.id.rbProportion67);
        } else if (6 == proportionType) {
            proportionGroup.check(R.id.rbProportion45);
        } else if (7 == proportionType) {
            proportionGroup.check(R.id.rbProportion1851);
        } else if (8 == proportionType) {
            proportionGroup.check(R.id.rbProportion21);
        } else if (9 == proportionType) {
            proportionGroup.check(R.id.rbProportion23);
        } else if (10 == proportionType) {
            proportionGroup.check(R.id.rbProportion2351);
        } else if (11 == proportionType) {
            proportionGroup.check(R.id.rbProportion32);
        } else if (12 == proportionType) {
            proportionGroup.check(R.id.rbProportion35);
        } else if (13 == proportionType) {
            proportionGroup.check(R.id.rbProportion57);
        } else if (14 == proportionType) {
            proportionGroup.check(R.id.rbProportion58);
        } else {
            proportionGroup.check(R.id.rbProportion916);
        }
    }
}
