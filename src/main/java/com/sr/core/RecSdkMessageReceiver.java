/*
 * Base receiver that decodes "com.srsdk.ACTION_MSG" broadcasts into typed callbacks. onReceive is
 * final: it checks the action, reads the int message type and calls at most one abstract method,
 * so subclasses only implement the callbacks. A missing type reads as 0, which matches no case.
 */
package com.sr.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

abstract class RecSdkMessageReceiver extends BroadcastReceiver {

    public RecSdkMessageReceiver() {
    }

    public abstract void onDurationChanged(int duration);
    public abstract void onRecordStart();
    public abstract  void onFilesSaved(ArrayList<String> list);
    public abstract  void onSaveFailed(String message);
    public abstract void onRecordFailed(int retCode, String message);
    public abstract void onShotSaved(String path, int actionId);
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.srsdk.ACTION_MSG".equals(intent.getAction())) {
            int msgType = intent.getIntExtra("com.srsdk.messageType", 0);
            // 6: record complete, 12: shot complete, 9: record start, 11: duration update
            switch (msgType) {
                case 6:
                    // A missing "result" reads as -1, so only an explicit 0 counts as success. Any
                    // other code goes to onRecordFailed along with the message.
                    int retCode = intent.getIntExtra("result", -1);
                    if (0 == retCode) {
                        onFilesSaved(intent.getStringArrayListExtra("intent_extra_rec_save_file_list"));
                    } else {
                        onRecordFailed(retCode, intent.getStringExtra("result_msg"));
                    }
                    break;

                case 12:
                    int ret = intent.getIntExtra("result", -1);
                    if (0 == ret) {
                        String intentCode = intent.getStringExtra("intent_action");
                        int id;
                        try {
                            // The action id arrives as a string. A null or non-numeric value makes
                            // parseInt throw, and the id falls back to -1; for example "1" gives 1
                            // and "x" gives -1.
                            id = Integer.parseInt(intentCode);
                        } catch (Exception ignored) {
                            id = -1;
                        }
                        // The shot path is read as a single string from the same key that holds
                        // the recording file list.
                        onShotSaved(intent.getStringExtra("intent_extra_rec_save_file_list"), id);
                    } else {
                        onSaveFailed(intent.getStringExtra("result_msg"));
                    }
                    break;

                case 9:
                    onRecordStart();
                    break;

                case 11:
                    // A missing duration reads as 0.
                    onDurationChanged(intent.getIntExtra("intent_extra_record_duration", 0));
                    break;

                default:
            }
        }
    }
}
