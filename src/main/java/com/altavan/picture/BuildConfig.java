package com.altavan.picture;

public final class BuildConfig {
}
