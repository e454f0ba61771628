package com.dalrivio.publik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.models.MediaObject;

import java.io.File;
import java.util.List;

/**
 * Takes picked media into the editor: each one must be a readable file. The answer comes on the
 * main thread, the media list on success.
 */
public class ImportModel {
    public interface CallBack {
        void onSuccess(List list);

        void onFailed();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImportModel(Context context) {
    }

    public void importMedia(List list, CallBack callBack) {
        new Thread(() -> {
            boolean ok = list != null && !list.isEmpty();
            if (ok) {
                for (Object media : list) {
                    File file = new File(((MediaObject) media).getMediaPath());
                    if (!file.canRead() || file.length() == 0) {
                        ok = false;
                        break;
                    }
                }
            }
            boolean imported = ok;
            mainHandler.post(() -> {
                if (imported) {
                    callBack.onSuccess(list);
                } else {
                    callBack.onFailed();
                }
            });
        }, "import").start();
    }
}
