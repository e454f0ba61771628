/*
 * Finishes an export for the trim screen by closing the screen's loading dialog and, on a
 * successful result, handing back a one-item Scene built from the exported file as the activity
 * result. The activity and exportPath fields must be set before export starts, since onExportEnd
 * reads both without checks.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

class TrimMediaActivity$5 implements ExportListener
{
    public TrimMediaActivity activity;
    public String exportPath;

    @Override
    public void onExportStart()
    {

    }

    @Override
    public boolean onExporting( int currentPosition, int duration)
    {
        return true;
    }

    @Override
    public void onExportEnd(int result, final int milliseconds, String path)
    {
        // The loading dialog closes on every result; results below RESULT_SUCCESS leave the
        // screen open without a result.
        TrimMediaActivity.dismissLoadingOf(activity);
        if (result >= BaseVirtual.RESULT_SUCCESS)
        {
            try{
                Intent intent = new Intent();
                // The media comes from the exportPath field, not from the path argument of this
                // callback.
                MediaObject mediaObject = new MediaObject(exportPath);
                Scene scene = new Scene();
                scene.addMedia(mediaObject);
                intent.putExtra("intent_extra_scene", scene);
                activity.setResult(Activity.RESULT_OK, intent);
                // The activity's onBackPressed only calls finish, so the OK result set above is
                // delivered.
                activity.onBackPressed();
            } catch (InvalidArgumentException e) {
                // A MediaObject that rejects the export path is rethrown unchecked, which crashes
                // instead of returning a result.
                throw new RuntimeException(e);
            }

        }
    }
}
