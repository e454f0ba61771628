/*
 * Deprecated floating home window that combines record, pause, stop, tools and screenshot buttons.
 * Unlike FloatWindow, its children get ordinary click listeners through one shared clickListener
 * that branches on the view id. The recording and paused flags are kept here, and updateUi maps
 * them to icons and to either the duration label or a cover. Dragging moves the window. Every
 * release snaps it to the right edge, and a short tap opens the centre menu through the listener.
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
import com.sr.uisdk.R;
import com.sr.uisdk.api.ChangeLanguageHelper;
import com.sr.uisdk.api.SdkEntry;

/**
 * 录屏首页悬浮窗口
 * 已经废弃
 */
@Deprecated
public class MainSRFloatWindow extends LinearLayout implements IRecordWindow {

    public WindowManager windowManager;
    public Context context;
    //是否在录制中 区分两种布局
    public boolean recording = false;
    //是否暂停中
    public boolean paused = false;


    public float rawX;
    public float rawY;
    public float downX;
    public float downY;
    public MainWindowListener listener;
    public WindowManager.LayoutParams layoutParams;
    public final int defaultValue = 10;

    public TextView durationText;
    public ImageView coverView;
    public ImageView recordIcon;
    public ImageView homeIcon;
    //按下时的坐标 用来判断是否是拖拽 10像素范围内算是手指抖动可以接受
    public float pressRawX;
    public float pressRawY;

    /**
     * One handler for every button, branching on the clicked view's id.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.float_tools) {
                listener.onToolsClick();
            } else if (id == R.id.float_sr_record) {
                if (recording) {
                    // While recording, the paused flag chooses between pauseRecording and
                    // pauseRecording2. When not recording, the record button asks the listener to
                    // start instead.
                    if (paused) {
                        SdkEntry.pauseRecording(context);
                    } else {
                        SdkEntry.pauseRecording2(context);
                    }
                } else {
                    listener.onRecordStart();
                }
            } else if (id == R.id.float_centerMenu) {
                openCenterMenu();
            } else if (id == R.id.float_camera) {
                SdkEntry.startCapture(context);
            } else if (id == R.id.float_back_home) {
                // Doubles as stop while recording. Otherwise it opens the centre menu and starts a
                // screen recording.
                if (SdkEntry.isRecording()) {
                    SdkEntry.stopRecording(context);
                    setRecording(false);
                } else {
                    openCenterMenu();
                    SdkEntry.startScreenRecord(context);
                }
            }
        }
    };


    public MainSRFloatWindow(Context context, MainWindowListener listener, WindowManager.LayoutParams layoutParams) {
        super(context);
        // The language-wrapped context is stored in context and used both for inflation and for
        // the SdkEntry calls. super receives the original context.
        Context paintContext = ChangeLanguageHelper.wrapContext(context, ChangeLanguageHelper.getLanguage(context));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = layoutParams;
        this.context = paintContext;
        this.listener = listener;
        initViews();
    }


    private void initViews() {
        // Listeners are attached to the tools, record, camera and home buttons only.
        View centerMenu = LayoutInflater.from(context).inflate(R.layout.float_main_screen_capture_window_layout, null);
        View toolsView = centerMenu.findViewById(R.id.float_tools);
        toolsView.setOnClickListener(clickListener);
        centerMenu.findViewById(R.id.float_sr_record).setOnClickListener(clickListener);
        centerMenu.findViewById(R.id.float_camera).setOnClickListener(clickListener);
        centerMenu.findViewById(R.id.float_back_home).setOnClickListener(clickListener);
        coverView = centerMenu.findViewById(R.id.flCover);
        recordIcon = centerMenu.findViewById(R.id.ivSRRecord);
        homeIcon = centerMenu.findViewById(R.id.ivHome);
        durationText = centerMenu.findViewById(R.id.tvFloatDuration);
        addView(centerMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Recording shows the duration, hides the cover, turns home into stop and picks resume or
     * pause by the paused flag. Idle restores the home and record icons and the cover.
     */
    private void updateUi() {
        if (recording) {
            durationText.setVisibility(VISIBLE);
            coverView.setVisibility(GONE);
            homeIcon.setImageResource(R.drawable.sr_float_stop);
            if (paused) {
                recordIcon.setImageResource(R.drawable.sr_float_resume);
            } else {
                recordIcon.setImageResource(R.drawable.sr_float_pause);
            }
        } else {
            homeIcon.setImageResource(R.drawable.sr_float_home);
            recordIcon.setImageResource(R.drawable.float_ver_rec);
            durationText.setVisibility(GONE);
            coverView.setVisibility(VISIBLE);
        }
    }

    private void moveWindow() {
        // Keeps the grabbed point under the finger. For example, rawY 800 with a 30 px press
        // offset gives y = 770.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public final void openCenterMenu() {
        listener.onCenterMenuClick();
    }

    //拖动到边缘
    public final void snapToEdge() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        layoutParams.x = dm.widthPixels - getWidth();
        layoutParams.y = (int) (rawY - downY);
        windowManager.updateViewLayout(this, layoutParams);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        // Same status-bar correction as FloatWindow, so raw y matches the layoutParams.y space.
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
            case MotionEvent.ACTION_UP:
                // Every release snaps to the right edge first. A finger lift after a move under 10 px
                // on both axes is then treated as a tap and opens the centre menu.
                snapToEdge();
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(rawX - pressRawX) < defaultValue && Math.abs(rawY - pressRawY) < defaultValue) {
                    openCenterMenu();
                }
                break;
        }
        return true;
    }


    @Override
    public void setRecording(boolean isRecording) {
        recording = isRecording;
        // Any change of recording state clears paused, so a new recording starts with the pause
        // icon.
        paused = false;
        updateUi();
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        updateUi();
    }

    //时间更新
    @Override
    public void setProgress(int progress) {
        if (durationText != null) {
            // The first tick while recording also hides the cover, in case setRecording has not
            // already switched the layout.
            if (recording && durationText.getVisibility() != VISIBLE) {
                durationText.setVisibility(VISIBLE);
                coverView.setVisibility(GONE);
            }
            durationText.setText(DateTimeUtils.formatDuration(progress, false, true));
        }
    }


    public interface MainWindowListener {
        void onToolsClick();

        void onRecordStart();

        void onCenterMenuClick();
    }
}
