package com.xm.ddz.dangbeitv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
