/*
 * Shows a centered dialog with a title, one text field and confirm and cancel buttons.
 * Builder-style setters store the texts, input type and listeners in fields; onViewCreated copies
 * them into the views of comm_dialog_center_input and wires the clicks. onStart sets up the window
 * and keyboard and writes inputText back into the field, while onStop first saves the typed text
 * into inputText, so what the user typed comes back after the dialog is stopped and started again.
 * Clicks only call the listeners and do not close the dialog here.
 */
package com.altavan.commlib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.altavan.commlib.R;

public class CommInputDialog extends DialogFragment {

    /**
     * These values are read once in onViewCreated, so they should be set before the dialog is
     * shown.
     */
    public String title;
    public String inputText;
    /**
     * 0 keeps the input type the layout defines, because onViewCreated applies it only when it is
     * not 0.
     */
    public int inputType;
    public String confirmText;
    public String cancelText;

    /**
     * Each listener gets this dialog and the clicked view; when one is null its button does
     * nothing.
     */
    public OnCommDialogInterface confirmListener;
    public OnCommDialogInterface cancelListener;

    /**
     * These view fields stay null until onViewCreated runs.
     */
    public TextView titleView;
    public TextView confirmView;
    public TextView cancelView;
    public EditText inputView;

    public static OnCommDialogInterface getCancelListener(CommInputDialog dialog) {
        return dialog.cancelListener;
    }

    public static OnCommDialogInterface getConfirmListener(CommInputDialog dialog) {
        return dialog.confirmListener;
    }

    /**
     * Returns null if the dialog's view has not been created yet.
     */
    public static TextView getConfirmView(CommInputDialog dialog) {
        return dialog.confirmView;
    }

    public CommInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommInputDialog setInputText(String inputText) {
        // Sets the text with TYPE_CLASS_TEXT, so the field takes plain text input.
        return setInputTextWithType(inputText, EditorInfo.TYPE_CLASS_TEXT);
    }

    public CommInputDialog setInputTextWithType(String inputText, int inputType) {
        this.inputText = inputText;
        this.inputType = inputType;
        return this;
    }

    /**
     * Reads the live text from the field; before the view exists, it returns an empty string
     * instead.
     */
    public String getInputString() {
        if (null != inputView) {
            return inputView.getText().toString();
        }

        return "";
    }

    public CommInputDialog setConfirmButton(String text, OnCommDialogInterface listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    public CommInputDialog setCancelButton(String text, OnCommDialogInterface listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommCenterDiaog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comm_dialog_center_input, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                // The keyboard is opened when the window gets focus, and the window is panned
                // rather than resized to keep the field in sight.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // A transparent window background leaves only the layout's own drawing visible
                // around the content.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The fullscreen flag hides the status bar while the dialog is shown.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Width is 93.6% of the screen width, e.g. 1080 px gives 1010 px.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.936f);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                // A 0.012 fraction of the screen height, about 29 px on a 2400 px screen.
                lp.verticalMargin = 0.012f;
                window.setAttributes(lp);
            }

        }

        if (null != inputView) {
            // The text is set again and the cursor is moved to the end. inputText holds the text
            // kept in onStop when the dialog was stopped before.
            inputView.setText(inputText);
            inputView.setSelection(inputView.getText().length());
        }

    }

    @Override
    public void onStop() {
        // The text is saved before super.onStop while the field still holds it, so the next
        // onStart can put it back.
        inputText = getInputString();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.tv_title);
        inputView = view.findViewById(R.id.et_input);
        cancelView = view.findViewById(R.id.tv_cancel);
        // The layout's confirm button id is spelled tv_comfirm, so the lookup must use that
        // spelling.
        confirmView = view.findViewById(R.id.tv_comfirm);

        titleView.setText(title);
        confirmView.setText(confirmText);
        // Sets the first text; onStart writes inputText again and also moves the cursor to the
        // end.
        inputView.setText(inputText);
        if (0 != inputType) {
            inputView.setInputType(inputType);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener) {
                    confirmListener.onClick(CommInputDialog.this, confirmView);
                }
            }
        });

        cancelView.setText(cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(CommInputDialog.this, cancelView);
                }
            }
        });

        // Focus is requested so the field gets the keyboard that the soft input mode asks to show.
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
    }
}
