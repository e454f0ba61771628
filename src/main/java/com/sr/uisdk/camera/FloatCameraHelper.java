/*
 * Shows the camera preview in an overlay window that can be dragged and toggled between a small
 * portrait box and full screen. init must run first, because it fills the window parameters, the
 * window manager and the context that showFloatWindow and addFloatView use. addFloatView inflates
 * the layout, wires the close, switch and full-screen buttons, hands the preview container to
 * RecorderCore with callBack, and adds the window. When RecorderCore reports its session, callBack
 * fits the window height to the preview ratio, and showMenuTask reveals the menu half a second
 * later; dismiss tears everything down.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sr.uisdk.R;
import com.sr.uisdk.utils.SRHelper;
import com.alvaza.base.lib.utils.CoreUtils;

public class FloatCameraHelper {

    public static FloatCameraHelper instance;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public View floatView;
    public Context context;

    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that call must
     * happen on a looper thread such as the main thread. showMenuTask and the full-screen rebind
     * task run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };
    /**
     * The touch listener reads this to disable dragging. It is flipped only after resetPreview
     * runs, so it keeps the old mode while the rebind is pending.
     */
    public boolean isFull = false;//全屏
    /**
     * Set in init and cleared in dismiss, whether or not a window was ever added.
     */
    public static boolean showing = false;//当前正在使用的状态

    public static FloatCameraHelper getInstance() {
        if (instance == null) {
            instance = new FloatCameraHelper();
        }
        return instance;
    }

    /**
     * RecorderCore passes -1 when the preview session is configured and -100 when configuration
     * fails. The code is not checked, so both cases resize the window and schedule the menu.
     * Example: a width of 350 and a ratio of 720:1280 = 0.5625 give a height of 350/0.5625 = 622.
     * In full screen the width is MATCH_PARENT (-1), and -1/0.5625 = -1.78 truncates to -1, so the
     * height stays MATCH_PARENT.
     */
    public IRecorderCallBack callBack = new IRecorderCallBack() {

        @Override
        public void onResult(int code) {
            if (floatView != null) {
                layoutParams.height = (int) (layoutParams.width / RecorderCore.getInstance().getAspectRatio());
                windowManager.updateViewLayout(floatView, layoutParams);
                // Removing the pending task first leaves only one menu task queued when the
                // callback fires again, for example after a camera switch or a full-screen toggle.
                handler.removeCallbacks(showMenuTask);
                handler.postDelayed(showMenuTask, 500);
            } else {
                SRHelper.getInstance().setPaused(false);
            }
        }
    };

    /**
     * Runs half a second after the session is ready. The window may have been dismissed by then,
     * which is why floatView is checked for null.
     */
    public Runnable showMenuTask = new Runnable() {
        @Override
        public void run() {
            SRHelper.getInstance().setPaused(false);
            if (floatView != null) {
                View cameraMenuLayout = floatView.findViewById(R.id.cameraMenuLayout);
                cameraMenuLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Depends on init having set context, windowManager and layoutParams.
     */
    public final void addFloatView() {
        SRHelper.getInstance().setPaused(true);

        floatView = LayoutInflater.from(context).inflate(R.layout.float_camera_layout, null);
        RelativeLayout floatCameraParent = floatView.findViewById(R.id.float_camera_parent);
        floatCameraParent.setOnTouchListener(new FloatingOnTouchListener());
        floatView.findViewById(R.id.ivCameraClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        floatView.findViewById(R.id.ivCameraSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecorderCore.getInstance().switchCamera();
            }
        });
        // Every new window starts in the small mode, matching the size that init set.
        isFull = false;
        floatView.findViewById(R.id.ivCameraFull).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu stays hidden during the rebind; callBack shows it again through
                // showMenuTask once the new session is configured.
                floatView.findViewById(R.id.cameraMenuLayout).setVisibility(View.GONE);
                if (isFull) {

                    layoutParams.width = 350;
                    layoutParams.height = layoutParams.width * 16 / 9;
                    layoutParams.x = 10;
                    layoutParams.y = 150;
                    floatView.findViewById(R.id.cameraMenuLayout).setPadding(0, 0, 0, 0);
                } else {
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    int padding = CoreUtils.dpToPixel(10.0F);
                    floatView.findViewById(R.id.cameraMenuLayout).setPadding(padding, padding, padding, padding);
                }
                // Releasing closes the session and removes the old texture view. The new view is
                // created in a posted task, so it is attached after the window has been resized.
                // Its surface then reopens the same camera, because resetPreview keeps cameraId.
                RecorderCore.getInstance().release();
                windowManager.updateViewLayout(floatView, layoutParams);
                //重新绑定surface
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecorderCore.getInstance().resetPreview();
                        isFull = !isFull;
                    }
                });

            }
        });

        // The container's context is used for the camera service and for toasts. attachToContainer
        // clears the container and adds a texture view whose surface starts the camera.
        RecorderCore.getInstance().setContext(floatCameraParent.getContext());
        RecorderCore.getInstance().attachToContainer(floatCameraParent, callBack);
        windowManager.addView(floatView, layoutParams);
        SRHelper.getInstance().setStarted(true);
    }

    /**
     * Must run before showFloatWindow. Keeping the application context means the singleton holds
     * no Activity. The default window is 350 px wide and 350*16/9 = 622 px tall, placed at (10,
     * 150) from the top-left. It is not focusable and not touch-modal, so touches outside it reach
     * the windows below.
     */
    public void init(Context context) {
        SRHelper.getInstance().setPaused(true);
        showing = true;
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // API 26 and later require the application overlay type; older versions use the system
        // alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = 350;
        layoutParams.height = layoutParams.width * 16 / 9;
        layoutParams.x = 10;
        layoutParams.y = 150;
    }

    /**
     * On API 23 and later nothing is shown without the overlay permission, and no prompt for it is
     * raised here.
     */
    public void showFloatWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                addFloatView();
            }
        } else {
            addFloatView();
        }
    }

    /**
     * Moves the small window by the finger's travel in raw screen coordinates; touches are ignored
     * in full screen.
     */
    public class FloatingOnTouchListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;

        private FloatingOnTouchListener() {}

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isFull) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        // The change since the previous event is added to the window position. For
                        // example, a move from raw x 200 to 230 shifts layoutParams.x by 30.
                        int dx = rawX - lastRawX;
                        int dy = rawY - lastRawY;
                        layoutParams.x += dx;
                        layoutParams.y += dy;
                        if (windowManager != null && floatView != null) {
                            windowManager.updateViewLayout(floatView, layoutParams);
                        }
                        lastRawX = rawX;
                        lastRawY = rawY;
                        break;
                }
            }
            // Consuming every event, including ACTION_DOWN, keeps the following ACTION_MOVE events
            // coming to this listener.
            return true;
        }
    }


    /**
     * Clears the started, paused and showing flags and drops floatView. The window is removed only if one was added, so
     * repeated calls just release the camera again.
     */
    public void dismiss() {
        // The camera and its texture view are released before the window that holds them is
        // removed.
        RecorderCore.getInstance().release();
        SRHelper.getInstance().setStarted(false);
        SRHelper.getInstance().setPaused(false);
        showing = false;
        if (windowManager != null && floatView != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
    }
}
