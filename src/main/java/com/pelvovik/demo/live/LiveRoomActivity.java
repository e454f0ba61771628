/*
 * A deprecated activity with no behaviour of its own, whose static helper starts it for a result
 * with the caller's request code.
 */
package com.pelvovik.demo.live;

import android.app.Activity;
import android.content.Intent;

import com.pelvovik.activity.BaseActivity;

@Deprecated
public class LiveRoomActivity extends BaseActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LiveRoomActivity.class), requestCode);
    }
}
