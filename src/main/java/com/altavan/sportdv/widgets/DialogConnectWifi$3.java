/*
 * After each edit, rechecks whether DialogConnectWifi may enable its connect button.
 */
package com.altavan.sportdv.widgets;

import android.text.Editable;

import com.altavan.sportdv.listener.MyTextWatcher;

class DialogConnectWifi$3 extends MyTextWatcher {

  public DialogConnectWifi dialog;

  @Override
  public void afterTextChanged(Editable s) {
    dialog.updateConnectButton();
  }
}
