package com.dalrolor.android.callreminder;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
