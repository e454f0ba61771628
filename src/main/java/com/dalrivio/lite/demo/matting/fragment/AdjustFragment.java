/*
 * Shows the stroke adjustment panel for matting: either line width and alpha sliders or X/Y offset
 * sliders, chosen by whether the host MattingHandler reports erasing. The starting values come
 * from the stroke given by OnAdjustListener and are kept as the targets for the reset button. Seek
 * bar moves made by the user are pushed straight to the handler. The host activity must implement
 * MattingHandler, and setListener must be called before the view is created because initViews
 * reads the stroke and menus from the listener. Menu toggles from the adapter and the confirm
 * button are forwarded to the listener.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MattingStrokeObject;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.AdjustMenu;
import com.dalrivio.lite.demo.matting.MattingHandler;
import com.dalrivio.lite.demo.matting.adapter.AdjustAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.camera.ui.ExtFilterSeekBar;

import java.util.ArrayList;

public class AdjustFragment extends BaseFragment implements AdjustAdapter.AdjustListener {

    /**
     * Stays disabled until a user-driven seek bar change, then restores the values captured when
     * the view was built.
     */
    public TextView btnReset;

    public MattingStrokeObject strokeObject;
    public MattingHandler mattingHandler;
    public OnAdjustListener listener;
    public AdjustAdapter adapter;
    /**
     * Line width and alpha captured in non-erasing mode as reset targets, in the 0..1 range that
     * maps to progress by multiplying by 100.
     */
    public float line;
    public float alpha;
    /**
     * Offsets captured in erasing mode as reset targets, in the -1..1 range; only the pair
     * matching the current mode is filled.
     */
    public float offSetX;
    public float offSetY;

    public ExtFilterSeekBar sbColorSize, sbAlpha;
    public ExtFilterSeekBar sbX, sbY;

    private void initViews() {
        if (listener != null)
            this.strokeObject = listener.getStroke();
        btnReset = getChildView(R.id.btnReset);
        btnReset.setEnabled(false);
        btnReset.setOnClickListener(view -> {
            if (mattingHandler.isErasing()) {
                // Maps an offset from -1..1 back to progress 0..100, for example 0.2 gives (1.2 /
                // 2) * 100 = 60; programmatic setProgress reports fromUser false, so the handler
                // is updated explicitly below.
                sbY.setProgress((int) ((offSetY + 1) / 2 * 100f));
                sbX.setProgress((int) ((offSetX + 1) / 2 * 100f));
                mattingHandler.setOffsetY(offSetY);
                mattingHandler.setOffsetX(offSetX);
            } else {
                sbColorSize.setProgress((int) (line * 100f));
                sbAlpha.setProgress((int) (alpha * 100f));
                mattingHandler.setLineWidth(line);
                mattingHandler.setAlpha(alpha);
            }
        });
        // Confirm routes through onCancel4, which clears the stroke and notifies the listener.
        getChildView(R.id.btnSure).setOnClickListener(view -> onCancel4());
        RecyclerView rvData = getChildView(R.id.rvData);
        rvData.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        rvData.setAdapter(adapter = new AdjustAdapter(this));

        if (listener != null)
            adapter.setItems(listener.getMenus());

        sbColorSize = getChildView(R.id.sbColorSize);
        sbAlpha = getChildView(R.id.sbAlpha);

        sbX = getChildView(R.id.sbX);
        sbY = getChildView(R.id.sbY);

        sbX.setChangedByHand(true);
        sbY.setChangedByHand(true);

        // Only one slider group is shown, so only the snapshot fields for that mode are set.
        if (mattingHandler.isErasing()) {
            getChildView(R.id.ll_color_size).setVisibility(View.GONE);
            getChildView(R.id.ll_color_shifting).setVisibility(View.VISIBLE);
            offSetX = strokeObject.getOffSetX();
            offSetY = strokeObject.getOffSetY();
        } else {
            getChildView(R.id.ll_color_size).setVisibility(View.VISIBLE);
            getChildView(R.id.ll_color_shifting).setVisibility(View.GONE);
            line = strokeObject.getLine();
            alpha = strokeObject.getAlpha();
        }

        sbColorSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard keeps the programmatic setProgress calls at the end of
                // initViews and in reset from enabling reset or pushing values.
                if (fromUser) {
                    btnReset.setEnabled(true);
                    // Progress 25 becomes a width of 0.25, the inverse of the ×100 mapping used
                    // for the initial position and reset.
                    mattingHandler.setLineWidth(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    btnReset.setEnabled(true);
                    mattingHandler.setAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    btnReset.setEnabled(true);
                    // Maps progress to -1..1: with max 100, progress 75 gives 0.75 * 2 - 1 = 0.5,
                    // 0 gives -1 and max gives 1.
                    final float value = ((progress * 1f) / seekBar.getMax()) * 2 - 1;
                    mattingHandler.setOffsetX(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    btnReset.setEnabled(true);
                    final float value = ((progress * 1f) / seekBar.getMax()) * 2 - 1;
                    mattingHandler.setOffsetY(value);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Positions all four bars after their listeners are attached; these calls are not from the
        // user, so the handler is left untouched.
        sbColorSize.setProgress((int) (strokeObject.getLine() * sbColorSize.getMax()));
        sbAlpha.setProgress((int) (strokeObject.getAlpha() * sbAlpha.getMax()));

        sbY.setProgress((int) (((strokeObject.getOffSetY() + 1) / 2) * sbY.getMax()));
        sbX.setProgress((int) (((strokeObject.getOffSetX() + 1) / 2) * sbX.getMax()));

    }

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public int onCancel4() {
        // The stroke reference is dropped on close; when a listener exists it handles the close
        // through onSure, and the method returns -1 instead of the base result.
        strokeObject = null;
        if (listener != null) {
            listener.onSure();
            return -1;
        }
        return super.onCancel4();
    }

    @Override
    public void onAdjust(AdjustMenu menu, boolean isEnable) {
        if (listener != null)
            listener.onMenuChanged(menu, isEnable);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement MattingHandler or this cast throws ClassCastException.
        mattingHandler = (MattingHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_keying_adjust, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden fragments keep their view and adapter, so the menu list is reloaded from the
        // listener each time the panel is shown again.
        if (!hidden && listener != null && adapter != null) {
            adapter.setItems(listener.getMenus());
        }
    }

    public void setListener(OnAdjustListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to supply the stroke and menu list and to receive menu toggles and
     * the confirm action.
     */
    public interface OnAdjustListener {
        MattingStrokeObject getStroke();

        ArrayList getMenus();

        void onMenuChanged(AdjustMenu menu, boolean isEnable);

        void onSure();
    }
}
