/*
 * Shows one tips popup at a time above an anchor view and lets the caller close it through
 * dismissTips.
 */
package com.pelvovik.utils.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class PopMagnifierHelper {

    public interface Callback {
        void onDismiss();
    }

    public PopupWindow popupWindow;

    /**
     * Clears the field after dismissing so repeated calls do nothing.
     */
    public void dismissTips() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void showTips(Context context, View view, Callback callback) {
        // Any earlier tip is closed first, even when the new anchor is null and nothing is shown.
        dismissTips();
        if (view == null) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.vemultitrack_pop_magnifier_tips_layout, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View tokenView = contentView.findViewById(R.id.tmpTips);
        tokenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the caller; closing is left to it, for example via dismissTips.
                callback.onDismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // Measured before showing so its height can drive the offset below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int h = contentView.getMeasuredHeight();

        // Lifting by the popup's height plus 35 dp puts the tip above the anchor, with END
        // aligning it to the anchor's end edge; a 100 px tip at 2x density gives an offset of -170
        // px.
        popupWindow.showAsDropDown(view, 0, -h - CoreUtils.dpToPixel(35), Gravity.TOP | Gravity.END);

    }
}
