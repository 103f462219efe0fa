package com.misatia.zhicheng;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
