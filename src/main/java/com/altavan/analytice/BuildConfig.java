package com.altavan.analytice;

public final class BuildConfig {
}
