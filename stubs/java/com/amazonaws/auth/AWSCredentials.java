package com.amazonaws.auth;

/** Stand-in for the AWS SDK (S3 replacement): the access key pair. */
public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
