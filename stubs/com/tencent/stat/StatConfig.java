// Stand-in for Tencent MTA analytics' com.tencent.stat.StatConfig: nothing is collected.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean enable) {
    }
}
