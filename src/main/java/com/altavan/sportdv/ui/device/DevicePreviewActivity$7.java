/*
 * Runnable that, unless the activity is finishing, asks the device protocol for its info and hands
 * the resulting work mode to the success consumer. A failure only hides the loading view.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.sportdv.rxjava.RxUtils;
import com.uber.autodispose.ObservableSubscribeProxy;

class DevicePreviewActivity$7 implements Runnable {
   public final DevicePreviewActivity activity;

   public DevicePreviewActivity$7(DevicePreviewActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      if (!this.activity.isFinishing()) {
         ((ObservableSubscribeProxy)DevicePreviewActivity.getProtocol(this.activity).getDeviceInfo().compose(RxUtils.composeIoScheduler()).as(RxUtils.autoDispose(this.activity))).subscribe(new DevicePreviewActivity$7$1(this), throwable -> this.activity.hideLoading());
      }

   }
}
