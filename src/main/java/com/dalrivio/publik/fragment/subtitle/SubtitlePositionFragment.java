/*
 * Lets the user place a subtitle with nine anchor buttons and four nudge buttons, forwarding each
 * click to an IPositionChangeListener. Clicks are ignored until a listener is set. Anchor clicks
 * pass only the raw view id. computeAnchorRect turns such an id plus a rect into a rect of the
 * same size pinned to that anchor, using coordinates from 0 to 1. Nudge clicks report fixed steps
 * of 0.01 along one axis.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.dalrivio.publik.R;
import com.dalrivio.publik.base.BaseFragment;

public class SubtitlePositionFragment extends BaseFragment {
    private IPositionChangeListener positionListener;

    public static SubtitlePositionFragment newInstance() {
        Bundle args = new Bundle();
        SubtitlePositionFragment fragment = new SubtitlePositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_position_layout;
    }

    @Override
    public void initView(View view) {
        findView(R.id.btn_left_top).setOnClickListener(positionClickListener);
        findView(R.id.btn_right_top).setOnClickListener(positionClickListener);
        findView(R.id.btn_left_bottom).setOnClickListener(positionClickListener);
        findView(R.id.btn_right_bottom).setOnClickListener(positionClickListener);
        findView(R.id.btn_center_top).setOnClickListener(positionClickListener);
        findView(R.id.btn_center_bottom).setOnClickListener(positionClickListener);
        findView(R.id.btn_left_center).setOnClickListener(positionClickListener);
        findView(R.id.btn_right_center).setOnClickListener(positionClickListener);
        findView(R.id.btn_center).setOnClickListener(positionClickListener);
        findView(R.id.btn_move_top).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_left).setOnClickListener(moveClickListener);
        findView(R.id.btn_move_right).setOnClickListener(moveClickListener);
    }

    /**
     * The result keeps the input's width and height and only moves the rect inside the unit
     * square. For example, with width 0.4, height 0.1 and btn_center_bottom, the result is (0.3,
     * 0.9, 0.7, 1.0). Each matched id returns a new RectF. An unmatched id returns the very
     * instance that was passed in. The method is static, so a listener can call it with the id it
     * receives.
     */
    public static RectF computeAnchorRect(RectF rectF, int id) {
        RectF newRectF = new RectF();
        if (id == R.id.btn_left_top) {
            newRectF.set(0, 0, rectF.width(), rectF.height());
            return newRectF;
        } else if (id == R.id.btn_right_top) {
            newRectF.set(1f - rectF.width(), 0, 1f, rectF.height());
            return newRectF;
        } else if (id == R.id.btn_left_bottom) {
            newRectF.set(0, 1 - rectF.height(), rectF.width(), 1f);
            return newRectF;
        } else if (id == R.id.btn_right_bottom) {
            newRectF.set(1f - rectF.width(), 1 - rectF.height(), 1f, 1f);
            return newRectF;
        } else if (id == R.id.btn_center_bottom) {
            newRectF.set(0.5f - rectF.width() / 2f, 1 - rectF.height(), 0.5f + rectF.width() / 2f, 1f);
            return newRectF;
        } else if (id == R.id.btn_center_top) {
            newRectF.set(0.5f - rectF.width() / 2f, 0, 0.5f + rectF.width() / 2f, rectF.height());
            return newRectF;
        } else if (id == R.id.btn_center) {
            // Centering a rect of size 0.2 by 0.1 gives (0.4, 0.45, 0.6, 0.55).
            newRectF.set(0.5f - rectF.width() / 2f, 0.5f - rectF.height() / 2f, 0.5f + rectF.width() / 2f, 0.5f + rectF.height() / 2f);
            return newRectF;
        } else if (id == R.id.btn_left_center) {
            newRectF.set(0, 0.5f - rectF.height() / 2f, rectF.width(), 0.5f + rectF.height() / 2f);
            return newRectF;
        } else if (id == R.id.btn_right_center) {
            newRectF.set(1f - rectF.width(), 0.5f - rectF.height() / 2f, 1f, 0.5f + rectF.height() / 2f);
            return newRectF;
        }
        return rectF;
    }

    /**
     * Only the view id is sent, so the receiver has to map it back to an anchor, for example
     * through computeAnchorRect.
     */
    private View.OnClickListener positionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (positionListener != null) {
                positionListener.onPositionSelected(
                        v.getId());
            }
        }
    };
    /**
     * Each step is 0.01, which in unit coordinates is 1% of the width or height. Negative dy means
     * up, because the top button sends -0.01. Ids other than the four move buttons send nothing.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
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

    public void setPositionListener(IPositionChangeListener listener) {
        this.positionListener = listener;
    }

    /**
     * Receives anchor ids from the nine position buttons and dx/dy steps from the four move
     * buttons.
     */
    public interface IPositionChangeListener {
        void onPositionSelected(int position);

        void onMove(float dx, float dy);
    }
}
