package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;

import com.amazonaws.AmazonClientException;

import java.io.File;

/**
 * Stand-in for the S3 client (the AWS SDK for Android is not served): a replacement that keeps
 * the bucket on this machine, in the folder named by the system property "s3.local.dir" (default:
 * s3-local under java.io.tmpdir). An object "bucket/folder" + key is the file
 * dir/bucket/folder/key. Requests without an access key are refused, as S3 refuses them.
 */
public class AmazonS3Client {
    private final AWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(AWSCredentials credentials, Region region) {
        this.credentials = credentials;
        this.region = region;
    }

    public static File localRoot() {
        return new File(System.getProperty("s3.local.dir", new File(System.getProperty("java.io.tmpdir"), "s3-local").getPath()));
    }

    /** The file that holds the object. */
    public File objectFile(String bucketName, String key) {
        return new File(new File(localRoot(), bucketName), key);
    }

    public void checkCredentials() {
        String keyId = credentials.getAWSAccessKeyId();
        if (keyId == null || keyId.isEmpty()) {
            throw new AmazonClientException("S3 request refused: no AWS access key");
        }
    }

    public void deleteObject(String bucketName, String key) {
        checkCredentials();
        File file = objectFile(bucketName, key);
        if (file.exists() && !file.delete()) {
            throw new AmazonClientException("object not deleted: " + bucketName + "/" + key);
        }
    }
}
