/*
 * Builds and shows a small popup menu above a text item's rectangle and routes taps on its entries
 * to a Callback. show inflates the layout through view binding. It then switches to a delete-only
 * variant or wires the speech and duration entries, and always wires the edit entry. The popup is
 * kept in popupWindow for the listeners and the handler, and any dismissal removes pending message
 * 1. show only clears pending messages and posts none itself, so the handler closes the popup only
 * when message 1 is sent to it.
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
import com.pelvovik.databinding.VemultitrackLitePopTextLayoutBinding;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.Objects;

import java.util.Arrays;

/**
 * <pre>
 *      desc    : 文本编辑版的弹框
 * </pre>
 */
public class PopLiteTextHelper {
    /**
     * Used only to create the LayoutInflater for the binding in show.
     */
    public Context context;


    public PopLiteTextHelper(Context context) {
        this.context = context;
    }


    /**
     * Holds the popup from the latest show call; listeners and the handler read this field at run
     * time.
     */
    public PopupWindow popupWindow;

    /**
     * Each method is called right after the popup is dismissed; the speech entry maps to
     * onTrackClick.
     */
    public interface Callback {
        void onTrackClick();

        void onDurationClick();

        void onDelete();

        void onEdit();
    }

    public float scale = 1;
    public boolean dismissFlag = false;
    /**
     * 菜单自动隐藏
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        // Message 1 dismisses the popup, but only while it is still showing.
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
     * When onlyDelete is true, speech, duration and their separators are hidden and delete is
     * shown with line3. Otherwise, delete and line3 keep the visibility set in the layout.
     */
    public void show(View root, RectF location, boolean onlyDelete, Callback callback) {
        PopupWindow pop;
        VemultitrackLitePopTextLayoutBinding binding = VemultitrackLitePopTextLayoutBinding.inflate(LayoutInflater.from(context));
        if (onlyDelete) {
            binding.tvSpeech.setVisibility(View.GONE);
            binding.line1.setVisibility(View.GONE);
            binding.tvDuration.setVisibility(View.GONE);
            binding.line2.setVisibility(View.GONE);
            binding.line3.setVisibility(View.VISIBLE);
            binding.tvDelete.setVisibility(View.VISIBLE);
            binding.tvDelete.setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onDelete();
            });
        } else {
            binding.tvSpeech.setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onTrackClick();
            });
            binding.tvDuration.setOnClickListener(v -> {
                popupWindow.dismiss();
                callback.onDurationClick();
            });
        }
        // Edit is wired in both variants.
        binding.tvEdit.setOnClickListener(v -> {
            popupWindow.dismiss();
            callback.onEdit();
        });
        // 链接 Popup 和 Layout
        pop = new PopupWindow(binding.getRoot(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Assigned before showing so the click listeners can dismiss this popup.
        popupWindow = pop;
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        // A background drawable is required for outside taps to close the popup.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setAnimationStyle(R.style.vemultitrack_popwindow_anim_style);
        int left, top;
        // 指定 Popwindow 的位置
        int[] rootLocation = new int[2];
        // Converts location.top from root-relative to window coordinates.
        root.getLocationInWindow(rootLocation);
        // 测量弹框内容的宽和高
        binding.getRoot().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        binding.getRoot().getMeasuredWidth();
        // Natural content height from an UNSPECIFIED measure, used to place the popup above the
        // rectangle.
        int popupHeight = binding.getRoot().getMeasuredHeight();
        Arrays.toString(rootLocation);
        Objects.toString(location);
        // Gravity.TOP counts x from the screen's centre: centerX 300 on a 1080px screen gives left
        // -240, centring the popup on the rectangle.
        left = (int) (location.centerX() - CoreUtils.getMetrics().widthPixels / 2.0F);
        // Bottom edge lands 15dp above the rectangle: 200 + 500 - 120 - 45 gives 535.
        top = (int) (rootLocation[1] + location.top - popupHeight - CoreUtils.dpToPixel(15));
        // 让Popup显示出来
        pop.showAtLocation(root, Gravity.TOP, left, top);

        // Dismissal from any source clears pending auto-dismiss messages.
        pop.setOnDismissListener(() -> {
            cancelAutoDismiss();
        });
        dismissFlag = false;
        cancelAutoDismiss();
    }

    /**
     * 取消自动消失
     */
    public void cancelAutoDismiss() {
        // Removes every queued message with what 1.
        handler.removeMessages(1);
    }
}
