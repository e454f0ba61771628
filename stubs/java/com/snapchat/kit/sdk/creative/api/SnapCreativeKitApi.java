package com.snapchat.kit.sdk.creative.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.snapchat.kit.sdk.creative.models.SnapContent;

/**
 * Stand-in for Snap Kit's Creative Kit API (not served): hands the photo or video to the Snapchat
 * app with an Android share Intent.
 */
public class SnapCreativeKitApi {
    private final Context context;

    public SnapCreativeKitApi(Context context) {
        this.context = context;
    }

    /**
     * Stickers and attachment URLs set on the content are not put into the Intent, unlike Creative
     * Kit, which sends both to Snapchat.
     */
    public void sendWithCompletionHandler(SnapContent content, SnapCreativeKitCompletionCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.snapchat.android");
        intent.setType(content.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(content.getFile()));
        if (content.getCaptionText() != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content.getCaptionText());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onSendFailed(SnapCreativeKitSendError.SNAPCHAT_NOT_INSTALLED);
            return;
        }
        callback.onSendSuccess();
    }
}
