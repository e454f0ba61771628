/*
 * Keeps short-lived string entries in a DiskLruCache stored in an okhttp3 folder under the app's
 * external cache directory. putCache wraps content in a CacheInfo stamped with an expiry one
 * minute ahead, marshals it and writes it as the entry's single value; getCache reads the raw
 * string back, unmarshals it and returns the content only while unexpired, removing stale entries.
 * The shared instance is built lazily from the static context, so setContext must run before
 * either getter. When the directory is unavailable or the cache cannot be opened, diskCache stays
 * null, reads return null and writes and removals do nothing.
 */
package com.pelvovik.utils.cache;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.ParcelableUtils;
import com.alvaza.base.http.MD5;
import com.dalrivio.helper.AlvaZaHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CacheManager {

    public DiskLruCache diskCache;// 文件缓存

    public static volatile CacheManager instance;
    public static Context context;

    public static void setContext(Context context) {
        CacheManager.context = context.getApplicationContext();
    }

    /**
     * Builds the instance without locking; getInstanceSynchronized does the same with
     * double-checked locking on the volatile field.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public static CacheManager getInstanceSynchronized() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * diskCache is opened only when the folder has more than CACHE_SIZE (10485760 bytes) of usable
     * space; otherwise, or if open throws, it stays null. The capped version code is passed as the
     * cache version and 1 as the value count, matching index 0 in reads and writes.
     */
    public CacheManager(Context context) {
        File diskCacheDir = getDiskCacheDir(context, "okhttp3");
        if (diskCacheDir != null) {
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            if (diskCacheDir.getUsableSpace() > CACHE_SIZE) {
                try {
                    int version = AlvaZaHelper.getCappedVersionCode();
                    diskCache = DiskLruCache.open(
                            diskCacheDir,
                            version,
                            1,
                            CACHE_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empties the folder while diskCache is still set, then closes it and clears instance, so the
     * next getter call opens a fresh cache.
     */
    public void release() {
        deleteCacheFiles(context);
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        instance = null;
    }

    /**
     * 删除磁盘缓存
     */
    public final void deleteCacheFiles(Context context) {
        File diskCacheDir = getDiskCacheDir(context, "okhttp3");
        // Deletes only when a cache was opened; with diskCache null nothing is removed.
        if (diskCache != null && diskCacheDir != null && diskCacheDir.exists()) {
            try {
                DiskLruCache.deleteContents(diskCacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 根据key读取缓存内容
    public String getCache(String key) {
        // 键值对读取缓存
        String value = readSnapshot(key);
        return getValidCache(key, value);
    }

    /**
     * Example: an entry written at time t carries expireTime t+60000; read at t+30000 it returns
     * the content, while at t+60000 the strict comparison fails, the entry is removed and null is
     * returned. A null unmarshal result also yields null.
     */
    public final String getValidCache(String key, String value) {
        CacheInfo cacheInfo = ParcelableUtils.unmarshall(value, CacheInfo.CREATOR);
        if (cacheInfo != null) {
            if (cacheInfo.expireTime > System.currentTimeMillis()) {
                return cacheInfo.content;
            } else {
                removeCache(key);
            }
        }
        return null;
    }

    // 通过缓存文件目录和唯一标识符产生缓存文件
    public final File getDiskCacheDir(Context context, String uniqueName) {
        // Returns null when no external cache directory is available, which leaves the cache
        // unopened.
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        String cachePath = externalCacheDir.getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    // 对url计算MD5
    public String hashKey(String url) {
        return MD5.getMD5(url);
    }

    /**
     * 从DiskLruCache中通过key读取缓存快照
     * 返回对应的string数据
     */
    public final String readSnapshot(String key) {
        if (diskCache == null) {
            return null;
        }
        DiskLruCache.Snapshot snapShot = null;
        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            snapShot = diskCache.get(key);
            if (snapShot != null) {
                inputStream = (FileInputStream) snapShot.getInputStream(0);
                bos = new ByteArrayOutputStream();
                // Copies value 0 in 1024-byte chunks until end of stream, then decodes with the
                // platform default charset, the same one putCache encodes with.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                byte[] data = bos.toByteArray();
                return new String(data);
            }
        } catch (IOException e) {
            // Read failures are printed and end in null, the same result as a missing key.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public synchronized void putCache(String key, String content) {
        if (diskCache == null) {
            return;
        }
        OutputStream os = null;
        try {
            // When edit returns null no bytes are written, but the cache is still flushed.
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor != null) {
                os = editor.newOutputStream(0);
                if (os != null) {
                    os.write(ParcelableUtils.marshall(new CacheInfo(content)).getBytes());
                    os.flush();
                }
                editor.commit();
            }
            diskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void removeCache(String key) {
        if (diskCache != null) {
            try {
                diskCache.remove(key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class CacheInfo implements Parcelable {

        public final long expireTime;

        public final String content;

        /**
         * The expiry is fixed here at write time; reads never extend it.
         */
        public CacheInfo(String content) {
            this.content = content;
            // 缓存有效期1分钟
            this.expireTime = System.currentTimeMillis() + 60000L;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(expireTime);
            dest.writeString(content);
        }

        public static final Creator<CacheInfo> CREATOR = new Creator<CacheInfo>() {
            @Override
            public CacheInfo createFromParcel(Parcel source) {
                return new CacheInfo(source);
            }

            @Override
            public CacheInfo[] newArray(int size) {
                return new CacheInfo[size];
            }
        };

        /**
         * Reads expireTime before content, the order writeToParcel writes them.
         */
        public CacheInfo(Parcel source) {
            expireTime = source.readLong();
            content = source.readString();
        }
    }

    /** 缓存大小10M */
    private static final int CACHE_SIZE = 10 * 1024 * 1024; // 10MiB
}
