/*
 * Shows a bottom menu dialog with record, import and text-to-speech actions plus a cancel button.
 * Each action first dismisses the dialog and then calls the matching Callback method, and only
 * when a callback has been assigned to the public field. onCreate inflates the layout, sets the
 * cancel margin from the navigation-bar check, installs the view, then styles the window to span
 * the full width at the bottom with a transparent background and a slide style.
 */
package com.pelvovik.demo.text.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

public class TextMenuDialog extends Dialog {

    public Activity activity;
    /**
     * May stay null; then the menu actions only close the dialog.
     */
    public Callback callback;

    protected TextMenuDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public interface Callback{
        void onRecord();
        void onImport();
        void onTts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_dialog_text_anim_layout, null, false);
        // dismiss runs before the callback, so a callback that opens another screen or dialog does
        // so after this menu is already closing.
        view.findViewById(R.id.menu_record).setOnClickListener(v -> {
            dismiss();
            if (null != callback) {
                callback.onRecord();
            }
        });
        view.findViewById(R.id.menu_import).setOnClickListener(v -> {
            dismiss();
            if (null != callback) {
                callback.onImport();
            }
        });
        view.findViewById(R.id.menu_tts).setOnClickListener(v -> {
            dismiss();
            if (null != callback) {
                callback.onTts();
            }
        });
        View cancel = view.findViewById(R.id.ivCancel);
        cancel.setOnClickListener(v -> {
            dismiss();
        });
        // The cast assumes the cancel view sits in a LinearLayout; another parent type would throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        // activity is the one given to the constructor. With a soft navigation bar the cancel
        // button sits 55dp up instead of 10dp, so it clears the bar.
        if (Utils.hasSoftNavigationBar(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10);
        }
        cancel.setLayoutParams(layoutParams);
        setContentView(view);
        super.onCreate(savedInstanceState);
        // The window is styled after setContentView and super.onCreate, and only when getWindow
        // returns a window.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Full width but wrap-content height, so the menu takes only as much height as its
            // rows need at the bottom of the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }
}
