/*
 * Collects a Wi-Fi name and password in a centered dialog and hands them to a listener as an
 * SSIDInfo. The two show methods pick the mode: show() clears any stored SSIDInfo and shows the
 * editable name field, while showWithSsid() stores the given SSIDInfo and shows its name as fixed
 * text. onCreate binds the views, routes cancel, confirm and the password-visibility toggle to
 * handleClick, and keeps confirm disabled until the password has at least eight characters. On
 * confirm, handleClick fills the shared ssidInfo field, creating it first if needed, and passes it
 * to the listener.
 */
package com.altavan.sportdv.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.SSIDInfo;

public class ConfirmPublishWifiDialog extends Dialog {

    TextView tvSsid;
    EditText etSsid;
    EditText etPassword;
    ImageView ivShowPwd;
    TextView tvCancel;
    TextView tvConfirm;
    public OnConfirmListener confirmListener;
    /**
     * Non-null only after showWithSsid until the next show(); handleClick writes the password into
     * this same object, so a caller's instance is changed in place.
     */
    public SSIDInfo ssidInfo;

    public ConfirmPublishWifiDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Click handler for the three wired views, chosen by view id; any other id does nothing.
     */
    public final void handleClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            dismiss();
        } else if (viewId == R.id.tv_confirm) {
            String password = etPassword.getText().toString();
            // With no listener the tap does nothing, and this branch never dismisses, so the
            // dialog stays open after confirming.
            if (confirmListener != null) {
                // A null ssidInfo means show() was used, so the name comes from the editable
                // field; otherwise the preset name is kept and only the password is added.
                if (ssidInfo == null) {
                    ssidInfo = new SSIDInfo();
                    String ssid = etSsid.getText().toString();
                    ssidInfo.setSsid(ssid);
                }
                ssidInfo.setPassword(password);
                confirmListener.onConfirm(ssidInfo);
            }
        } else if (viewId == R.id.iv_show_pwd) {
            // The icon's selected state tracks visibility: unselected means hidden, so the first
            // tap shows the text and then flips the state.
            if (!view.isSelected()) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            view.setSelected(!view.isSelected());
        }
    }

    public ConfirmPublishWifiDialog setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
        return this;
    }

    /**
     * super.show() comes first so onCreate has bound the views before they are touched; ssidInfo
     * must be non-null here because getSsid() is called on it.
     */
    public void showWithSsid(SSIDInfo ssidInfo) {
        super.show();
        tvSsid.setVisibility(View.VISIBLE);
        etSsid.setVisibility(View.INVISIBLE);
        this.ssidInfo = ssidInfo;
        tvSsid.setText(ssidInfo.getSsid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_publish_wifi);
        ButterKnife.bind(this);
        tvCancel.setOnClickListener(this::handleClick);
        tvConfirm.setOnClickListener(this::handleClick);
        ivShowPwd.setOnClickListener(this::handleClick);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);

        // Only reached when ssidInfo was assigned before the dialog was first created, since
        // showWithSsid assigns it after super.show().
        if (ssidInfo != null) {
            tvSsid.setText(ssidInfo.getSsid());
        }

        tvConfirm.setEnabled(false);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eight characters is the threshold: typing "abc12345" enables confirm, and
                // deleting one character disables it again.
                tvConfirm.setEnabled(s.length() >= 8);
            }
        });


    }

    @Override
    public void show() {
        // Clears a preset left by an earlier showWithSsid, which calls super.show() and so skips
        // this reset, so the next confirm builds a fresh SSIDInfo from the typed name.
        super.show();
        ssidInfo = null;
        tvSsid.setVisibility(View.INVISIBLE);
        etSsid.setVisibility(View.VISIBLE);
    }

    public interface OnConfirmListener {
        void onConfirm(SSIDInfo ssidInfo);
    }
}
