/*
 * Draggable recording bubble with an idle layout and a recording layout, switched by setRecording.
 * onTouchEvent consumes every touch, moving the window with the finger. A release within 10 px of
 * the press is treated as a tap. clickHitView then searches the visible view tree for the leaf
 * under the finger and sends its id to handleClick, which calls the listener or the SdkEntry
 * recording controls. setProgress updates the elapsed-time label, and updateUi picks the pause
 * icon from RecSdkManager's state.
 */
package com.sr.uisdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sr.core.DateTimeUtils;
import com.sr.core.RecSdkManager;
import com.sr.uisdk.R;
import com.sr.uisdk.api.SdkEntry;

/**
 * 小窗口类
 */
public class FloatWindow extends LinearLayout implements IRecordWindow {

    public WindowManager windowManager;
    public Context context;
    //是否在录制中 区分两种布局
    public boolean recording = false;
    //布局view
    public View contentView;
    //录制中布局
    public View recordingLayout;
    //默认布局
    public View mainLayout;

    /**
     * Screen coordinates of the latest touch, with the status-bar height already subtracted.
     */
    public float rawX;
    public float rawY;
    /**
     * Finger offset inside the view at press time. moveWindow subtracts it so the grabbed point
     * stays under the finger.
     */
    public float downX;
    public float downY;
    public FloatWindowListener listener;
    /**
     * Supplied by the caller and changed in place on every move, so the caller's object tracks the
     * window position.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Tap threshold in pixels, applied separately on each axis.
     */
    public final int defaultValue = 10;
    public TextView progressText;
    //按下时的坐标 用来判断是否是拖拽 10像素范围内算是手指抖动可以接受
    public float pressRawX;
    public float pressRawY;

    public FloatWindow(Context context, FloatWindowListener listener, WindowManager.LayoutParams layoutParams) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = layoutParams;
        this.context = context;
        this.listener = listener;
        initViews();
    }

    public final void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.sr_float_app_sr, null);
        mainLayout = contentView.findViewById(R.id.srMainLayout);
        recordingLayout = contentView.findViewById(R.id.srRecordingLayout);
        progressText = contentView.findViewById(R.id.iv_player_progress);
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //handle按钮触发动作
    public final void handleClick(int id) {
        if (id == R.id.tv_player_status) {
            listener.onStatusClick();
        } else if (id == R.id.iv_player_close) {
            listener.onCloseClick();
        } else if (id == R.id.app_sr_pause) {
            if (SdkEntry.isRecording()) {
                if (SdkEntry.canPause()) {
                    SdkEntry.pauseRecording(getContext());
                } else {
                    SdkEntry.pauseRecording2(getContext());
                }
            }
        } else if (id == R.id.app_sr_stop) {
            if (SdkEntry.isRecording()) {
                SdkEntry.stopRecording(context);
                // Switches back to the idle layout straight away instead of waiting for an outside
                // setRecording call.
                setRecording(false);
            }
        }
    }

    //拖动到边缘
    public void snapToEdge() {
        if (windowManager != null) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            layoutParams.x = dm.widthPixels - layoutParams.width;
            layoutParams.y = dm.heightPixels / 2 - layoutParams.height;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新ui显示
    public final void updateUi() {
        if (recording) {
            recordingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            recordingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }
        // The pause icon is refreshed on every update from RecSdkManager.isPaused(), not from any
        // field here.
        ImageView iconView = recordingLayout.findViewById(R.id.app_sr_pause);
        if (iconView != null) {
            iconView.setImageResource(RecSdkManager.isPaused() ? R.drawable.sr_edit_music_play : R.drawable.sr_xuanfu_pause);
        }
    }

    public final void moveWindow() {
        // For example, a finger at rawX 500 that pressed 40 px inside the view puts the window's x
        // at 460.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        // frame.top is taken as the status-bar height. Subtracting it keeps raw y in the same
        // space as layoutParams.y, so a touch at raw 300 under a 60 px bar becomes 240.
        getWindowVisibleDisplayFrame(frame);
        int top = frame.top;//获取状态栏高度
        rawX = event.getRawX();
        rawY = event.getRawY() - top;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressRawX = rawX;
                pressRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                break;
            case MotionEvent.ACTION_CANCEL:
            // On release or cancel the window settles at the finger. A release that moved under
            // 10 px on both axes counts as a tap on the child under the finger.
            case MotionEvent.ACTION_UP:
                moveWindow();
                // A cancel only settles the window. It never counts as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(rawX - pressRawX) < defaultValue && Math.abs(rawY - pressRawY) < defaultValue) {
                    if (contentView != null) {
                        // The event coordinates are relative to this view. contentView fills it
                        // from 0,0, so they are compared directly against each leaf's hit rect.
                        clickHitView(contentView, event.getX(), event.getY());
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 遍历view点击
     *
     * @param view 遍历的Viw
     * @param x    点击的x坐标
     * @param y    点击的y坐标
     */
    public final boolean clickHitView(View view, float x, float y) {
        // Depth-first search where the first hit wins and stops the walk. A hidden group skips its
        // whole subtree, so only the layout currently shown can be hit. Visited views are made
        // non-clickable.
        if (view instanceof ViewGroup) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setClickable(false);
                ViewGroup vp = (ViewGroup) view;
                int childCount = vp.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    if (clickHitView(vp.getChildAt(i), x, y))
                        return true;
                }
            }
        } else {
            view.setClickable(false);
            Rect rect = new Rect();
            view.getHitRect(rect);//宽高均为0 resize 几乎不为0 没有拿常用接口
            // Invisible leaves and leaves with an empty or all-zero hit rect are never matched.
            if (view.getVisibility() == View.VISIBLE &&
                    !((rect.top == 0 && rect.left == 0 && rect.bottom == 0 && rect.right == 0) || rect.isEmpty())) {
                if (rect.contains((int) x, (int) y)) {
                    handleClick(view.getId());
                    return true;
                }
            }
        }
        return false;

    }


    @Override
    public void setRecording(boolean isRecording) {
        recording = isRecording;
        updateUi();
    }

    @Override
    public void setPaused(boolean paused) {
        updateUi();
    }

    //时间更新
    @Override
    public void setProgress(int progress) {
        // The label is made visible only while recording, but its text is updated in either state.
        // progress is formatted by DateTimeUtils.formatDuration.
        if (progressText != null) {
            if (recording && progressText.getVisibility() != VISIBLE) {
                progressText.setVisibility(VISIBLE);
            }
            progressText.setText(DateTimeUtils.formatDuration(progress, false, true));
        }
    }


    public interface FloatWindowListener {
        void onCloseClick();

        void onStatusClick();
    }
}
