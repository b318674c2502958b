// Stand-in for Android-PullToRefresh's PullToRefreshGridView: pull-to-refresh around a GridView. The
// layout id stays on this view; the inner grid gets the XML's other attributes but no id.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context, attrs);
        // The library gives the grid an id.
        grid.setId(View.NO_ID);
        return grid;
    }
}
