/*
 * Starts an export either at once or through a custom guide step. When the export configuration
 * asks for a guide, startExportWithType registers a local receiver for "msg_export", records the
 * type and hands off to SdkEntryHandler. When that broadcast arrives, the receiver unregisters
 * itself, reads whether to keep the watermark and calls onExportReady. Subclasses supply the
 * configuration and the export action.
 */
package com.dalrivio.publik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrivio.api.SdkEntryHandler;
import com.pelvovik.manager.ExportConfiguration;

public abstract class BaseExportActivity extends BaseActivity {
    /**
     * Stays true when no guide runs. The broadcast extra overrides it, defaulting to true when the
     * extra is absent.
     */
    public boolean exportWithWatermark = true;
    public int exportType=0;
    public BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "msg_export")) {
                // Unregisters first so that a repeated broadcast cannot start a second export.
                LocalBroadcastManager.getInstance(BaseExportActivity.this).unregisterReceiver(exportReceiver);
                //是否带水印导出
                exportWithWatermark = intent.getBooleanExtra("export_with_watermark", true);
                onExportReady();
            }
        }
    };

    public final void startExport() {

        this.startExportWithType(0);
    }



    /**
     * 实现出口跳转
     */
    public final void startExportWithType(int type) {
        // A null configuration skips the guide and exports directly.
        if (getExportConfig6() != null && getExportConfig6().useCustomExportGuide) {
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            this.exportType = type;
            SdkEntryHandler.getInstance().onExportClick(this,type);
        } else {
            this.onExportReady();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a receiver still waiting for the guide so that it does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
    }

    public abstract void onExportReady();

    public abstract ExportConfiguration getExportConfig6();
}
