/*
 * Delayed retry step queued by the preview player listener after a stream error. Unless the
 * activity is finishing, it restarts the live preview and raises the listener's shared retry
 * count. Once that count has reached five, it shows the restart-camera tip instead, so the stream
 * gets five retries before the tip appears.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.commlib.R;

class DevicePreviewActivity$6$1 implements Runnable {
   public final DevicePreviewActivity$6 this$1;

   public DevicePreviewActivity$6$1(DevicePreviewActivity$6 listener) {
      this.this$1 = listener;
   }

   @Override
   public void run() {
      if (!this.this$1.activity.isFinishing()) {
         if (DevicePreviewActivity$6.getCount(this.this$1) >= 5) {
            DevicePreviewActivity activity = this.this$1.activity;
            DevicePreviewActivity.showTipWithCode(activity, R.string.app_prompt, activity.getString(com.altavan.sportdv.R.string.restart_camera), com.altavan.sportdv.R.string.ok);
         } else {
            DevicePreviewActivity.triggerStartLive(this.this$1.activity);
            DevicePreviewActivity$6.setCount(this.this$1, DevicePreviewActivity$6.getCount(this.this$1) + 1);
         }
      }

   }
}
