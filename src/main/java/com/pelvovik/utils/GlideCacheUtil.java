/*
 * Clears Glide's disk and memory caches on the threads Glide requires: disk clearing off the main
 * thread, memory clearing on it. From the main thread, clearCache starts a new thread for the disk
 * clear and clears memory at once. From any other thread, it clears only the disk cache.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheUtil {
    
    public static GlideCacheUtil instance;

    public static GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /***
     * 清除缓存
     */
    public void clearCache(Context context){
        clearDiskCache(context);
        clearMemoryCache(context);
    }

    /**
     * 清除Glide硬盘缓存
     */
    public void clearDiskCache(Context context) {

            try {
                //清理磁盘缓存需要在子线程中执行
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(() -> {
                        Glide.get(context).clearDiskCache();
                    }).start();
                }else {
                    Glide.get(context).clearDiskCache();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void clearMemoryCache(Context context ){
        try {
            //清理内存缓存必须在UI主线程中执行
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Off the main thread this check fails, so the memory cache is left as it is.
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
