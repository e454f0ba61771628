/*
 * Connects a DialogConnectWifiGuideNew to its inflated layout. The constructor looks up the Wi-Fi
 * name text, the password text and the connect button, and routes clicks on btn_connect and
 * iv_close to the target's onViewClicked. unbind reverses all of this and may run only once.
 */
package com.altavan.sportdv.widgets;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.commlib.widget.alpha.AlphaTextView;
import com.altavan.sportdv.R;

public class DialogConnectWifiGuideNew_ViewBinding implements Unbinder {
    public DialogConnectWifiGuideNew target;

    public View viewBtnConnect;
    public View viewIvClose;

    @UiThread
    public DialogConnectWifiGuideNew_ViewBinding(final DialogConnectWifiGuideNew target, View source) {
        this.target = target;

        View view;
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
        target.tvDefaultPassword = Utils.findRequiredViewAsType(source, R.id.tv_default_password, "field 'tvDefaultPassword'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
        // The lookup throws unless the layout's btn_connect is an AlphaTextView.
        target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", AlphaTextView.class);
        viewBtnConnect = view;
        // The debouncing listener ignores repeat clicks in quick succession, so a fast double tap
        // reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
        viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogConnectWifiGuideNew target = this.target;
        if (target == null) {
            // A second unbind throws here because the target is already cleared. Removing the
            // listeners below stops the views from holding the dialog.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvWifiName = null;
        target.tvDefaultPassword = null;
        target.btnConnect = null;

        viewBtnConnect.setOnClickListener(null);
        viewBtnConnect = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
    }
}
