package com.dorvinor.fakecallprank;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
