/*
 * Obtains the user's screen-capture consent and hands the system's result to a caller that need
 * not be an Activity. requestAuthorization registers a one-shot local broadcast receiver and then
 * launches this activity. onCreate opens the MediaProjectionManager consent screen, and
 * onActivityResult broadcasts the result extras on the same action, or null when declined, before
 * finishing. The receiver is registered before the activity starts, so it is in place when the
 * broadcast is sent.
 */
package com.sr.core.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.base.lib.utils.LogUtil;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VerifyActivity extends Activity {
    public boolean captureAuthorized = false;

    /**
     * Starts the screen capture permission request; the callback receives the
     * result extras, or null if the user declined.
     */
    public static void requestAuthorization(Context context, final Callback callback) {
        // The receiver unregisters itself after its first delivery, so each call gets one result;
        // if no broadcast arrives, it stays registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundleExtra = intent.getBundleExtra("sr_auth_bundle");
                callback.onResult(bundleExtra);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }, new IntentFilter("screen_Capture_filter"));
        Intent intent = new Intent(context, VerifyActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i("VerifyActivity", "onActivityResult: " + requestCode + " " + resultCode + " " + this + " data:" + intent);

        // Request code 11 matches the one passed to startActivityForResult in onCreate; other
        // results are ignored and the activity stays open.
        if (requestCode == 11) {
            this.captureAuthorized = true;
            Intent resultBroadcast = new Intent("screen_Capture_filter");
            if (resultCode == RESULT_OK) {
                resultBroadcast.putExtra("sr_auth_bundle", intent.getExtras());
            } else {
                // The explicit Bundle cast selects the putExtra(String, Bundle) overload, so
                // getBundleExtra in the receiver returns null for a declined request.
                resultBroadcast.putExtra("sr_auth_bundle", (Bundle) null);
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(resultBroadcast);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.captureAuthorized = false;
        LogUtil.i("VerifyActivity", "onCreate: " + this);
        // A non-null bundle means the activity is being recreated, for example after rotation, as
        // marked in onSaveInstanceState, so the consent screen is not requested a second time.
        if (bundle != null) {
            LogUtil.w("VerifyActivity", "onCreate: rotate  " + bundle.getString("data_key"));
            return;
        }
        startActivityForResult(((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), 11);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("VerifyActivity", "onDestroy: " + this.captureAuthorized + " " + this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("data_key", "rotate");
    }
}
