/*
 * Reacts to preview player events by restarting the live stream when it ends or fails, and gives
 * up with a restart-camera prompt after repeated failures. A single count field tracks restart
 * attempts; the delayed retry runnable also reads and writes it, and it is reset to zero when
 * playback begins. Error handling depends on the device protocol class and acts only on error code
 * -10000. Touch blocking is lifted at once on error and 800 ms after playback starts.
 */
package com.altavan.sportdv.ui.device;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.R;
import com.altavan.sportdv.bean.device.WorkMode;
import com.altavan.sportdv.net.protocol.gk.GkHisiProtocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisiProtocol;
import com.altavan.sportdv.net.protocol.icatchV77.IcatchV77Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000Mstart8816Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.GO9MstarProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekProtocol;
import com.altavan.sportdv.player.AltavanLiveJzvdStd;

class DevicePreviewActivity$6 implements AltavanLiveJzvdStd.OnPlayerListener {
   // number of preview restart attempts since playback last started
   public int count;
   public final DevicePreviewActivity activity;

   public DevicePreviewActivity$6(DevicePreviewActivity activity) {
      this.activity = activity;
   }

   /**
    * Static accessors let the delayed retry runnable read and update count.
    */
   public static int getCount(DevicePreviewActivity$6 listener) {
      return listener.count;
   }

   public static void setCount(DevicePreviewActivity$6 listener, int count) {
      listener.count = count;
   }

   public final void releaseTouchBlock() {
      if (!this.activity.isFinishing()) {
         DevicePreviewActivity.setTouchBlocked(this.activity, false);
      }
   }

   @Override
   public void onAutoCompletion() {
      LogUtil.logDebug("预览流自动结束");
      // Restarts only when a work-mode config exists and says the preview should be shown.
      if (DevicePreviewActivity.getWorkModeConfig(this.activity) != null && DevicePreviewActivity.getWorkModeConfig(this.activity).getShowPreview()) {
         LogUtil.logVerbose("预览流自动结束");
         DevicePreviewActivity.triggerStartLive(this.activity);
      }

   }

   @Override
   public void onError(int what, int extra) {
      LogUtil.logDebug("播放预览流失败：" + what + extra);
      // Touch input is unblocked before any retry decision, so a failed stream does not leave
      // touch blocked.
      DevicePreviewActivity.setTouchBlocked(this.activity, false);
      if (DevicePreviewActivity.getWorkMode(this.activity) != null && DevicePreviewActivity.getWorkMode(this.activity) != WorkMode.TIME_LAPSE_VIDEO && what == -10000 && (DevicePreviewActivity.getProtocol(this.activity) instanceof HytHisiProtocol || DevicePreviewActivity.getProtocol(this.activity) instanceof GkHisiProtocol || DevicePreviewActivity.getProtocol(this.activity) instanceof NovatekProtocol)) {
         // Example: with count at 0, three -10000 errors each restart the stream and raise count
         // to 3; the fourth error shows the tip instead.
         if (this.count >= 3) {
            DevicePreviewActivity activity = this.activity;
            DevicePreviewActivity.showTip(activity, R.string.app_prompt, activity.getString(com.altavan.sportdv.R.string.restart_camera), com.altavan.sportdv.R.string.ok);
         } else {
            DevicePreviewActivity.triggerStartLive(this.activity);
            ++this.count;
         }
      }

      if ((DevicePreviewActivity.getProtocol(this.activity) instanceof Ek7000ProMstartProtocol || DevicePreviewActivity.getProtocol(this.activity) instanceof Ek7000Mstart8816Protocol || DevicePreviewActivity.getProtocol(this.activity) instanceof GO9MstarProtocol) && what == -10000) {
         if (DevicePreviewActivity.getPlayer(this.activity) != null) {
            DevicePreviewActivity.getPlayer(this.activity).showLoading();
         }

         // retry the preview after a short delay
         this.activity.delayHandler.removeCallbacksAndMessages((Object)null);
         this.activity.delayHandler.postDelayed(new DevicePreviewActivity$6$1(this), 2000L);
      }

      if (DevicePreviewActivity.getProtocol(this.activity) instanceof IcatchV77Protocol && what == -10000) {
         if (this.count >= 3) {
            DevicePreviewActivity activity = this.activity;
            DevicePreviewActivity.showTipWithExtra(activity, R.string.app_prompt, activity.getString(com.altavan.sportdv.R.string.restart_camera), com.altavan.sportdv.R.string.ok);
         } else {
            DevicePreviewActivity.triggerStartLive(this.activity);
            ++this.count;
         }
      }

   }

   @Override
   public void onPlaying() {
      this.count = 0;
      // Drops any earlier queued unblock, so touch is released 800 ms after the latest start.
      // Clearing delayHandler cancels a pending error retry.
      this.activity.uiHandler.removeCallbacksAndMessages((Object)null);
      this.activity.uiHandler.postDelayed(() -> releaseTouchBlock(), 800L);
      this.activity.delayHandler.removeCallbacksAndMessages((Object)null);
   }
}
