/*
 * Bottom-anchored dialog with a LoopView picker, a tip, a confirm button and a close button,
 * reporting the picked index to an OnSettingItemSelectedListener. Confirming while the picker
 * scrolls is deferred: scroll callbacks set scrolling, confirm then only sets selectPending, and
 * when the picker reports its settled item the index is passed on. The constructor inflates and
 * binds the views, and onCreate then configures the window and the picker. Only the close button
 * dismisses; a selection leaves the dialog open.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altavan.sportdv.R;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemScrollListener;
import com.weigan.loopview.OnItemSelectedListener;

/**
 * @@desc 底部弹出对话框
 */
public class BottomPushSettingDialog extends Dialog {
    public TextView tipView;
    public LoopView loopView;
    public Button confirmButton;
    /**
     * True from the first scroll callback until the picker reports a selected item.
     */
    public boolean scrolling;
    /**
     * Set when confirm is pressed mid-scroll, so the selection is delivered once scrolling ends.
     */
    public boolean selectPending;
    public ImageButton closeButton;
    /**
     * Called without a null check, so it must be set before the user can confirm.
     */
    public OnSettingItemSelectedListener itemSelectedListener;

    public interface OnSettingItemSelectedListener {
        void onItemSelected(int position);
    }


    public BottomPushSettingDialog(Context context) {
        // Uses the dialog's own bottom-push theme.
        this(context, R.style.bottom_push_dialog_style);
    }


    public BottomPushSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are bound here, before onCreate, because onCreate configures loopView.
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_push_setting_dialog, null);
        initViews(view);
        // Android requires window features to be requested before the content view is set,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    public final void initViews(View view) {
        closeButton = view.findViewById(R.id.imgbtn_dialog_setting_down);
        tipView = view.findViewById(R.id.tv_bottom_dialog_setting_tip);
        loopView = view.findViewById(R.id.dialog_setting_loop);
        confirmButton = view.findViewById(R.id.btn_bottom_dialog_setting);
        closeButton.setOnClickListener(v -> onCloseClick(v));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrolling) {
                    selectPending = true;
                } else {
                    // Not scrolling, so the picker's current item is reported at once.
                    itemSelectedListener.onItemSelected(loopView.getSelectedItem());
                }
            }
        });
    }

    public final void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            //使背景全黑消失
            window.setBackgroundDrawable(new ColorDrawable(0));
            //设置对话框显示在底部
            window.setGravity(Gravity.BOTTOM);
            //设置窗口充满屏幕的宽度
            Display display = window.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager.LayoutParams wl = window.getAttributes();
            display.getMetrics(dm);
            // Width is the full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen.
            wl.width = dm.widthPixels;//写入wl
            window.setAttributes(wl);//重新将wl属性设置一遍
        }
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // A settled selection ends the scroll, so a later confirm reports immediately.
                scrolling = false;
                if (selectPending) {
                    selectPending = false;
                    // Reports the index the picker settled on, which may differ from the item
                    // shown when confirm was pressed.
                    itemSelectedListener.onItemSelected(index);
                }
            }
        });
        loopView.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int index, int distanceToTop, int itemHeight, int offsetY) {

            }

            @Override
            public void onItemScrolling(LoopView loopView, int index, int distanceToTop, int offsetY) {
                scrolling = true;
            }


        });


    }

    public void setOnSettingItemSelectedListener(OnSettingItemSelectedListener onItemSelectedListener) {
        this.itemSelectedListener = onItemSelectedListener;
    }

}
