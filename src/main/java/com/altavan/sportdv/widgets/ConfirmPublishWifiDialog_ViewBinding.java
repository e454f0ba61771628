/*
 * Finds the six views of ConfirmPublishWifiDialog by id inside a source view, writes them into the
 * dialog's package-visible fields, and clears them again on unbind.
 */
package com.altavan.sportdv.widgets;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class ConfirmPublishWifiDialog_ViewBinding implements Unbinder {
  public ConfirmPublishWifiDialog target;

  @UiThread
  public ConfirmPublishWifiDialog_ViewBinding(ConfirmPublishWifiDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so the layout must
    // contain all six views.
    target.tvSsid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tvSsid'", TextView.class);
    target.etSsid = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'etSsid'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.ivShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_show_pwd, "field 'ivShowPwd'", ImageView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmPublishWifiDialog target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of quietly
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSsid = null;
    target.etSsid = null;
    target.etPassword = null;
    target.ivShowPwd = null;
    target.tvCancel = null;
    target.tvConfirm = null;
  }
}
