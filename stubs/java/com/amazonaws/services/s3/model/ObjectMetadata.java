package com.amazonaws.services.s3.model;

/** Stand-in (AWS SDK): object metadata; the S3 replacement keeps none. */
public class ObjectMetadata {
}
