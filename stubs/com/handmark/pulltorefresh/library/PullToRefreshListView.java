// Stand-in for Android-PullToRefresh's PullToRefreshListView: pull-to-refresh around a ListView. The
// layout id stays on this view; the inner list gets the XML's other attributes but no id.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // The library gives it android.R.id.list instead.
        list.setId(View.NO_ID);
        return list;
    }
}
