/*
 * Delayed retry step posted by the preview player's error listener: unless the activity is
 * finishing, it restarts the preview stream and bumps the listener's shared retry count, or, once
 * five attempts are reached, shows a restart-camera prompt instead.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.sportdv.R;

class DevicePreviewActivity$5$1 implements Runnable {
    public final DevicePreviewActivity$5 this$1;

    public DevicePreviewActivity$5$1(DevicePreviewActivity$5 devicePreviewActivity$5) {
        this.this$1 = devicePreviewActivity$5;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Skipped while finishing so no dialog or stream start targets a closing activity.
        if (!this.this$1.this$0.isFinishing()) {
            if (DevicePreviewActivity$5.getRetryCount(this.this$1) >= 5) {
                DevicePreviewActivity devicePreviewActivity = this.this$1.this$0;
                DevicePreviewActivity.showInfoTip(devicePreviewActivity, R.string.app_prompt, devicePreviewActivity.getString(R.string.restart_camera), R.string.sure);
                return;
            }
            DevicePreviewActivity.startStreamStatic(this.this$1.this$0);
            DevicePreviewActivity$5.incrementRetryCount(this.this$1);
        }
    }
}
