/*
 * Position panel for a subtitle that inflates a pad or phone layout and wires nine preset buttons
 * and four nudge buttons. Preset clicks report the clicked view id through PositionListener, and
 * nudge clicks report a 0.01 offset on one axis. computePresetRect turns a preset id into a
 * rectangle of the same size, placed in normalised 0–1 frame coordinates. Clicks made before a
 * listener is set are ignored.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

public class SubtitlePositionFragment extends BaseFragment {

    private boolean isPad = false;

    public static SubtitlePositionFragment newInstance() {
        return new SubtitlePositionFragment();
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    public interface PositionListener {
        void onPresetSelected(int preset);

        void onMove(float x, float y);
    }

    private PositionListener positionListener;

    /**
     * The view id itself serves as the preset code, which computePresetRect later matches against
     * the same ids.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionListener != null) {
                positionListener.onPresetSelected(v.getId());
            }
        }
    };

    /**
     * y grows downward, so the top button sends -0.01; each step is one hundredth of the frame.
     */
    private final View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionListener != null) {
                if (v.getId() == R.id.btn_move_left) {
                    positionListener.onMove(-0.01f, 0);
                } else if (v.getId() == R.id.btn_move_right) {
                    positionListener.onMove(0.01f, 0);
                } else if (v.getId() == R.id.btn_move_top) {
                    positionListener.onMove(0, -0.01f);
                } else if (v.getId() == R.id.btn_move_bottom) {
                    positionListener.onMove(0, 0.01f);
                }
            }
        }
    };

    /**
     * Keeps the rectangle's width and height and anchors it to a frame edge, corner or centre with
     * no clamping, so a width over 1 gives a negative left. An unknown id returns the same rectF
     * object rather than a new one.
     */
    public RectF computePresetRect(RectF rectF, int preset) {
        RectF r = new RectF();
        if (preset == R.id.btn_left_top) {
            r.set(0, 0, rectF.width(), rectF.height());
        } else if (preset == R.id.btn_right_top) {
            r.set(1f - rectF.width(), 0, 1f, rectF.height());
        } else if (preset == R.id.btn_left_bottom) {
            r.set(0, 1f - rectF.height()  , rectF.width(), 1f);
        } else if (preset == R.id.btn_right_bottom) {
            r.set(1f - rectF.width(), 1f - rectF.height(), 1f, 1f);
        } else if (preset == R.id.btn_center_bottom) {
            // Example: width 0.4 and height 0.1 give left 0.3, top 0.9, right 0.7 and bottom 1.0.
            r.set(0.5f - rectF.width() / 2, 1f - rectF.height(), 0.5f + rectF.width() / 2, 1f);
        } else if (preset == R.id.btn_center_top) {
            r.set(0.5f - rectF.width() / 2, 0, 0.5f + rectF.width() / 2, rectF.height());
        } else if (preset == R.id.btn_center) {
            r.set(0.5f - rectF.width() / 2, 0.5f - rectF.height() / 2, 0.5f + rectF.width() / 2, 0.5f + rectF.height() / 2);
        } else if (preset == R.id.btn_left_center) {
            r.set(0, 0.5f - rectF.height() / 2, rectF.width(), 0.5f + rectF.height() / 2);
        } else if (preset == R.id.btn_right_center) {
            r.set(1f - rectF.width(), 0.5f - rectF.height() / 2, 1f, 0.5f + rectF.height() / 2);
        } else {
            return rectF;
        }
        return r;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked from the SDK's UI config; both layouts must provide every button id
        // bound below.
        isPad =SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_position, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_position, container, false);
        }
        bindClickListeners();
        return rootView;
    }

    /**
     * The nine preset ids share one listener and the four move ids share the other.
     */
    private void bindClickListeners() {
        findView(R.id.btn_left_top).setOnClickListener(buttonClickListener);
        findView(R.id.btn_right_top).setOnClickListener(buttonClickListener);
        findView(R.id.btn_left_bottom).setOnClickListener(buttonClickListener);
        findView(R.id.btn_right_bottom).setOnClickListener(buttonClickListener);
        findView(R.id.btn_center_top).setOnClickListener(buttonClickListener);
        findView(R.id.btn_center_bottom).setOnClickListener(buttonClickListener);
        findView(R.id.btn_left_center).setOnClickListener(buttonClickListener);
        findView(R.id.btn_right_center).setOnClickListener(buttonClickListener);
        findView(R.id.btn_center).setOnClickListener(buttonClickListener);

        findView(R.id.btn_move_top).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_left).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }

}
