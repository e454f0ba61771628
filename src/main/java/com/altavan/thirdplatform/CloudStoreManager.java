/*
 * Manages media objects in S3. The constructor starts TransferService, builds a us-east-1 client
 * whose credentials are looked up in AppConfigKeeper whenever they are requested, and a
 * TransferUtility bound to that client. upload returns a cold Observable of progress fractions
 * that either resumes a stored transfer or starts a new public-read upload, then hands the
 * transfer id to the caller. deleteFile removes the local transfer record and deletes the object
 * in the background. Objects are addressed with bucketName + "/" + folder as the bucket and
 * objectKey as the key, matching the URL that buildObjectUrl builds.
 */
package com.altavan.thirdplatform;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.altavan.commlib.LogUtil;
import com.altavan.commlib.keeper.AppConfigKeeper;
import com.altavan.thirdplatform.listener.UploadTaskListener;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

public class CloudStoreManager {

    static {
        // Loaded once when the class is initialised; if the library is absent, initialisation
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("third-platform");
    }

    /**
     * The application context is kept so the manager never holds an Activity.
     */
    public final Context context;
    public final TransferUtility transferUtility;
    public AmazonS3Client s3Client = null;

    public static String bucketName = "media-bucket";
    public static String pictureFolder = "wonderfulPicture";
    public static String videoFolder = "wonderfulVideo";

    public static String smallPictureFolder = "wonderfulSmallPicture";

    public static String accessKeyId = "";
    public static String secretKey = "";
    /**
     * Computed once at class initialisation, so reassigning bucketName later does not change
     * baseUrl.
     */
    public static String baseUrl = "https://" + bucketName + ".s3.example";


    public CloudStoreManager(Context context) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, TransferService.class));
        // The anonymous credentials read the config on each call, so updated keys in
        // AppConfigKeeper are picked up without rebuilding the client.
        s3Client = new AmazonS3Client(new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return AppConfigKeeper.instance.getString("AWS_KEY");
            }

            @Override
            public String getAWSSecretKey() {
                return AppConfigKeeper.instance.getString("AWS_SECRET_KEY");
            }
        }, Region.getRegion("us-east-1"));
        transferUtility = TransferUtility.builder()
                .context(this.context)
                .s3Client(s3Client)
                .build();
    }

    private native String getKey();

    private native String getSecretKey();

    /**
     * Gives 32 hex characters from a random UUID plus the suffix, for example a 32-character name
     * followed by ".jpg" for "jpg"; a null suffix yields ".null".
     */
    public static String generateObjectKey(String imgSuffix) {
        return UUID.randomUUID().toString().replaceAll("-", "") + "." + imgSuffix;
    }

    /**
     * With fileName "a.jpg" and folder videoFolder, the result is baseUrl +
     * "/wonderfulVideo/a.jpg".
     */
    public static String buildObjectUrl(String fileName , String folder) {
        return baseUrl + "/" + folder + "/" + fileName;
    }

    public void deleteFile(int uploadTaskId, String folder, String objectKey) {
        if (uploadTaskId == -1) {
            //丢失上传id，无法删除
            return;
        }
        // The local record is dropped synchronously, before the remote delete even starts.
        transferUtility.deleteTransferRecord(uploadTaskId);
        // Fire-and-forget: the subscription is not kept, so the delete cannot be cancelled once
        // issued.
        Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(CompletableEmitter emitter) {
                        // The folder travels in the bucket argument, matching how upload
                        // addresses objects. This runs on the io scheduler, and the outcome is
                        // only logged.
                        s3Client.deleteObject(bucketName + "/" + folder, objectKey);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        LogUtil.logDebugWithTag("CloudStoreManager", "云文件删除完成 " + folder + "/" + objectKey);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logDebugWithTagAndException("CloudStoreManager", "云存储文件删除失败 " + folder + "/" + objectKey, e);
                    }
                });
    }

    /**
     * Nothing runs until subscription, and each subscription starts or resumes a transfer. It
     * emits bytesCurrent / bytesTotal (512 of 2048 gives 0.25) and completes on COMPLETED.
     * Disposing pauses the transfer instead of cancelling it, so the same id can be passed back
     * later to resume.
     */
    public Observable<Float> upload(final int uploadTaskId, final String objectKey, final String folder, final File file, final UploadTaskListener listener) {
        return Observable.create(new ObservableOnSubscribe<Float>() {
            @Override
            public void subscribe(final ObservableEmitter<Float> emitter) {
                final TransferListener transferListener = new TransferListener() {
                    @Override
                    public void onError(int i, Exception e) {
                        // After disposal an error can no longer be delivered, so it is only
                        // logged.
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        } else {
                            LogUtil.logDebugWithTagAndException("CloudStoreManager", " s3 上传错误, 且任务已停止", e);
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // A bytesTotal of 0 gives NaN or Infinity rather than throwing.
                        emitter.onNext((float) bytesCurrent / bytesTotal);
                    }

                    @Override
                    public void onStateChanged(int i, TransferState transferState) {
                        LogUtil.logDebugWithTag("CloudStoreManager", "onStateChanged " + transferState);
                        // Only COMPLETED ends the stream; other states, such as PAUSED, are only
                        // logged.
                        switch (transferState) {
                            case COMPLETED:
                                emitter.onComplete();
                                break;
                        }
                    }
                };

                TransferObserver transferObserver = null;
                // -1 means no earlier transfer; a null from resume also falls through to a fresh
                // upload.
                if (uploadTaskId != -1) {
                    transferObserver = transferUtility.resume(uploadTaskId);
                    if (transferObserver != null) {
                        transferObserver.setTransferListener(transferListener);
                    }
                }
                if (transferObserver == null) {
                    String bucketPath = bucketName + "/" + folder;
                    LogUtil.logDebugWithTag("CloudStoreManager", "新任务  " + bucketPath + " key" + objectKey);
                    // The new object is public-read, and the listener is attached at creation.
                    transferObserver = transferUtility.upload(bucketPath, objectKey, file, new ObjectMetadata(), CannedAccessControlList.PublicRead , transferListener);
                } else {
                    LogUtil.logDebugWithTag("CloudStoreManager", "继续上传 " + transferObserver.getBucket());
                }

                // The id reaches the caller synchronously, before any progress, so it can be
                // stored for a later resume or deleteFile; listener must be non-null.
                listener.onProgress(transferObserver.getId());
                final TransferObserver fTransferObserver = transferObserver;
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        LogUtil.logDebugWithTag("CloudStoreManager", "暂停任务");
                        transferUtility.pause(fTransferObserver.getId());
                    }
                });
            }
        });
    }

    public static TransferUtility getTransferUtility(CloudStoreManager cloudStoreManager) {
        return cloudStoreManager.transferUtility;
    }

    public static AmazonS3Client getS3Client(CloudStoreManager cloudStoreManager) {
        return cloudStoreManager.s3Client;
    }

    public static String getBucketName() {
        return bucketName;
    }
}
