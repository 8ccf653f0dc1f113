package com.jallero.drameren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
