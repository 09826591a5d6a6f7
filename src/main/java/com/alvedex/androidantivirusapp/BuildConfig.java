package com.alvedex.androidantivirusapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
