/*
 * A base activity that implements IServerConfig; its onConfigUpdate only writes a log line, and
 * subclasses can override it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;

import com.evralix.qianghongbao.interf.IServerConfig;
import com.evralix.qianghongbao.util.L;

public class LMBaseActivity extends Activity implements IServerConfig{


    private static final String TAG = "[LM-BaseActivity]";

    public void onConfigUpdate() {
        L.i(TAG, "onConfigUpdate...");
    }

}
