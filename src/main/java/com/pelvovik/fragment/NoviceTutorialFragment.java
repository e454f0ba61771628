/*
 * Shows a tutorial panel with a close button and two tabs, course and problem, of which exactly
 * one is selected at a time. onCreateView picks the pad or phone layout from the SDK UI config,
 * then onViewCreated wires the clicks.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 新手教程
 */
public class NoviceTutorialFragment extends BaseFragment {
    public ImageView close;
    public TextView course;
    public TextView problem;
    public OnClickClose closeListener;

    public static NoviceTutorialFragment newInstance() {
        return new NoviceTutorialFragment();
    }

    private void initViews() {
        close = (ImageView) findView(R.id.close);
        // The close click does nothing until setCloseListener has been called.
        close.setOnClickListener(v -> {
            if (closeListener != null)
                closeListener.onClose();
        });
        course = (TextView) findView(R.id.course);
        problem = (TextView) findView(R.id.problem);
        // Course is the default tab, and each tab's click selects itself and clears the other.
        course.setSelected(true);
        course.setOnClickListener(v -> {
            course.setSelected(true);
            problem.setSelected(false);
        });
        problem.setOnClickListener(v -> {
            course.setSelected(false);
            problem.setSelected(true);
        });
    }

    public void setCloseListener(OnClickClose listener){
        this.closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pad layout is used only when the SDK UI config reports a pad; otherwise the phone
        // layout is inflated.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.vemultitrack_pad_novice_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_novice_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    public interface OnClickClose {
        /**
         * 关闭
         */
        void onClose();
    }
}
