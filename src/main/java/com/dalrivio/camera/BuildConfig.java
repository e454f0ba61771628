package com.dalrivio.camera;

public final class BuildConfig {
}
