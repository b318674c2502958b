/*
 * Exposes the JPush message permission name as a string constant.
 */
package com.evralix.qianghongbao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evralix.qianghongbao.permission.JPUSH_MESSAGE";
    }
}
