/*
 * Watches network changes for DialogConnectWifi and, when a network becomes available during a
 * connection attempt, checks whether the attempt reached the intended Wi-Fi. A running
 * progressAnimator marks an attempt as in progress. The check runs on the main thread and compares
 * the current SSID with the dialog's targetSsid. A match reports onConnected; a mismatch returns
 * the dialog to its input form and reports onConnectFailed. The other callbacks only log.
 */
package com.altavan.sportdv.widgets;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.altavan.commlib.LogUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

class DialogConnectWifi$1 extends ConnectivityManager.NetworkCallback {
  public DialogConnectWifi dialog;

  @Override
  public void onAvailable(@NonNull Network network) {
    super.onAvailable(network);
    LogUtil.logDebugWithTag("DialogConnectWifi", "onAvailable: " + network.toString());

    // Network changes count only while the animator reports running; otherwise the event is just
    // logged.
    boolean isProgressNotNull = dialog.progressAnimator != null && dialog.progressAnimator.isRunning();
    if (isProgressNotNull) {
      // An already-completed Completable observed on the main thread moves the SSID check and the
      // view changes onto the UI thread.
      Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        String ssid = dialog.wifiManager.getConnectionInfo().getSSID();
        // getSSID wraps a readable name in double quotes, so the first and last characters are
        // dropped, e.g. "\"CAM_01\"" becomes CAM_01.
        ssid = ssid.substring(1, ssid.length() - 1);


        LogUtil.logDebugWithTag("DialogConnectWifi", "网络连接成功 目标: " + dialog.targetSsid + "   已连接的ssid " + ssid);

        // The animator is checked again because it may have been cancelled between the callback
        // and this main-thread run.
        if (ssid.equals(dialog.targetSsid) && dialog.progressAnimator.isRunning()) {
          if (dialog.connectionListener != null) {
            LogUtil.logDebugWithTag("DialogConnectWifi", "wifi连接目标正确");
            dialog.connectionListener.onConnected();
          }
        } else {
          if (dialog.connectionListener != null) {
            if (dialog.progressAnimator != null && dialog.progressAnimator.isRunning()) {
              LogUtil.logDebugWithTag("DialogConnectWifi", "wifi连接目标错误");
              // showConnectForm cancels the animator, so later network callbacks for this attempt
              // fall into the logging-only branch.
              dialog.showConnectForm();
              dialog.connectionListener.onConnectFailed();
            }
          }
        }
      });
    } else {
      LogUtil.logDebugWithTag("DialogConnectWifi", "非连接中: ");

    }
  }

  @Override
  public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
    super.onBlockedStatusChanged(network, blocked);
    LogUtil.logDebugWithTag("DialogConnectWifi", "onBlockedStatusChanged: " + network.toString());
  }

  @Override
  public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
    super.onCapabilitiesChanged(network, networkCapabilities);
  }

  @Override
  public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
    super.onLinkPropertiesChanged(network, linkProperties);
    LogUtil.logDebugWithTag("DialogConnectWifi", "onLinkPropertiesChanged: " + network.toString());
  }

  @Override
  public void onLosing(@NonNull Network network, int maxMsToLive) {
    super.onLosing(network, maxMsToLive);
    LogUtil.logDebugWithTag("DialogConnectWifi", "onLosing: " + network.toString());

  }

  @Override
  public void onLost(@NonNull Network network) {
    super.onLost(network);
    LogUtil.logDebugWithTag("DialogConnectWifi", "onLost: " + network.toString());
  }

  @Override
  public void onUnavailable() {
    super.onUnavailable();
    LogUtil.logDebugWithTag("DialogConnectWifi", "onUnavailable: ");
  }

}
