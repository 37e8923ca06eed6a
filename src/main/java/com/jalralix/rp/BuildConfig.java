package com.jalralix.rp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
