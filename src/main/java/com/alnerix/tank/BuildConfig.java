package com.alnerix.tank;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
