package com.altavan.community;

public final class BuildConfig {
}
