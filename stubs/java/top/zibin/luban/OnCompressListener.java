/*
 * Stand-in for Luban (top.zibin.luban), which Maven Central does not serve: compresses photos to JPEG
 * by sampling them down, with the members the app calls, written from its callers.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
