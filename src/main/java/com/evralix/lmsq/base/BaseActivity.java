/*
 * Splits activity creation around the layout: initBeforeLayout runs before the content view is
 * set. The layout from getContentView is then set, ButterKnife binds the views, and
 * initAfterLayout runs with the views ready.
 */
package com.evralix.lmsq.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivity extends Activity {

    private Unbinder unbinder;

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout(savedInstanceState);
        // A subclass may finish() in initBeforeLayout (AdMoneyActivity without a config): no layout then.
        if (isFinishing()) {
            return;
        }
        setContentView(getContentView());
        unbinder = ButterKnife.bind(this);
        initAfterLayout();
    }

    @Override
    protected void onDestroy() {
        // unbinder stays null when onCreate returned early, so it is unbound only if binding
        // happened.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    protected void initBeforeLayout(Bundle savedInstanceState) {

    }

    protected void initAfterLayout() {

    }
}
