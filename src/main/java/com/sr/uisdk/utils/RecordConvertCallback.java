/*
 * Connects a segment conversion run back to RecordHelper. Progress is broadcast locally at once.
 * The notification and floating-window updates are posted to the helper's handler. On completion,
 * stopping the service, dismissing the window, the end broadcast and the final record-end step are
 * posted there too. The file list given at construction is passed unchanged to the helper's
 * record-end step.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.uisdk.utils.convert.ConvertHandler;
import com.sr.uisdk.utils.convert.ConvertNotificationManager;
import com.sr.uisdk.utils.convert.ConvertService;

import java.util.ArrayList;

class RecordConvertCallback implements ConvertHandler.Callback {
    public final RecordHelper helper;
    public final Context context;
    public final ArrayList files;

    public RecordConvertCallback(RecordHelper helper, Context context, ArrayList arrayList) {
        this.helper = helper;
        this.context = context;
        this.files = arrayList;
    }

    @Override
    public void onComplete(int i) {
        // One posted task, so the service is stopped and the conversion window is gone before the
        // end broadcasts go out. The completion argument is not used.
        RecordHelper.getHandler(helper).post(() -> {
            context.stopService(new Intent(context, ConvertService.class));
            FloatConvertWindowUtils.getInstance().dismiss();
            Intent intent = new Intent("action_record_end_process_end");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            RecordHelper.invokeRecordEnd(helper, context, files, true);
        });
    }

    @Override
    public void onProgress(float f) {
        // This broadcast goes out on whatever thread reports progress; only the UI-facing updates
        // below are posted to the handler.
        Intent intent = new Intent("action_record_end_process_progress");
        intent.putExtra("intent_extra_progress", f);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        RecordHelper.getHandler(helper).post(() -> {
            ConvertNotificationManager.getInstance().showProgress(context, f);
            FloatConvertWindowUtils.getInstance().setProgress(f);
        });
    }
}
