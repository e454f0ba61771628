package com.dalrivio.music;

public final class BuildConfig {
}
