/*
 * Binds DialogConnectWifiGuide to its layout. ButterKnife.bind in the dialog's onViewCreated
 * creates this binding, and the dialog keeps it as its Unbinder. The constructor fills all five
 * view fields and sends btn_connect and iv_close clicks to onViewClicked. unbind nulls those
 * fields and listeners, which is why refreshWifiInfo skips its work after onDestroyView.
 */
package com.altavan.sportdv.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DialogConnectWifiGuide_ViewBinding implements Unbinder {
    public DialogConnectWifiGuide target;

    public View viewBtnConnect;
    public View viewIvClose;

    @UiThread
    public DialogConnectWifiGuide_ViewBinding(final DialogConnectWifiGuide target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or has a different
        // view type, so layout edits must keep these ids and types.
        target.tvBottomDialog2Tip = Utils.findRequiredViewAsType(source, R.id.tv_bottom_dialog2_tip, "field 'tvBottomDialog2Tip'", TextView.class);
        target.tvBottomDialog2Tip3 = Utils.findRequiredViewAsType(source, R.id.tv_bottom_dialog2_tip3, "field 'tvBottomDialog2Tip3'", TextView.class);
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
        target.tvDefaultPassword = Utils.findRequiredViewAsType(source, R.id.tv_default_password, "field 'tvDefaultPassword'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
        target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
        viewBtnConnect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // iv_close gets only a click listener and no field; onViewClicked dismisses the dialog for
        // it.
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
        DialogConnectWifiGuide target = this.target;
        // Guards against a second unbind, which would otherwise reach the view references already
        // set to null below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvBottomDialog2Tip = null;
        target.tvBottomDialog2Tip3 = null;
        target.tvWifiName = null;
        target.tvDefaultPassword = null;
        target.btnConnect = null;

        viewBtnConnect.setOnClickListener(null);
        viewBtnConnect = null;
        viewIvClose.setOnClickListener(null);
        viewIvClose = null;
    }
}
