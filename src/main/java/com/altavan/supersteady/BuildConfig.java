package com.altavan.supersteady;

public final class BuildConfig {
}
