/*
 * Collects share settings in a Builder and copies them into an immutable Share2 on build.
 * shareBySystem sends them as one ACTION_SEND intent carrying the file URI, either straight to the
 * named app or wrapped in the system chooser.
 */
package com.pelvovik.utils.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares one file: to a given app (component) when one is set, otherwise through the system
 * chooser.
 */
public class Share2 {
    private final Context context;
    private final String contentType;
    private final Uri shareFileUri;
    private final String componentPackageName;
    private final String componentClassName;
    private final String title;

    /**
     * Only Builder.build creates instances; the values are taken as they stand at that moment, so
     * later changes to the builder don't reach this object.
     */
    private Share2(Builder builder) {
        this.context = builder.context;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.componentPackageName = builder.componentPackageName;
        this.componentClassName = builder.componentClassName;
        this.title = builder.title;
    }

    /**
     * Starts the share; nothing happens without a file.
     */
    public void shareBySystem() {
        if (shareFileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(contentType) ? "*/*" : contentType);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent start;
        // A direct share needs both the package and the class name; with either one missing, the
        // chooser is used, titled with title.
        if (!TextUtils.isEmpty(componentPackageName) && !TextUtils.isEmpty(componentClassName)) {
            intent.setComponent(new ComponentName(componentPackageName, componentClassName));
            start = intent;
        } else {
            start = Intent.createChooser(intent, title);
        }
        // Set on whichever intent is started, since starting an activity from a context that is
        // not an activity requires a new task.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    public static class Builder {
        private final Context context;
        private String contentType;
        private Uri shareFileUri;
        private String componentPackageName;
        private String componentClassName;
        private String title;

        /**
         * The context is the only required value; every setter is optional and returns the builder
         * for chaining.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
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
