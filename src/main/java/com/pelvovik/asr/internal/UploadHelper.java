/*
 * Uploads an audio file through UploadTask, using the token and upload URLs from the SDK's UI
 * configuration and the app key. It returns what execute returns, which callers treat as the file
 * URL, or null when execute throws JSONException or IOException. Upload progress is ignored.
 */
package com.pelvovik.asr.internal;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.utils.ModeDataUtils;
import com.alvaza.base.upload.UploadTask;

import java.io.IOException;

import org.json.JSONException;

public class UploadHelper {
    public static String uploadFile(Context context, String audioFilePath) {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        UploadTask uploadTask = new UploadTask(uiConfiguration.mUploadTokenUrl, uiConfiguration.mUploadFileUrl, ModeDataUtils.getAppKey(), uploadProgress -> {
        });

        try {
            return uploadTask.execute(context, audioFilePath);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
