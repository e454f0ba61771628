/*
 * Success handler for the device-info request. It hides the loading view, stores the returned work
 * mode on the activity, then restarts the live preview with that mode already stored.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.sportdv.bean.device.WorkMode;

import io.reactivex.functions.Consumer;

class DevicePreviewActivity$7$1 implements Consumer<WorkMode> {
   public final DevicePreviewActivity$7 this$1;

   public DevicePreviewActivity$7$1(DevicePreviewActivity$7 task) {
      this.this$1 = task;
   }

   @Override
   public void accept(WorkMode workMode) {
      this.this$1.activity.hideLoading();
      DevicePreviewActivity.setWorkMode(this.this$1.activity, workMode);
      DevicePreviewActivity.triggerStartLive(this.this$1.activity);
   }
}
