package com.altavan.sportdv;

public final class BuildConfig {
}
