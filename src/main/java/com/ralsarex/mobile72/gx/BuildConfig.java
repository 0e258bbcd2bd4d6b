package com.ralsarex.mobile72.gx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
