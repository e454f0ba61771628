package com.altavan.thirdplatform;

public final class BuildConfig {
}
