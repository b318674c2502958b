// Stand-in for support-v4's android.support.v4.app.DialogFragment: the platform
// android.app.DialogFragment does the work.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
