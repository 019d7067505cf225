package com.pelrevex.fuzzlefree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
