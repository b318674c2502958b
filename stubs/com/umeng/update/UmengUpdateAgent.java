// Stand-in for the discontinued Umeng update SDK's com.umeng.update.UmengUpdateAgent: there is no
// update server, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void update(Context context) {
    }
}
