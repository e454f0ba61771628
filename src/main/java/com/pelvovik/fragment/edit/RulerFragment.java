/*
 * Edits the ruler settings of the current draft: checkboxes for locking, visibility and area, and
 * a seek bar that sets either the horizontal or the vertical count, depending on the checked menu
 * radio. onCreateView binds the widgets in initViews, then loadRulerInfo fetches the draft's
 * RulerInfo (creating one if needed) and copies it into the widgets; the fragment reloads whenever
 * it is shown again. Each edit writes into that shared RulerInfo and calls notifyRulerChanged,
 * which pushes it to the views supplied by the OnRulerMenuListener given to setListener.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.ui.edit.RulerView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 标尺编辑
 *
 */
public class RulerFragment extends BaseFragment {
    public VideoHandlerListener videoHandler;

    public RulerInfo rulerInfo;

    public CheckBox lockingCheckBox;
    public CheckBox visibleCheckBox;

    public LinearLayout valueContainer;
    public ListSeekBarView valueSeekBar;

    public CheckBox areaCheckBox;

    public OnRulerMenuListener rulerMenuListener;

    public RadioGroup menuGroup;

    @Override
    public int onBackPressed() {
        // The confirm button also routes here, so both back and confirm report onSure(false).
        videoHandler.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement VideoHandlerListener, or this cast throws ClassCastException.
        videoHandler = (VideoHandlerListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_ruler, container, false);

        rootView = view;
        initViews();
        loadRulerInfo();
        return rootView;
    }

    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        lockingCheckBox = (CheckBox) findView(R.id.cbLocking);
        lockingCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Listeners can fire during initViews, before loadRulerInfo has set rulerInfo; the
            // null guard makes those early callbacks do nothing.
            if (rulerInfo != null) {
                rulerInfo.setLocking(isChecked);
                notifyRulerChanged();
            }
        });
        visibleCheckBox = (CheckBox) findView(R.id.cbVisible);
        visibleCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (rulerInfo != null) {
                rulerInfo.setVisible(isChecked);
                notifyRulerChanged();
            }
        });

        valueContainer = (LinearLayout) findView(R.id.llArea);
        valueSeekBar = (ListSeekBarView) findView(R.id.lsbValue);
        // The labels run from 3 to 12, so a seek bar index maps to count = index + 3; for example,
        // index 2 means a count of 5. The initial index 9 selects "12".
        ArrayList<String> data = new ArrayList<>();
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        data.add("8");
        data.add("9");
        data.add("10");
        data.add("11");
        data.add("12");
        valueSeekBar.setData(data, 9);
        valueSeekBar.setTextSize(CoreUtils.dpToPixel(16f));
        valueSeekBar.setSeparation(10);
        valueSeekBar.setListener((index, value) -> {
            if (rulerInfo != null) {
                // menuGroup is read when the callback runs, not when it is registered, so
                // assigning it a few lines below is enough. Any mode other than horizontal,
                // including area, writes the vertical count.
                if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                    rulerInfo.setHorizontalNum(index + 3);
                } else {
                    rulerInfo.setVerticalNum(index + 3);
                }
                notifyRulerChanged();
            }
        });

        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Area mode shows only the area container; the other modes hide it, show the seek bar
            // and checkboxes, and move the seek bar to the stored count minus 3.
            if (checkedId == R.id.rbArea) {
                valueContainer.setVisibility(View.VISIBLE);
                valueSeekBar.setVisibility(View.GONE);
                lockingCheckBox.setVisibility(View.GONE);
                visibleCheckBox.setVisibility(View.GONE);
            } else {
                if (rulerInfo != null) {
                    valueContainer.setVisibility(View.GONE);
                    valueSeekBar.setVisibility(View.VISIBLE);
                    lockingCheckBox.setVisibility(View.VISIBLE);
                    visibleCheckBox.setVisibility(View.VISIBLE);
                    if (checkedId == R.id.rbHorizontal) {
                        valueSeekBar.setIndex(rulerInfo.getHorizontalNum() - 3);
                    } else if (checkedId == R.id.rbVertical) {
                        valueSeekBar.setIndex(rulerInfo.getVerticalNum() - 3);
                    }
                }
            }
        });

        areaCheckBox = (CheckBox) findView(R.id.cbArea);
        areaCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (rulerInfo != null) {
                rulerInfo.setVisibleArea(isChecked);
                notifyRulerChanged();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on every show, so the widgets match the draft's current RulerInfo.
        if (!hidden) {
            loadRulerInfo();
        }
    }

    private void loadRulerInfo() {
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().getShortVideoInfoImp();
        if (shortVideoInfo != null) {
            rulerInfo = shortVideoInfo.getRulerInfo();
            if (rulerInfo == null) {
                // The new default is stored on the draft, so later edits to this object land in
                // the draft.
                rulerInfo = new RulerInfo();
                shortVideoInfo.setRulerInfo(rulerInfo);
            }
            lockingCheckBox.setChecked(rulerInfo.isLocking());
            visibleCheckBox.setChecked(rulerInfo.isVisible());
            areaCheckBox.setChecked(rulerInfo.isVisibleArea());
            // The stored counts must lie between 3 and 12 for index = count - 3 to stay within
            // 0..9.
            if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                valueSeekBar.setIndex(rulerInfo.getHorizontalNum() - 3);
            } else {
                valueSeekBar.setIndex(rulerInfo.getVerticalNum() - 3);
            }
            // setChecked fires the checkbox listeners only when the state actually changes, so
            // this call makes sure the views receive the loaded info anyway.
            notifyRulerChanged();
        }
    }

    /**
     * Does nothing until both setListener and a successful load have happened.
     */
    public final void notifyRulerChanged() {
        if (rulerMenuListener != null && rulerInfo != null) {
            rulerMenuListener.getRulerView().setRulerInfo(rulerInfo);
            rulerMenuListener.getEditDragView().setVisibleArea(rulerInfo.isVisibleArea());
        }
    }

    public void setListener(OnRulerMenuListener listener) {
        this.rulerMenuListener = listener;
    }

    /**
     * Supplied by the host; it exposes the ruler overlay and the drag view that the ruler settings
     * are applied to.
     */
    public interface OnRulerMenuListener {
        RulerView getRulerView();

        EditDragView getEditDragView();
    }

    public static RulerFragment newInstance() {
        return new RulerFragment();
    }

}
