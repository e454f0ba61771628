/*
 * Wires a DialogConnectWifi to its layout. It fetches eight views into the target's fields: two
 * TextViews, two EditTexts, a ConstraintLayout, a ProgressBar, a LinearLayout and the connect
 * Button. Clicks on btn_connect, ib_close and btn_cancel all go to the single onViewClicked, which
 * has to tell them apart by view id. unbind clears every field and listener and may be called only
 * once.
 */
package com.altavan.sportdv.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class DialogConnectWifi_ViewBinding implements Unbinder {
    public DialogConnectWifi target;

    /**
     * Kept only so that unbind can remove each click listener; every click target has its own
     * reference.
     */
    public View viewBtnConnect;
    public View viewIbClose;
    public View viewBtnCancel;

    @UiThread
    public DialogConnectWifi_ViewBinding(final DialogConnectWifi target, View source) {
        this.target = target;

        View view;
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
        target.etWifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_pwd, "field 'etWifiPwd'", EditText.class);
        target.etWifiSuffix = Utils.findRequiredViewAsType(source, R.id.et_wifi_suffix, "field 'etWifiSuffix'", EditText.class);
        target.tvProgressPrecent = Utils.findRequiredViewAsType(source, R.id.tv_progress_precent, "field 'tvProgressPrecent'", TextView.class);
        target.clConnectProgress = Utils.findRequiredViewAsType(source, R.id.cl_connect_progress, "field 'clConnectProgress'", ConstraintLayout.class);
        target.pbConnect = Utils.findRequiredViewAsType(source, R.id.pb_connect, "field 'pbConnect'", ProgressBar.class);
        target.llConnectWifi = Utils.findRequiredViewAsType(source, R.id.ll_connect_wifi, "field 'llConnectWifi'", LinearLayout.class);
        // btn_connect is both a field and a click source, so it is found first and then cast to
        // Button separately.
        view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
        target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
        viewBtnConnect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // ib_close and btn_cancel get listeners only; no target field is set for them here.
        view = Utils.findRequiredView(source, R.id.ib_close, "method 'onViewClicked'");
        viewIbClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        viewBtnCancel = view;
        // Debounced like the other two, so rapid repeat taps on cancel call onViewClicked once.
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
        DialogConnectWifi target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind throw instead of reaching the null view
        // references below.
        this.target = null;

        target.tvWifiName = null;
        target.etWifiPwd = null;
        target.etWifiSuffix = null;
        target.tvProgressPrecent = null;
        target.clConnectProgress = null;
        target.pbConnect = null;
        target.llConnectWifi = null;
        target.btnConnect = null;

        // Removing the listeners drops the anonymous classes' references to the target, so the
        // views no longer keep the dialog reachable.
        viewBtnConnect.setOnClickListener(null);
        viewBtnConnect = null;
        viewIbClose.setOnClickListener(null);
        viewIbClose = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
    }
}
