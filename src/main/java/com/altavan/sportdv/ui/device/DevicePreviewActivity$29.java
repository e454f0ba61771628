/*
 * Observer for a Boolean request. On each emitted value it restarts the activity's live preview,
 * whatever the value is, and it passes the view on to HttpObserver.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.commlib.base.IView;
import com.altavan.sportdv.rxjava.HttpObserver;

class DevicePreviewActivity$29 extends HttpObserver<Boolean> {
   public final DevicePreviewActivity activity;

   public DevicePreviewActivity$29(DevicePreviewActivity activity, IView view) {
      super(view);
      this.activity = activity;
   }

   @Override
   public void onNext(Boolean result) {
      DevicePreviewActivity.triggerStartLive(this.activity);
   }

   @Override
   public void onErrorMsg(int code, String msg) {
   }
}
