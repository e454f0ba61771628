/*
 * Stand-in for uCrop's crop screen (its library is not served on Maven Central). It shows no
 * crop frame: it takes the largest centred square of the input picture when the circle layer is
 * asked for (an avatar), else the whole picture, writes it as JPEG to the output Uri and returns
 * RESULT_OK with the output Uri and size, or UCrop.RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        boolean square = intent.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) {
                throw new IOException("cannot decode " + input);
            }
            Bitmap result = source;
            if (square) {
                int size = Math.min(source.getWidth(), source.getHeight());
                result = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                        (source.getHeight() - size) / 2, size, size);
            }
            // a file Uri is written as a file (the resolver's file descriptor stream is the same on a phone)
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new java.io.FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (out == null) {
                    throw new IOException("cannot write " + output);
                }
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, result.getWidth())
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, result.getHeight()));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
