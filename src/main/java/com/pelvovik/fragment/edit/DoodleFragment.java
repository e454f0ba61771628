/*
 * Builds the doodle editing panel for a video editor and turns what the user draws into a graffiti
 * item on the timeline. The host passes in a DoodleView through setDoodleView, and the panel's
 * controls set its alpha, brush width, shape, color, eraser and undo. Each finished stroke saves
 * the canvas to a temporary PNG in one GraffitiInfo, which is added to the host's parameter
 * handler the first time and replaced after that. Leaving the panel, or pausing on pads, stores
 * the final image or removes an empty graffiti, then hides and resets the canvas. Showing the
 * panel again starts from a blank canvas.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;

/**
 * @function: Doodle
 */
public class DoodleFragment extends BaseFragment {

    /**
     * Set in onAttach from the host context, and used for playback position, duration and the
     * parameter handler.
     */
    public VideoHandlerListener editorListener;

    //Doodle layer
    public DoodleView doodleView;

    public TextView alphaPercentText;
    //Doodle color adapter
    public ColorAdapter colorAdapter;
    //Maximum brush width
    public final float strokeWidthScale = 25f;

    public RadioButton rectRadio, arrowRadio, freeRadio;
    public ImageView eraserView;

    //Undo button
    public TextView undoButton;
    /**
     * Chosen in onCreateView from the SDK UI config; it picks the layout and whether onPause and
     * onResume close and reopen the canvas.
     */
    public boolean isPad = false;

    /**
     * Holds the graffiti for the current editing session; created on the first saved stroke and
     * cleared when the panel is closed or paused on pads.
     */
    public GraffitiInfo graffitiInfo;

    /**
     * Chooses between addGraffiti and replaceGraffiti in saveGraffiti, so each session adds one
     * graffiti and later strokes replace it.
     */
    public boolean graffitiCreated = false;


    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }


    /**
     * Needs doodleView to be set already, because the brush width and mode are read from it and
     * written to it directly.
     */
    private void initViews() {
        alphaPercentText = findView(R.id.tvColorAlphaPercent);

        // transparency
        ExtSeekBar2 alphaSeekBar = findView(R.id.sbSubtitleColorAlpha);
        alphaSeekBar.setHideBackground(false);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAlphaPercent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //Default transparency 10%
        alphaSeekBar.setProgress(10);
        // Called directly because setProgress may not notify the listener when the value is
        // unchanged, so the label and view alpha are set explicitly.
        setAlphaPercent(10);

        // brush width
        ExtSeekBar2 strokeWidthSeekBar = findView(R.id.sbStrokeWdith);
        strokeWidthSeekBar.setHideBackground(false);
        // Maps the paint width to a 0 to 100 scale with strokeWidthScale (25) as the maximum, so a
        // width of 5 shows as progress 20.
        strokeWidthSeekBar.setProgress((int) (doodleView.getPaintWidth() * 100f / strokeWidthScale));
        strokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the slider mapping: progress 40 gives a width of 40 * 25 / 100 = 10.
                if (doodleView != null)
                    doodleView.setPaintWidth(progress * strokeWidthScale / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //brush shape
        rectRadio = findView(R.id.rb_doodle_rect);
        // Shape brushes switch to graph mode and also turn the eraser off and clear its selected
        // look.
        rectRadio.setOnClickListener(view -> {
            doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
            doodleView.setGraphType(DoodleView.GRAPH_TYPE.RECT);
            eraserView.setSelected(false);
            doodleView.setEraser(false);
        });
        arrowRadio = findView(R.id.rb_doodle_triangle);
        arrowRadio.setOnClickListener(view -> {
            doodleView.setMode(DoodleView.MODE.GRAPH_MODE);
            doodleView.setGraphType(DoodleView.GRAPH_TYPE.ARROW);
            eraserView.setSelected(false);
            doodleView.setEraser(false);
        });
        freeRadio = findView(R.id.rb_doodle_free);
        freeRadio.setOnClickListener(view -> {
            doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
        });

        //default free brush
        doodleView.setMode(DoodleView.MODE.DOODLE_MODE);
        // Free drawing is the starting mode, whatever radio button the layout marks as checked.
        doodleView.setEditable(true);

        // Color List
        colorList = findView(R.id.rvColor);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
        // Each color item carries an Integer color value, which becomes the paint color.
        colorAdapter.setOnItemClickListener((viewType, data) -> doodleView.setPaintColor((Integer) data));

        //Eraser
        eraserView = findView(R.id.iv_eraser);
        eraserView.setOnClickListener(new View.OnClickListener() {
            // The eraser on/off state lives only in this listener and flips on each click.
            public boolean eraserOn = false;

            @Override
            public void onClick(View view) {
                if (!eraserOn) {
                    eraserOn = true;
                } else {
                    eraserOn = false;
                }
                doodleView.setEraser(eraserOn);
                eraserView.setSelected(eraserOn);
            }
        });

        //Undo
        undoButton = findView(R.id.btnApplyAll);
        // Bounds are set by hand because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        Drawable drawableLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_graffiti_revoke, null);
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        }
        undoButton.setCompoundDrawables(drawableLeft, null, null, null);
        undoButton.setText(getResources().getString(R.string.edit_undo));
        // Disabled until a stroke is drawn; setDoodleView's draw callback enables it.
        undoButton.setEnabled(false);
        if (!isPad) {
            undoButton.setVisibility(View.VISIBLE);
        }
        // The button stays enabled while DoodleView still reports steps to revoke.
        undoButton.setOnClickListener(view -> {
            //Undo the last stroke
            doodleView.revoke();
            //Nothing left to undo, disable the button
            if (doodleView.getRevokeSize() == 0) {
                undoButton.setEnabled(false);
            }
        });

    }

    /**
     * Does nothing until both the label and doodleView exist.
     */
    private void setAlphaPercent(int progress) {
        String percent = progress + "%";
        if (alphaPercentText != null && doodleView != null) {
            alphaPercentText.setText(percent);
            // The slider measures transparency, so progress 10 gives the view an alpha of 0.9 and
            // progress 100 gives 0.
            doodleView.setAlpha(1 - ((float) progress / 100));
        }
    }

    public RecyclerView colorList;


    /**
     * Must be called before onCreateView, since initViews and resetDoodle use doodleView without a
     * null check.
     */
    public void setDoodleView(DoodleView doodleView) {
        this.doodleView = doodleView;
        // Applies the adapter's selected color only if the views were already built, otherwise the
        // adapter does not exist yet.
        if (null != colorAdapter)
            this.doodleView.setPaintColor(colorAdapter.getColor(colorAdapter.getSelectedPosition()));
        // After each drawing action, undo becomes possible and the canvas is saved into the
        // graffiti item straight away.
        this.doodleView.setOnDrawClick(new DoodleView.OnDrawClick() {
            @Override
            public void onDraw() {
                undoButton.setEnabled(true);
                saveGraffiti();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        editorListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the phone layout gets the top menu height applied.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_pad_doodle, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_fragment_edit_doodle, container, false);
            applyTopMenuHeight();
        }

        //Confirm
        findView(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });

        //title
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_doodle);
        // Views are wired before resetDoodle, which then clears the canvas and makes it editable
        // and visible.
        initViews();
        resetDoodle();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the panel again starts a fresh, empty session with undo disabled.
        if (!hidden) {
            undoButton.setEnabled(false);
            resetDoodle();
        }
    }

    private void saveGraffiti() {
        // The graffiti starts at the current playback position; if the host refuses that spot,
        // nothing is saved.
        int startTime = editorListener.getCurrentPosition();
        if (!editorListener.canAddAt(startTime)) {
            return;
        }
        // The end is three seconds later but never past the duration minus the ending length: at
        // 5000 ms with a 20000 ms duration and a 2000 ms ending, min(8000, 18000) gives 8000; at
        // 17000 ms it gives 18000.
        int endTime = Math.min(startTime + 3000, editorListener.getDuration() - editorListener.getParamHandler().getEndingDuration());
        // Start and end are fixed on the first save only; later strokes keep them.
        if (graffitiInfo == null) {
            graffitiInfo = new GraffitiInfo(startTime, endTime);
            graffitiInfo.setTimelineTo(endTime);
        }
        // Each save writes a new temporary PNG and points the graffiti at it before its object is
        // rebuilt.
        String graffitiPath = PathUtils.createTempPath("temp_graffiti_", "png");
        doodleView.save(graffitiPath);
        graffitiInfo.setPath(graffitiPath);
        graffitiInfo.createObject();
        if (!graffitiCreated) {
            graffitiCreated = true;
            editorListener.getParamHandler().addGraffiti(graffitiInfo, true);
        } else {
            editorListener.getParamHandler().replaceGraffiti(graffitiInfo);
        }
    }

    private void resetDoodle() {
        graffitiCreated = false;
        doodleView.reset();
        doodleView.setEditable(true);
        doodleView.setVisibility(View.VISIBLE);
    }

    @Override
    public int onBackPressed() {
        if (editorListener != null) {
            if (!doodleView.isEmpty()) {
                // A non-empty canvas is saved again so the last strokes are in the image.
                if (graffitiInfo != null) {
                    String graffitiPath = PathUtils.createTempPath("temp_graffiti_", "png");
                    doodleView.save(graffitiPath);
                    graffitiInfo.setPath(graffitiPath);
                    graffitiInfo.createObject();
                    ArrayList<GraffitiInfo> graffitiInfos = editorListener.getParamHandler().getGraffitiList();
                    boolean isFind = false;
                    // Matches by id to check that the host still holds this graffiti before
                    // updating its object in the editor.
                    for (int i = 0; i < graffitiInfos.size(); i++) {
                        GraffitiInfo temp = graffitiInfos.get(i);
                        if (temp.getId() == graffitiInfo.getId()) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        editorListener.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                    }
                }
            } else {
                // An empty canvas means there is nothing to keep, so any graffiti added while
                // drawing is removed and the handler is told the data changed.
                if (graffitiInfo != null) {
                    editorListener.getParamHandler().removeGraffiti(graffitiInfo);
                    editorListener.getParamHandler().onDataChanged(12, true);
                }
                graffitiInfo = null;
            }
            doodleView.setVisibility(View.GONE);
            doodleView.reset();
            // Both branches hide and reset the canvas before notifying the host, so the overlay is
            // gone when control returns.
            editorListener.onSure(false);
            //On phones the graffiti was already added while drawing
            if (!isPad) {
                if (graffitiInfo != null) {
                    editorListener.selectDataById(graffitiInfo.getId());
                }
            }
            graffitiInfo = null;
            graffitiCreated = false;
        }
        // Always -1, whatever branch ran.
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On pads onPause closed the canvas, so a panel still shown starts a blank one again, as
        // when it is shown after being hidden.
        if (editorListener != null && isPad && !isHidden()) {
            undoButton.setEnabled(false);
            resetDoodle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pads, pausing does the same commit or removal as onBackPressed, but does not call
        // onSure or select the item.
        if (editorListener != null && isPad) {
            if (!doodleView.isEmpty()) {
                if (graffitiInfo != null) {
                    String graffitiPath = PathUtils.createTempPath("temp_graffiti_", "png");
                    doodleView.save(graffitiPath);
                    graffitiInfo.setPath(graffitiPath);
                    graffitiInfo.createObject();
                    ArrayList<GraffitiInfo> graffitiInfos = editorListener.getParamHandler().getGraffitiList();
                    boolean isFind = false;
                    for (int i = 0; i < graffitiInfos.size(); i++) {
                        GraffitiInfo temp = graffitiInfos.get(i);
                        if (temp.getId() == graffitiInfo.getId()) {
                            isFind = true;
                            break;
                        }
                    }
                    if (isFind) {
                        editorListener.getEditorVideo().updateSubtitleObject(graffitiInfo.getLiteObject());
                    }
                }
            } else {
                if (graffitiInfo != null) {
                    editorListener.getParamHandler().removeGraffiti(graffitiInfo);
                    editorListener.getParamHandler().onDataChanged(12, true);
                }
                graffitiInfo = null;
            }
            // Clearing graffitiInfo and graffitiCreated here lets onResume start a new session
            // that adds a new graffiti on its first stroke.
            doodleView.setVisibility(View.GONE);
            doodleView.reset();
            graffitiInfo = null;
            graffitiCreated = false;
        }
    }
}
