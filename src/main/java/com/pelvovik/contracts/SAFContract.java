package com.pelvovik.contracts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ACTION_OPEN_DOCUMENT request for openable documents and collects the chosen URIs into
 * a SAFResult. The request comes from SAFRequst, or from defaults when the request is null. The
 * result intent's flags are copied into the SAFResult unchanged.
 */
public class SAFContract extends ActivityResultContract<SAFRequst, SAFResult> {
    @Override
    public Intent createIntent(@NonNull Context context, SAFRequst safRequst) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (safRequst != null) {
            intent.setType("*/*");
            if (safRequst.mimeTypes != null && safRequst.mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, safRequst.mimeTypes);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, safRequst.allowMultiple);
        } else {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }
        return intent;
    }

    @Override
    public SAFResult parseResult(int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            // A single URI in getData wins and is returned alone, without looking at the clip
            // data.
            Uri uri = data.getData();
            if (uri != null) {
                uris.add(uri);

                return new SAFResult(data.getFlags(), uris);
            }

            // Multiple picks come back as clip data items, added in order. When neither getData
            // nor clip data is present, the SAFResult has an empty list.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                int pathCount = clipData.getItemCount();

                for (int i = 0; i < pathCount; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uris.add(item.getUri());

                }
            }
            return new SAFResult(data.getFlags(), uris);
        }
        return null;
    }
}
