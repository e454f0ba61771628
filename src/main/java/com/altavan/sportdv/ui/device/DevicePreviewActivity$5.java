/*
 * Reacts to the live preview player's callbacks. When playback starts, it resets the retry count
 * and re-enables touch 800 ms later. When the stream ends on its own, it restarts it only if the
 * work-mode config asks for a preview. On error code -10000, each protocol class gets its own
 * retry path, and all of them share one retry count with the Runnable in
 * DevicePreviewActivity$5$1. Clearing the activity's handlers in onPlaying drops any pending retry
 * or stale hide once playback works.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.R;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.net.protocol.gk.GkHisiProtocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisiProtocol;
import com.altavan.sportdv.net.protocol.icatchV77.IcatchV77Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000Mstart8816Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.GO9MstarProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekProtocol;
import com.altavan.sportdv.player.AltavanLiveJzvdStd;

class DevicePreviewActivity$5 implements AltavanLiveJzvdStd.OnPlayerListener {
    /**
     * Restart attempts since the last onPlaying; compared against 3 in onError and 5 in the
     * delayed Runnable.
     */
    public int retryCount;
    public final DevicePreviewActivity this$0;

    public DevicePreviewActivity$5(DevicePreviewActivity devicePreviewActivity) {
        this.this$0 = devicePreviewActivity;
    }

    public static int getRetryCount(DevicePreviewActivity$5 listener) {
        return listener.retryCount;
    }

    // Returns the count before incrementing it.
    public static int incrementRetryCount(DevicePreviewActivity$5 listener) {
        return listener.retryCount++;
    }

    /**
     * Re-enables touch only while the activity is still alive; posted 800 ms after playback
     * starts.
     */
    public final void hideLoading() {
        if (!this.this$0.isFinishing()) {
            DevicePreviewActivity.setTouchBlocked(this.this$0, false);
        }
    }

    @Override // com.altavan.sportdv.player.AltavanLiveJzvdStd.OnPlayerListener
    public void onAutoCompletion() {
        LogUtil.logVerbose("预览流自动结束");
        // Restarts only when a work-mode config exists and its preview flag is set; otherwise the
        // ended stream stays stopped.
        if (DevicePreviewActivity.getWorkModeConfig(this.this$0) != null && DevicePreviewActivity.getWorkModeConfig(this.this$0).getShowPreview()) {
            LogUtil.logDebug("预览流自动结束");
            DevicePreviewActivity.startStreamStatic(this.this$0);
        }
    }

    @Override // com.altavan.sportdv.player.AltavanLiveJzvdStd.OnPlayerListener
    public void onError(int i, int i2) {
        LogUtil.logVerbose("播放预览流失败：" + i + i2);
        // Touch is unblocked on every error, before any protocol-specific handling.
        DevicePreviewActivity.setTouchBlocked(this.this$0, false);
        // HytHisiProtocol, GkHisiProtocol and NovatekProtocol retry only with a known work mode
        // other than TIME_LAPSE_VIDEO and error code -10000; after three restarts a warning tip
        // replaces the retry.
        if (!(DevicePreviewActivity.getWorkMode(this.this$0) == null || DevicePreviewActivity.getWorkMode(this.this$0) == WorkMode.TIME_LAPSE_VIDEO || i != -10000)) {
            if ((DevicePreviewActivity.getProtocol(this.this$0) instanceof HytHisiProtocol) || (DevicePreviewActivity.getProtocol(this.this$0) instanceof GkHisiProtocol) || (DevicePreviewActivity.getProtocol(this.this$0) instanceof NovatekProtocol)) {
                int i3 = this.retryCount;
                if (i3 >= 3) {
                    DevicePreviewActivity devicePreviewActivity = this.this$0;
                    DevicePreviewActivity.showWarningTip(devicePreviewActivity, R.string.app_prompt, devicePreviewActivity.getString(R.string.restart_camera), R.string.sure);
                } else {
                    DevicePreviewActivity.startStreamStatic(this.this$0);
                    this.retryCount = i3 + 1;
                }
            }
        }
        // Ek7000ProMstartProtocol, Ek7000Mstart8816Protocol and GO9MstarProtocol retry on -10000
        // through a Runnable posted 2000 ms later, with loading shown meanwhile; clearing the UI
        // handler first leaves at most one retry pending.
        if ((DevicePreviewActivity.getProtocol(this.this$0) instanceof Ek7000ProMstartProtocol) || (DevicePreviewActivity.getProtocol(this.this$0) instanceof Ek7000Mstart8816Protocol) || (DevicePreviewActivity.getProtocol(this.this$0) instanceof GO9MstarProtocol)) {
            if (i == -10000) {
                AltavanLiveJzvdStd altavanLiveJzvdStd = this.this$0.liveJzvdStd;
                if (altavanLiveJzvdStd != null) {
                    altavanLiveJzvdStd.showLoading();
                }
                this.this$0.uiHandler.removeCallbacksAndMessages(null);
                this.this$0.uiHandler.postDelayed(new DevicePreviewActivity$5$1(this), 2000);
            }
        }
        // IcatchV77Protocol retries at once on -10000 with no work-mode check, and shows an error
        // tip once three restarts have been made.
        if ((DevicePreviewActivity.getProtocol(this.this$0) instanceof IcatchV77Protocol) && i == -10000) {
            int i4 = this.retryCount;
            if (i4 >= 3) {
                DevicePreviewActivity devicePreviewActivity2 = this.this$0;
                DevicePreviewActivity.showErrorTip(devicePreviewActivity2, R.string.app_prompt, devicePreviewActivity2.getString(R.string.restart_camera), R.string.sure);
                return;
            }
            DevicePreviewActivity.startStreamStatic(this.this$0);
            this.retryCount = i4 + 1;
        }
    }

    @Override // com.altavan.sportdv.player.AltavanLiveJzvdStd.OnPlayerListener
    public void onPlaying() {
        this.retryCount = 0;
        this.this$0.mainHandler.removeCallbacksAndMessages(null);
        this.this$0.mainHandler.postDelayed(() -> hideLoading(), 800);
        this.this$0.uiHandler.removeCallbacksAndMessages(null);
    }
}
