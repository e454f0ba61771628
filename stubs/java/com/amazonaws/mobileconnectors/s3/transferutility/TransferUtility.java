package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (AWS SDK): uploads a file through the S3 replacement on a worker thread, copying it in
 * parts and reporting progress and state on the main thread. A paused transfer starts over from
 * the beginning when resumed.
 */
public class TransferUtility {
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, TransferObserver> transfers = new ConcurrentHashMap<>();

    private final AmazonS3Client s3Client;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TransferUtility(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AmazonS3Client s3Client;

        /**
         * The context is ignored here; the SDK's builder needs one.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder s3Client(AmazonS3Client s3Client) {
            this.s3Client = s3Client;
            return this;
        }

        /**
         * Unlike the SDK's build, which throws when the client or context is missing, this stub
         * checks nothing.
         */
        public TransferUtility build() {
            return new TransferUtility(s3Client);
        }
    }

    /**
     * The metadata and access list are ignored here; the SDK applies them to the stored object.
     */
    public TransferObserver upload(String bucketName, String key, File file, ObjectMetadata metadata,
                                   CannedAccessControlList acl, TransferListener listener) {
        TransferObserver observer = new TransferObserver(nextId.getAndIncrement(), bucketName, key, file, listener);
        transfers.put(observer.getId(), observer);
        start(observer);
        return observer;
    }

    /** The known transfer, started again; null for an unknown id. */
    public TransferObserver resume(int id) {
        TransferObserver observer = transfers.get(id);
        if (observer == null) {
            return null;
        }
        if (observer.state != TransferState.COMPLETED) {
            start(observer);
        }
        return observer;
    }

    public boolean pause(int id) {
        TransferObserver observer = transfers.get(id);
        if (observer == null || observer.state == TransferState.COMPLETED) {
            return false;
        }
        observer.state = TransferState.PAUSED;
        return true;
    }

    public boolean deleteTransferRecord(int id) {
        return transfers.remove(id) != null;
    }

    private void post(TransferObserver observer, Runnable event) {
        mainHandler.post(() -> {
            if (observer.listener != null) {
                event.run();
            }
        });
    }

    private void start(TransferObserver observer) {
        observer.state = TransferState.IN_PROGRESS;
        post(observer, () -> observer.listener.onStateChanged(observer.getId(), TransferState.IN_PROGRESS));
        executor.execute(() -> {
            File target = s3Client.objectFile(observer.getBucket(), observer.key);
            File partial = new File(target.getPath() + ".part");
            long total = observer.file.length();
            try {
                s3Client.checkCredentials();
                target.getParentFile().mkdirs();
                try (InputStream in = new FileInputStream(observer.file); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[64 * 1024];
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (observer.state == TransferState.PAUSED) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        long current = done;
                        observer.bytesTransferred = current;
                        post(observer, () -> observer.listener.onProgressChanged(observer.getId(), current, total));
                    }
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("object not stored: " + target);
                }
                observer.state = TransferState.COMPLETED;
                post(observer, () -> observer.listener.onStateChanged(observer.getId(), TransferState.COMPLETED));
            } catch (IOException | AmazonClientException e) {
                partial.delete();
                observer.state = TransferState.FAILED;
                post(observer, () -> {
                    observer.listener.onError(observer.getId(), e);
                    observer.listener.onStateChanged(observer.getId(), TransferState.FAILED);
                });
            }
        });
    }
}
