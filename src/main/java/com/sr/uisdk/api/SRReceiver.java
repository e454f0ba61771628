/*
 * Dispatches two broadcast actions to abstract callbacks that a subclass supplies. A
 * record-success broadcast delivers a list of paths, and a shot-success broadcast delivers a
 * single path. For shot type 1, the paint floating window is hidden first. A null intent or any
 * other action is ignored.
 */
package com.sr.uisdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sr.uisdk.utils.FloatWindowUtils;

import java.util.ArrayList;

/**
 * <p>Description: (录屏事件接收器)</p>
 */

public abstract class SRReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null) {
            final String action=intent.getAction();
            if (TextUtils.equals(action,"action_sr_record_success")) {
                // This is null when the extra is absent, so onRecordSuccess implementations must
                // accept a null list.
                ArrayList<String> paths=intent.getStringArrayListExtra("param_sr_path");
                onRecordSuccess(context,paths);
            }else if (TextUtils.equals(action,"action_sr_shot_success")) {
                // A missing type extra reads as 0, which skips the paint-window hiding.
                final int shotType=intent.getIntExtra("action_sr_shot_type",0);
                if (shotType==1) {//类型为1的截图保存成功后隐藏画笔悬浮窗
                    FloatWindowUtils.getInstance().hidePaintWindow();
                }
                final String path=intent.getStringExtra("param_sr_path");
                onShotSuccess(context,path);
            }
        }
    }

    public abstract void onShotSuccess(final Context context,final String shotPath);

    public abstract void onRecordSuccess(final Context context,final ArrayList<String> paths);
}
