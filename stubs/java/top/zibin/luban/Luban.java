/*
 * Stand-in for Luban (top.zibin.luban), which Maven Central does not serve: compresses photos to JPEG
 * by sampling them down, with the members the app calls, written from its callers.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * launch runs one thread per path and posts onStart, then onSuccess or onError, to the main
 * looper; get works on the calling thread and stops at the first failure. A file over ignoreBy KB
 * (100 by default) becomes a quality-60 JPEG, saved in targetDir or in luban_disk_cache under the
 * cache dir.
 */
public class Luban {
    private final Builder builder;

    private Luban(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Compresses every path now, on this thread. */
    private List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (String path : builder.paths) {
            results.add(compress(path));
        }
        return results;
    }

    private void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : builder.paths) {
            if (builder.listener != null) main.post(builder.listener::onStart);
            new Thread(() -> {
                try {
                    File file = compress(path);
                    if (builder.listener != null) main.post(() -> builder.listener.onSuccess(file));
                } catch (Exception e) {
                    if (builder.listener != null) main.post(() -> builder.listener.onError(e));
                }
            }, "luban").start();
        }
    }

    /** A file no bigger than ignoreBy KB stays as it is; a bigger one is sampled down to JPEG. */
    private File compress(String path) throws IOException {
        File source = new File(path);
        if (!source.exists()) throw new IOException("no such file: " + path);
        if (source.length() <= builder.ignoreBy * 1024L) return source;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("not an image: " + path);
        File dir = new File(builder.targetDir != null ? builder.targetDir
                : builder.context.getCacheDir().getAbsolutePath() + "/luban_disk_cache");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    /** Halves the longer side while it stays above 1280 pixels. */
    private static int sampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int sample = 1;
        // For a 5000-pixel long side, 5000/2 = 2500 passes and 5000/4 = 1250 ends the loop, so the
        // sample is 2.
        while (longSide / (sample * 2) >= 1280) {
            sample *= 2;
        }
        return sample;
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private String targetDir;
        private int ignoreBy = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(File file) {
            paths.add(file.getAbsolutePath());
            return this;
        }

        public Builder ignoreBy(int size) {
            this.ignoreBy = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public List<File> get() throws IOException {
            return new Luban(this).get();
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
