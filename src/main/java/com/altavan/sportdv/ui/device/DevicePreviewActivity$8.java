/*
 * Observer for the camera's recording status string. Any status not containing "Recording" is
 * treated as stopped and reported to the activity, while a failed request shows a toast.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.commlib.utils.ToastUtil;
import com.altavan.sportdv.rxjava.HttpObserver;

class DevicePreviewActivity$8 extends HttpObserver<String> {
   public final DevicePreviewActivity activity;

   public DevicePreviewActivity$8(DevicePreviewActivity activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onNext(String status) {
      if (!status.contains("Recording")) {
         DevicePreviewActivity.triggerOnWorkModeStopped(this.activity);
      }

   }

   @Override
   public void onErrorMsg(int code, String msg) {
      ToastUtil.showToast(this.activity, "GO9获取录像状态失败");
   }
}
