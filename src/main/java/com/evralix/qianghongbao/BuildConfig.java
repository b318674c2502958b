package com.evralix.qianghongbao;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evralix.lmsq";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lmsq_yingyongbao";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "2.1.303";
}
