/*
 * Hosts an inflated content panel that the user can move and resize with one finger: a drag from
 * the bottom-left drag icon shifts its top margin, and a drag from the bottom-right stretch icon
 * changes its height. A touch that starts on the top-right edit icon starts editing when the
 * finger lifts. In pad mode editing happens in place, with the keyboard shown on the text view;
 * otherwise it is handed to Callback.onEdit. ACTION_DOWN stores the start point, the content
 * rectangle and the icon hit rectangles, and every ACTION_MOVE until the next down measures from
 * those stored values.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 音频编辑控件
 */
public class AudioTipView extends LinearLayout {
    public View stretchIcon;//拉伸图标
    public TextView textView;//显示文字
    public View editIcon;//编辑图标
    public View dragIcon;//拖动图标
    public Callback callback;
    public boolean isPad;//是否是平板模式
    public View contentView;

    /**
     * @param context
     * @param attrs
     * @param pad       是否是平板模式
     * @param marginTop 内容距离顶部的高度
     * @param height    内容高度
     */
    public AudioTipView(Context context, AttributeSet attrs, boolean pad, int marginTop, int height) {
        super(context, attrs);
        isPad = pad;
        // The layout is inflated without a parent; its size and top margin come from the layout
        // params passed to addView below.
        contentView = LayoutInflater.from(context).inflate(isPad ? R.layout.vemultitrack_audio_tip_pad_layout : R.layout.vemultitrack_audio_tip_layout, null);
        textView = contentView.findViewById(R.id.tvText);
        editIcon = contentView.findViewById(R.id.ivEdit);
        dragIcon = contentView.findViewById(R.id.ivDrag);
        stretchIcon = contentView.findViewById(R.id.ivStretch);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.topMargin = marginTop;
        addView(contentView, layoutParams);
        // A tap on the text starts editing the same way as a release on the edit icon.
        textView.setOnClickListener(view -> startEdit());
    }

    public final void startEdit() {
        if (isPad) {
            // In pad mode tvText is cast to EditText, so the pad layout must supply an EditText
            // with that id; the cursor is placed after any existing text before the keyboard
            // opens.
            if (!TextUtils.isEmpty(textView.getText())) {
                ((EditText) textView).setSelection(textView.getText().length());
            }
            InputUtls.showInput(textView);
        } else {
            // In non-pad mode, an edit request with no callback set does nothing.
            if (callback != null) {
                callback.onEdit();
            }
        }
    }

    public void close() {
        if (textView != null && isPad) {
            InputUtls.hideKeyboard(textView);
        }
    }

    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        }
        return null;
    }

    public void setText(String s) {
        if (textView != null) {
            this.textView.setText(s);
        }
    }

    /**
     * The content panel's own size and position, not this container's; both read 0 before the
     * first layout pass.
     */
    public int getViewHeight() {
        return contentView.getHeight();
    }

    public int getViewTop() {
        return contentView.getTop();
    }

    public interface Callback {
        void onEdit();
    }

    public void setCallback(Callback c) {
        this.callback = c;
    }

    /**
     * Hit rectangles and gesture state, in this view's local coordinates, rebuilt on every
     * ACTION_DOWN.
     */
    public Rect editRect = new Rect();
    public Rect dragRect = new Rect();
    public Rect stretchRect = new Rect();
    public boolean editTouched;
    public boolean dragTouched = false;
    public int downX;
    public int downY;
    public Rect viewRect = new Rect();
    public Rect parentRect = new Rect();
    public boolean stretchTouched;
    public int minHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches with more than one pointer go to the default handling, so only single-finger
        // gestures move or resize the panel.
        if (event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                contentView.getGlobalVisibleRect(viewRect);
                getGlobalVisibleRect(parentRect);
                downX = x;
                downY = y;
                // Subtracting parentRect.top turns the content's global top into local y, and the
                // x range assumes the content begins at local x 0. Example: content global top
                // 300, parent top 200, width 500, edit icon 40x40 gives (460, 100, 500, 140).
                editRect.set(viewRect.width() - editIcon.getWidth(), viewRect.top - parentRect.top, viewRect.width(), editIcon.getHeight() + viewRect.top - parentRect.top);
                // The icon height is added and then subtracted again, so the bottom is simply
                // viewRect.bottom - parentRect.top.
                dragRect.set(0, viewRect.bottom - dragIcon.getHeight() - parentRect.top, dragIcon.getWidth(), viewRect.bottom + dragIcon.getHeight() - dragIcon.getHeight() - parentRect.top);
                stretchRect.set(viewRect.width() - stretchIcon.getWidth(),
                        viewRect.bottom - stretchIcon.getHeight() - parentRect.top, viewRect.width(), viewRect.bottom + stretchIcon.getHeight() - stretchIcon.getHeight() - parentRect.top);
                editTouched = editRect.contains(x, y);
                dragTouched = dragRect.contains(x, y);
                stretchTouched = stretchRect.contains(x, y);
                // The stretch gesture never makes the panel shorter than 130dp.
                minHeight = CoreUtils.dpToPixel(130.0F);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point and added to the position stored on
                // down, so each move sets an absolute position instead of adding to the last one.
                int offsetY = y - downY;
                if (!editTouched) {
                    if (dragTouched) {
                        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
                        // The top margin is kept between 0 and this view's height minus the panel
                        // height. Example: container 800, panel 200, start top 100, finger moved
                        // +650 gives min(750, 600) = 600.
                        layoutParams.topMargin = Math.max(0, Math.min(viewRect.top - parentRect.top + offsetY,
                                getHeight() - viewRect.height()));
                        contentView.setLayoutParams(layoutParams);
                    } else if (stretchTouched) {
                        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
                        // The height is capped by the space below the panel's top, and max is
                        // applied last, so minHeight wins when the two conflict. Example: top 100,
                        // height 200, offset -150 gives 50, which is raised to minHeight.
                        layoutParams.height = Math.max(Math.min(viewRect.height() + offsetY, getHeight() - (viewRect.top - parentRect.top)), minHeight);
                        contentView.setLayoutParams(layoutParams);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that began on the edit icon never drags or stretches, and it opens
                // editing on both release and cancel.
                if (editTouched) {
                    startEdit();
                }
                break;
        }
        // Every single-finger event is consumed so this view keeps getting the rest of the
        // gesture.
        return true;
    }
}
