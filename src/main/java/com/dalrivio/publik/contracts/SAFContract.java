/*
 * Activity result contract for the Storage Access Framework. It builds an ACTION_OPEN_DOCUMENT
 * intent from a SAFRequst and turns the picker's reply into a SAFResult that holds the reply's
 * flags and the picked URIs.
 */
package com.dalrivio.publik.contracts;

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

public class SAFContract extends ActivityResultContract<SAFRequst, SAFResult> {
    @Override
    public Intent createIntent(@NonNull Context context, SAFRequst input) {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Limits the picker to documents that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (input != null) {
            intent.setType("*/*");
            if (input.mimeTypes != null && input.mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, input.mimeTypes);
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.allowMultiple);
        } else {
            // Without a request the picker falls back to a single JPEG image.
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        return intent;
    }

    @Override
    public SAFResult parseResult(int resultCode, @Nullable Intent intent) {
        // A cancel returns null rather than an empty result.
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> filePathColumn = new ArrayList<>();
            Uri uri = intent.getData();
            // A single pick arrives in getData and returns at once. Multiple picks arrive in
            // ClipData, which takes precedence over getData when it holds items.
            ClipData clipData = intent.getClipData();
            if (uri != null && (clipData == null || clipData.getItemCount() == 0)) {
                filePathColumn.add(uri);
                return new SAFResult(intent.getFlags(), filePathColumn);
            }
            if (clipData != null) {
                int count = clipData.getItemCount();
                ClipData.Item item;
                for (int i = 0; i < count; i++) {
                    item = clipData.getItemAt(i);
                    filePathColumn.add(item.getUri());
                }
            }
            // When the reply holds neither getData nor ClipData items, the result carries an empty
            // list. The reply intent's flags are passed to the caller unchanged.
            return new SAFResult(intent.getFlags(), filePathColumn);
        }
        return null;
    }
}
