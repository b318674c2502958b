// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout: the texts
// of the pull labels.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** The text shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** A second line under the label, e.g. the time of the last update. */
    void setLastUpdatedLabel(CharSequence label);
}
