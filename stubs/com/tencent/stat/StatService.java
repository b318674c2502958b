// Stand-in for Tencent MTA analytics' com.tencent.stat.StatService: nothing is collected.
package com.tencent.stat;

import android.app.Application;

public class StatService {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
