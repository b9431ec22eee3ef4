package com.garralia.cooplist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
