/*
 * Builds a custom two-button alert dialog whose title, two messages, button texts and listeners
 * can be set before or after it is shown. Setters store values in fields. onCreate runs when the
 * dialog is first shown: it inflates either the single or the regular layout, binds the views,
 * applies the stored values and then sets viewCreated. From then on, setters also update the views
 * directly. A button tap calls that button's listener and then cancels the dialog.
 */
package com.dalrivio.publik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivio.publik.R;

class myAlertDialog extends Dialog {

    public TextView titleView;
    public String title;
    public String message1, message2;
    public TextView messageView1, messageView2;
    public String negativeText, positiveText;
    public DialogInterface.OnClickListener negativeListener, positiveListener;
    public int gravity;
    public View contentView;
    public boolean singleStyle;

    public myAlertDialog(Context context) {
        super(context, R.style.dialog);
        setCanceledOnTouchOutside(true); // 默认点击空白处,允许dialog消失
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // singleStyle is read only here, so setSingleStyle has an effect only before the dialog is
        // first created.
        if (singleStyle) {
            contentView = inflater.inflate(R.layout.vepub_single_dialog, null);
        } else {
            contentView = inflater.inflate(R.layout.vepub_my_dialog, null);
        }
        setContentView(contentView);

        messageView1 = contentView.findViewById(R.id.tvMessage1);
        messageView2 = contentView.findViewById(R.id.tvMessage2);
        titleView = contentView.findViewById(R.id.m_tvTitle);

        // NO
        Button btnNegative = contentView.findViewById(R.id.btnNegative);
        // An empty or null text hides the button.
        updateNegativeButton(negativeText);
        btnNegative.setOnClickListener(this::onNegativeClick);

        // OK
        Button btnPositive = contentView.findViewById(R.id.btnPositive);
        updatePositiveButton(positiveText);
        btnPositive.setOnClickListener(this::onPositiveClick);

        setTitleText(title);

        setMessages(message1, message2, gravity);

        // window的参数
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;// 中间
        // Fixed width taken from a dimension resource, centred on screen;
        // onWindowAttributesChanged applies the changed params to the window.
        params.width = (int) getContext().getResources().getDimension(R.dimen.dp_281);
        onWindowAttributesChanged(params);

        // Set only after every view is bound, because the button setters look their buttons up in
        // the content view set above.
        viewCreated = true;

        updateIntervalVisibility();
    }

    public boolean viewCreated = false;

    public final void updateNegativeButton(String text) {
        Button button = findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
    }

    public final void updatePositiveButton(String text) {
        Button button = findViewById(R.id.btnPositive);
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
    }

    public final void onNegativeClick(View view) {
        onButtonClick(DialogInterface.BUTTON_NEGATIVE);
    }

    public final void onPositiveClick(View view) {
        onButtonClick(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The listener runs before cancel, so it still sees the dialog showing; any other value of
     * which is ignored.
     */
    public void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, which);
            }
            cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, which);
            }
            cancel();
        }
    }

    /**
     * Hides the divider between the buttons when either button is hidden. It is called from
     * onCreate after both buttons have received their visibility.
     */
    public final void updateIntervalVisibility() {
        Button btnPositive = findViewById(R.id.btnPositive);
        Button btnNegative = findViewById(R.id.btnNegative);

        if (btnPositive.getVisibility() == View.GONE) {
            ImageView ivInterval = findViewById(R.id.ivInterval);
            ivInterval.setVisibility(View.GONE);
        } else if (btnNegative.getVisibility() == View.GONE) {
            ImageView ivInterval = findViewById(R.id.ivInterval);
            ivInterval.setVisibility(View.GONE);
        }
    }

    /**
     * Values are always stored so that onCreate can apply them, but the views are touched only
     * once they are bound. An empty message is hidden, and the one gravity applies to both
     * messages.
     */
    public void setMessages(String text1, String text2, int aGravity) {
        message1 = text1;
        message2 = text2;
        gravity = aGravity;
        if (messageView1 != null) {
            if (!TextUtils.isEmpty(text1)) {
                messageView1.setGravity(aGravity);
                messageView1.setText(text1);
                messageView1.setVisibility(View.VISIBLE);
            } else
                messageView1.setVisibility(View.GONE);
        }
        if (messageView2 != null) {
            if (!TextUtils.isEmpty(text2)) {
                messageView2.setGravity(aGravity);
                messageView2.setText(text2);
                messageView2.setVisibility(View.VISIBLE);
            } else
                messageView2.setVisibility(View.GONE);
        }
    }

    /**
     * Before creation only the fields change and onCreate applies them; after creation the button
     * updates at once.
     */
    public void setNegativeButton(String aText, DialogInterface.OnClickListener aListener) {
        negativeListener = aListener;
        negativeText = aText;
        if (viewCreated) {
            updateNegativeButton(aText);
        }
    }

    /**
     * Follows the same store-then-apply rule as setNegativeButton.
     */
    public void setPositiveButton(String aText, DialogInterface.OnClickListener aListener) {
        positiveListener = aListener;
        positiveText = aText;

        if (viewCreated) {
            updatePositiveButton(aText);
        }
    }

    public void setSingleStyle(boolean singleStyle) {
        this.singleStyle = singleStyle;
    }

    /**
     * Follows the same store-then-apply rule as setMessages; an empty title hides the title view.
     */
    public void setTitleText(String aText) {
        title = aText;
        if (titleView != null) {
            if (!TextUtils.isEmpty(aText)) {
                titleView.setText(aText);
                titleView.setVisibility(View.VISIBLE);
            } else
                titleView.setVisibility(View.GONE);
        }
    }

}
