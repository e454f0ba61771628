/*
 * Builds and shows a small popup menu above a sticker's rectangle, routes taps on its entries to a
 * Callback, and closes it by itself three seconds after it appears. show inflates the layout and,
 * depending on onlyDelete, hides either the delete entry or the track and duration entries. It
 * then stores the new PopupWindow in popupWindow, places it above the rectangle and posts message
 * 1 to the main-looper handler with a delay. That message dismisses the popup. Any dismissal
 * removes pending messages through cancelAutoDismiss, so a stale timer cannot fire after the menu
 * is gone.
 */
package com.pelvovik.activity.lite.pop;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Objects;

import java.util.Arrays;

/**
 * <pre>
 *      desc    : 贴纸编辑版的弹框
 * </pre>
 */
public class PopLiteStickerHelper {
    /**
     * Used only to inflate the menu layout in show.
     */
    public Context context;


    public PopLiteStickerHelper(Context context) {
        this.context = context;
    }


    /**
     * Holds the popup from the latest show call; the click listeners and the handler read this
     * field when they run, not the local created in show.
     */
    public PopupWindow popupWindow;

    /**
     * Each method is invoked right after the popup has been dismissed by the matching entry.
     */
    public interface Callback {
        void onTrackClick();

        void onDurationClick();

        void onDelete();
    }

    public float scale = 1;
    public boolean dismissFlag = false;
    /**
     * 菜单自动隐藏
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        // Message 1 is the auto-dismiss signal; the isShowing check makes a message that arrives
        // after a manual dismissal do nothing.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }

        ;
    };

    /**
     * location is a rectangle whose top is measured from root's top. When onlyDelete is true, only
     * the delete entry stays visible; otherwise track and duration stay, separated by line1.
     */
    public void show(View root, RectF location, boolean onlyDelete, Callback callback) {
        PopupWindow pop;
        View contentView = LayoutInflater.from(context).inflate(R.layout.vemultitrack_lite_pop_sticker_layout, null);
        if (onlyDelete) {
            contentView.findViewById(R.id.tvTrack).setVisibility(View.GONE);
            contentView.findViewById(R.id.tvDuration).setVisibility(View.GONE);
            contentView.findViewById(R.id.line1).setVisibility(View.GONE);
            contentView.findViewById(R.id.line2).setVisibility(View.GONE);
            contentView.findViewById(R.id.tvDelete).setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onDelete();
            });
        } else {
            contentView.findViewById(R.id.tvTrack).setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onTrackClick();
            });
            contentView.findViewById(R.id.tvDuration).setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onDurationClick();
            });
            contentView.findViewById(R.id.tvDelete).setVisibility(View.GONE);
            contentView.findViewById(R.id.line2).setVisibility(View.GONE);
        }


        // 链接 Popup 和 Layout
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Assigned before showing so the click listeners above can dismiss this popup.
        popupWindow = pop;
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        // A background drawable, transparent here, is what lets outside-touchable popups close on
        // taps outside them.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setAnimationStyle(R.style.vemultitrack_popwindow_anim_style);
        int left, top;
        // 指定 Popwindow 的位置
        int[] rootLocation = new int[2];
        // root's window position turns location.top, which is relative to root, into a window
        // coordinate.
        root.getLocationInWindow(rootLocation);
        // 测量弹框内容的宽和高
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        contentView.getMeasuredWidth();
        // Measuring with UNSPECIFIED specs gives the content's natural height before the popup is
        // laid out, needed to place it above the rectangle.
        int popupHeight = contentView.getMeasuredHeight();
        Arrays.toString(rootLocation);
        Objects.toString(location);
        // With Gravity.TOP the x offset is counted from the horizontal centre, so subtracting half
        // the screen width centres the popup on the rectangle: width 1080, centerX 300 gives left
        // -240.
        left = (int) (location.centerX() - CoreUtils.getMetrics().widthPixels / 2.0F);
        // Puts the popup's bottom 15dp above the rectangle: window y 200, top 500, height 120 and
        // 15dp as 45px give top 535.
        top = (int) (rootLocation[1] + location.top - popupHeight - CoreUtils.dpToPixel(15));
        // 让Popup显示出来
        pop.showAtLocation(root, Gravity.TOP, left, top);

        // Any dismissal, whether by click, outside tap or timer, drops a pending auto-dismiss
        // message.
        pop.setOnDismissListener(() -> {
            cancelAutoDismiss();
        });
        dismissFlag = false;
        // Clearing first leaves a single timer pending, so the popup closes 3000 ms after the
        // latest show.
        cancelAutoDismiss();
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 取消自动消失
     */
    public void cancelAutoDismiss() {
        // Removes every pending message with what 1 from the handler's queue.
        handler.removeMessages(1);
    }
}
