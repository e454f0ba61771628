/*
 * Custom dialog with a title, an optional message, an optional item list and up to two buttons.
 * Setters can be called before or after the dialog is shown. They always store their values, and
 * once onCreate has inflated the layout they also push them to the views; onCreate applies
 * whatever was stored earlier. Button clicks call the matching listener and then cancel the
 * dialog, while item clicks call the item listener and then dismiss it.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovik.R;

class AlertDialog extends Dialog {

    public final Context context;
    public String title;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public boolean created = false;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemListener;
    public View contentView;
    public String message;
    public TextView messageView;
    public ListView listView;
    public int negativeColor;
    public int positiveColor;

    public AlertDialog(Context context) {
        super(context, R.style.vemultitrack_dialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
    }

    public final void updateNegativeButton(String text, int textColor) {
        Button pButton = findViewById(R.id.btnNegative);
        // An empty or null label hides the button. The color is a resource id, resolved through
        // the context's resources.
        if (TextUtils.isEmpty(text)) {
            pButton.setVisibility(View.GONE);
        } else {
            pButton.setText(text);
            pButton.setTextColor(context.getResources().getColor(textColor));
            pButton.setVisibility(View.VISIBLE);
        }
    }

    public final void updatePositiveButton(String text, int textColor) {
        Button pButton = findViewById(R.id.btnPositive);
        if (TextUtils.isEmpty(text)) {
            pButton.setVisibility(View.GONE);
        } else {
            pButton.setText(text);
            pButton.setTextColor(context.getResources().getColor(textColor));
            pButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Values other than BUTTON_POSITIVE and BUTTON_NEGATIVE are ignored and leave the dialog open.
     * The listener runs before cancel.
     */
    public void onButtonClick(int dialogResult) {
        if (dialogResult == BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, dialogResult);
            }
            cancel();

        } else if (dialogResult == BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, dialogResult);
            }
            cancel();
        }
    }

    public final void hideIntervalIfNoButtons() {
        Button pButton = findViewById(R.id.btnPositive);
        Button nButton = findViewById(R.id.btnNegative);
        // The divider between the buttons stays only when both are visible; hiding either one
        // hides it.
        if (pButton.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        } else if (nButton.getVisibility() == View.GONE) {
            ((ImageView) findViewById(R.id.ivInterval)).setVisibility(View.GONE);
        }
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        itemListener = listener;
        // Before onCreate only the values are stored. Once the list exists, it is shown and the
        // button row is hidden, so a list dialog closes through an item click, back or an outside
        // tap.
        if (listView != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.alert_listview_dialog_item, R.id.tvDialogItem, items);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        }
    }

    public void setMessage(String msg) {
        this.message = msg;
        // A null view means onCreate has not run yet; onCreate calls this again with the stored
        // text.
        if (messageView != null) {
            if (!TextUtils.isEmpty(msg)) {
                messageView.setText(msg);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    public void setNegativeButton(String title, int color, OnClickListener listener) {
        negativeListener = listener;
        negativeText = title;
        negativeColor = color;
        // Before creation the views do not exist, so onCreate applies the stored label and color
        // instead.
        if (created) {
            updateNegativeButton(title, color);
        }
    }

    public void setPositiveButton(String title, int color, OnClickListener listener) {
        positiveListener = listener;
        positiveText = title;
        positiveColor = color;
        if (created) {
            updatePositiveButton(title, color);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.veuisdk_alert_dialog, null);
        setContentView(contentView);
        messageView = (TextView) contentView.findViewById(R.id.tvMessage);
        View nButton = contentView.findViewById(R.id.btnNegative);
        // The buttons are set up from the stored fields, so set*Button calls made before show take
        // effect here.
        updateNegativeButton(negativeText, negativeColor);
        nButton.setOnClickListener(view -> onButtonClick(BUTTON_NEGATIVE));
        View pButton = contentView.findViewById(R.id.btnPositive);
        updatePositiveButton(positiveText, positiveColor);
        pButton.setOnClickListener(view -> onButtonClick(BUTTON_POSITIVE));
        setTitle(title);
        setMessage(message);

        listView = (ListView) contentView.findViewById(R.id.lvItems);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (itemListener != null) {
                itemListener.onClick(AlertDialog.this, position);
            }
            // Uses dismiss rather than cancel, so a cancel listener is not notified when an item
            // is picked.
            AlertDialog.this.dismiss();
        });
        // Items stored without a listener are not shown, because both must be set for the list to
        // appear.
        if (items != null && itemListener != null) {
            setItems(items, itemListener);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Centers the dialog window.
        this.onWindowAttributesChanged(lp);
        hideIntervalIfNoButtons();
        // Set last, so setter calls from here on update the views directly.
        created = true;
    }
}
