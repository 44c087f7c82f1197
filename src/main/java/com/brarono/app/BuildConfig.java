package com.brarono.app;

/** Build constants; agree with the manifest's versionName. */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.3.3";

    private BuildConfig() {}
}
