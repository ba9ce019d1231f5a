package com.fendevik.pokerthis;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
