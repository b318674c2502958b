// Stand-in for support-v4's android.support.v4.app.FragmentActivity: a plain Activity whose support
// fragment manager hands on to the platform fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper per call; support-v4 returns the same manager each time.
        return new FragmentManager(getFragmentManager());
    }
}
