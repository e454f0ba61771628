/*
 * Shows a floating action menu above an anchor view and forwards each button tap to a Callback.
 * showMenu first closes any menu still held in popupWindow, inflates the layout, wires the
 * buttons, then places the window using PopUtils.calculateMenuPosition. Each tap runs the callback
 * before dismissing, and it clears the field so a later dismissPopup does nothing.
 */
package com.dalrivio.publik.utils.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

public class PopUseMenuHelper {
    /**
     * Holds the menu that is showing, or null; showMenu replaces it, and dismissPopup or a button
     * tap clears it.
     */
    public PopupWindow popupWindow;



    public void showMenu(Context context, View v, boolean volume, boolean text, Callback click) {
        // Runs before the null check, so a call with no anchor still closes an earlier menu.
        dismissPopup();
        if (null == v)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.vepub_popup_use_menu, null);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.findViewById(R.id.btn_replace).setOnClickListener(view -> {
                click.onReplaceClick();
                popupWindow.dismiss();
                this.popupWindow = null;
        });
        layout.findViewById(R.id.btn_crop).setOnClickListener(view -> {
                click.onCropClick();
                popupWindow.dismiss();
                this.popupWindow = null;
        });
        layout.findViewById(R.id.btn_recorder).setOnClickListener(view -> {
                click.onRecorderClick();
                popupWindow.dismiss();
                this.popupWindow = null;
        });
        // The text and volume buttons get a listener only when their flag is true; otherwise they
        // are disabled and a tap does nothing.
        if(text){
            layout.findViewById(R.id.btn_text).setEnabled(true);
            layout.findViewById(R.id.btn_text).setOnClickListener(view -> {
                click.onTextClick();
                popupWindow.dismiss();
                this.popupWindow = null;
            });
        }else{
            layout.findViewById(R.id.btn_text).setEnabled(false);
        }
        if(volume){
            layout.findViewById(R.id.btn_volume).setOnClickListener(view -> {
                click.onVolumeClick();
                popupWindow.dismiss();
                this.popupWindow = null;
            });
        }else{
            layout.findViewById(R.id.btn_volume).setEnabled(false);
        }

        popupWindow.setAnimationStyle(R.style.vepub_popup);

        // The background drawable, together with outside-touchable and focusable, lets a tap
        // outside the window or the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);


        int[] point = PopUtils.calculateMenuPosition(v, layout);


        // Subtracts the pixel value for -12 dp from y; when that value is negative, the menu moves
        // down, closer to the anchor.
        point[1] -= CoreUtils.dip2px(context,-12);

        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, point[0], point[1]);

    }

    public void dismissPopup() {
        if(popupWindow != null){

            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    public interface Callback {
        void onReplaceClick();

        void onCropClick();

        void onRecorderClick();

        void onTextClick();

        void onVolumeClick();
    }

}
