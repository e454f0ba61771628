/*
 * Binds the views of a connection-guide screen to fields on the activity: it looks up two text
 * inputs and a button in the given source view, stores them on the target, and sends button clicks
 * to the target's onViewClicked through a debouncing listener. unbind is meant to run once
 * afterwards; it clears those fields and the listener, and a second call throws.
 */
package com.altavan.sportdv.ui.connect;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavan.sportdv.R;

public class ConnectDeviceGuideActivity_ViewBinding implements Unbinder {
  public ConnectDeviceGuideActivity target;

  public View viewBtnConnect;

  @UiThread
  public ConnectDeviceGuideActivity_ViewBinding(final ConnectDeviceGuideActivity target,
      View source) {
    this.target = target;

    View view;
    target.etSsid = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'etSsid'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    // The button is found untyped first so the same view can be cast into the field and also kept
    // in viewBtnConnect for detaching its listener later.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onViewClicked'");
    target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", Button.class);
    viewBtnConnect = view;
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
    ConnectDeviceGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any repeat call fail the check above.
    this.target = null;

    target.etSsid = null;
    target.etPwd = null;
    target.btnConnect = null;

    // Removing the listener drops the anonymous listener's reference to the target activity.
    viewBtnConnect.setOnClickListener(null);
    viewBtnConnect = null;
  }
}
