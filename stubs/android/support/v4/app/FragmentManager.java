// Stand-in for support-v4's android.support.v4.app.FragmentManager: wraps the platform
// android.app.FragmentManager of a FragmentActivity for FragmentPagerAdapter.
package android.support.v4.app;

/**
 * Offers no public methods, unlike support-v4's FragmentManager.
 */
public class FragmentManager {
    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
