package gpuimagestub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host stand-in for GPUImageView's OpenGL ES rendering (the served jp.co.cyberagent.android:gpuimage
 * draws through a GL surface, which the desktop JVM does not have). A Robolectric shadow: a picture
 * file is loaded at once, capturing
 * gives the loaded picture as it is (the GL filter chain is not run), and saving to Pictures writes
 * that picture as JPEG to Pictures/folder/file and hands its file URI to the listener on the main
 * thread, as the library's save task does. Registered in robolectric.properties (instrumentedPackages
 * jp.co.cyberagent.android.gpuimage) for the tests and the start command.
 */
@Implements(value = GPUImageView.class, isInAndroidSdk = false)
public class ShadowGPUImageView extends ShadowViewGroup {

    @RealObject
    private GPUImageView realView;

    /** Loads the picture file at once (the library's loader scales it to the GL surface's size first). */
    @Implementation
    protected void setImage(File file) {
        realView.getGPUImage().setImage(BitmapFactory.decodeFile(file.getPath()));
    }

    @Implementation
    protected Bitmap capture() {
        GPUImage gpuImage = realView.getGPUImage();
        Bitmap current = ReflectionHelpers.getField(gpuImage, "currentBitmap");
        return current == null ? null : current.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Implementation
    protected void saveToPictures(String folderName, String fileName, GPUImageView.OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        File file = new File(folder, fileName);
        new Thread(() -> {
            try {
                Bitmap picture = capture();
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onPictureSaved(Uri.fromFile(file)));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
