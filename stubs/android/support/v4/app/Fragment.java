// Stand-in for support-v4's android.support.v4.app.Fragment: the platform android.app.Fragment does
// the work (getContext, onAttach(Context), arguments, lifecycle).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
