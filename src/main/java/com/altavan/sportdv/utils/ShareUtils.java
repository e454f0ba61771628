/*
 * Opens the system share chooser for a local file. shareMedia picks a MIME type from the media
 * item's suffix and passes the file at its source url to shareFile. shareFile turns the file into
 * a uri and sends it with ACTION_SEND.
 */
package com.altavan.sportdv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.altavan.sportdv.db.entity.MediaBean;

import java.io.File;

public class ShareUtils {
    public static void shareFile(Context context, File file, final String mimeType) {
        Intent intent = new Intent();
        Uri uri;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // The receiving app is granted read access to the uri only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void shareMedia(Context context, MediaBean mediaBean) {
        switch (mediaBean.getSuffix().toLowerCase()) {
            case "mp4":
            case "3gp":
            case "mov":
                shareFile(context, new File(mediaBean.getSourceUrl()), "video/*");
                break;
            case "jpg":
            case "png":
            case "gif":
                shareFile(context, new File(mediaBean.getSourceUrl()), "image/*");
                break;
            default:
                shareFile(context, new File(mediaBean.getSourceUrl()), "*/*");

        }

    }
}
