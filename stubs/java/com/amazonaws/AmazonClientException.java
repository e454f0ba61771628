package com.amazonaws;

/** Stand-in (AWS SDK): a request the S3 replacement could not carry out. */
public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }
}
