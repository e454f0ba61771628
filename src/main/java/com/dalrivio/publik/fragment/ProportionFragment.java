/*
 * Bottom panel for choosing the preview aspect ratio from six radio buttons. A tap runs
 * applyProportion, which marks that button, passes the ratio to editorHandler.changeProportion and
 * saves ratio 0 to AppConfiguration. checkedId holds the confirmed choice: initViews sets it from
 * the stored aspect and clicks it after 100 ms, confirm replaces it with the group's checked
 * button, and cancel clicks it again to restore the ratio. The host activity must implement
 * IVideoEditorHandler and IParamHandler.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.undo.listener.IUndoProcessChangeListener;
import com.dalrivio.publik.undo.listener.IUndoReductionListener;
import com.pelvovik.utils.AppConfiguration;
import com.dalrivio.publik.utils.IParamHandler;

/**
 * 预览画面比例
 */
public class ProportionFragment extends BaseFragment implements IUndoReductionListener {
    public IVideoEditorHandler editorHandler;// 回调接口
    /*** 比例容器*/
    public RadioGroup proportionGroup;

    public boolean initialized;
    /**
     * When set, it is told after both confirm and cancel.
     */
    public IUndoProcessChangeListener undoListener;

    public IParamHandler paramHandler;
    /**
     * Shared by all six buttons; the view id chooses the ratio.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyProportion(v.getId());
        }
    };


    /**
     * checkByAspect runs before the delayed click, so the click re-applies the stored ratio
     * through applyProportion.
     */
    private void initViews() {
        initialized = true;
        proportionGroup = (RadioGroup) getChildView(R.id.rgProportionLine1);
        TextView titleView = (TextView) getChildView(R.id.tvBottomTitle);
        titleView.setText(R.string.more_orientation);
        //确定 或 取消
        getChildView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The group's current check becomes the baseline that a later cancel restores.
                checkedId = proportionGroup.getCheckedRadioButtonId();
                editorHandler.onSure();
                if (undoListener != null)
                    undoListener.onChange();
            }
        });
        getChildView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelSelection();
            }
        });

        // Maps the aspect in the editor's parameters to a button id.
        checkByAspect(paramHandler.getParamData().getProportionAsp());

        getChildView(R.id.rbProportionOri).setOnClickListener(clickListener);
        getChildView(R.id.rbProportion1x1).setOnClickListener(clickListener);
        getChildView(R.id.rbProportion169).setOnClickListener(clickListener);
        getChildView(R.id.rbProportion916).setOnClickListener(clickListener);
        getChildView(R.id.rbProportion34).setOnClickListener(clickListener);
        getChildView(R.id.rbProportion43).setOnClickListener(clickListener);
        // After 100 ms the stored button is clicked, which calls changeProportion with the stored
        // ratio.
        proportionGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                getChildView(checkedId).performClick();
            }
        }, 100);
    }

    /**
     * Defaults to the original-ratio button when no aspect has been mapped yet.
     */
    public int checkedId = R.id.rbProportionOri;

    /**
     * Clicking the stored button runs applyProportion with the last confirmed ratio, which undoes
     * any preview change, before onBack.
     */
    public void cancelSelection() {
        RadioButton button = (RadioButton) getChildView(checkedId);
        button.performClick();
        editorHandler.onBack();
        if (undoListener != null) undoListener.onChange();
    }

    /**
     * Uses exact float comparison. The literals in applyProportion equal these quotients, for
     * example 1.7777778F equals 16f / 9, so a ratio saved from this panel maps back to its button.
     * Any other value, such as 2.0, falls back to original.
     */
    public final void checkByAspect(float aspect) {
        if (aspect == 0) {
            checkedId = R.id.rbProportionOri;
        } else if (aspect == 1) {
            checkedId = R.id.rbProportion1x1;
        } else if (aspect == 16f / 9) {
            checkedId = R.id.rbProportion169;
        } else if (aspect == 9f / 16) {
            checkedId = R.id.rbProportion916;
        } else if (aspect == 3f / 4) {
            checkedId = R.id.rbProportion34;
        } else if (aspect == 4f / 3) {
            checkedId = R.id.rbProportion43;
        } else {
            checkedId = R.id.rbProportionOri;
        }
    }

    /**
     * Turns proportionGroup back on when run.
     */
    public Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            proportionGroup.setEnabled(true);
        }
    };

    /**
     * 设置画面比例
     */
    public final void applyProportion(int which) {
        clearSelection();
        float aspect = 0;

        if (which == R.id.rbProportionOri) {// 原始
            getChildView(R.id.rbProportionOri).setSelected(
                    true);
            aspect = 0;
        } else if (which == R.id.rbProportion1x1) {// 1*1
            getChildView(R.id.rbProportion1x1).setSelected(
                    true);
            aspect = 1;
        } else if (which == R.id.rbProportion169) {// 16:9
            getChildView(R.id.rbProportion169).setSelected(
                    true);
            aspect = 1.7777778F;
        } else if (which == R.id.rbProportion916) {// 9:16
            getChildView(R.id.rbProportion916).setSelected(
                    true);
            aspect = 0.5625F;
        } else if (which == R.id.rbProportion34) {// 3:4
            getChildView(R.id.rbProportion34).setSelected(
                    true);
            aspect = 0.75F;
        } else if (which == R.id.rbProportion43) {// 4:3
            getChildView(R.id.rbProportion43).setSelected(
                    true);
            aspect = 1.3333334F;
        }
        editorHandler.changeProportion(aspect);
        // Every ratio change also writes 0 to the global ratio setting and saves the
        // configuration.
        AppConfiguration.getInstance().setRatio(0);
        AppConfiguration.save();
    }

    /**
     * Changes only the selected state, not the RadioGroup's checked button, which Cancel reads.
     */
    public final void clearSelection() {
        getChildView(R.id.rbProportionOri).setSelected(false);
        getChildView(R.id.rbProportion1x1).setSelected(false);
        getChildView(R.id.rbProportion169).setSelected(false);
        getChildView(R.id.rbProportion916).setSelected(false);
        getChildView(R.id.rbProportion34).setSelected(false);
        getChildView(R.id.rbProportion43).setSelected(false);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Both casts throw ClassCastException if the host lacks the interface.
        editorHandler = (IVideoEditorHandler) ctx;
        paramHandler = (IParamHandler) ctx;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before initViews, which looks up children and posts to the group.
        rootView = inflater
                .inflate(R.layout.vepub_fragment_proportion, container, false);
        initViews();
        return rootView;
    }
}
