package com.amazonaws.services.s3.model;

/** Stand-in (AWS SDK): canned access rights of an object. */
public enum CannedAccessControlList {
    Private, PublicRead, PublicReadWrite
}
