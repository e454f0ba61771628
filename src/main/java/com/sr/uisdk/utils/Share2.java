/*
 * Sends one file URI to other apps through the system share chooser. A Builder collects the
 * context, MIME type, URI and chooser title, and build copies them into an immutable Share2. share
 * then wraps an ACTION_SEND intent in a chooser and starts it.
 */
package com.sr.uisdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares one file through the system chooser.
 */
public class Share2 {

    private final Context context;
    private final String contentType;
    private final Uri shareFileUri;
    private final String title;

    private Share2(Builder builder) {
        this.context = builder.context;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
    }

    public void share() {
        // Without a URI nothing is sent and no chooser opens, so a caller that skipped
        // setShareFileUri gets a silent no-op.
        if (shareFileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A missing content type falls back to the wildcard type, so any receiver of ACTION_SEND
        // can be listed.
        intent.setType(contentType != null ? contentType : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // Lets the app the user picks read the shared content URI through this intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets share start the chooser from a context that is not an activity, such as an
        // application or service context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static class Builder {
        private final Context context;
        private String contentType;
        private Uri shareFileUri;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentType(@ShareContentType String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
