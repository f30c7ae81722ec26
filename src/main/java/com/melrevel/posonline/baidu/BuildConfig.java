package com.melrevel.posonline.baidu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
