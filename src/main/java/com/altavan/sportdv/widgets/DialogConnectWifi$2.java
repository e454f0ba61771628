/*
 * After each edit, rechecks whether connect can be enabled and emits a bare event so a subscriber
 * hears of every change.
 */
package com.altavan.sportdv.widgets;

import android.text.Editable;

import com.altavan.sportdv.listener.MyTextWatcher;

import io.reactivex.ObservableEmitter;

class DialogConnectWifi$2 extends MyTextWatcher {

  public ObservableEmitter emitter;
  public DialogConnectWifi dialog;

  @Override
  public void afterTextChanged(Editable s) {
    dialog.updateConnectButton();
    emitter.onNext(new Object());
  }
}
