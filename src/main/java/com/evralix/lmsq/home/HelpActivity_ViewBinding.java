/*
 * Wires HelpActivity's title view, web view and back button to its fields and its back handler,
 * and undoes this on unbind. The one-argument constructor looks the views up in the activity
 * window's decor view. Taps on the back button go through a debouncing listener to onPageBack.
 * unbind may run only once: it clears the fields and the listener, and a second call throws.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class HelpActivity_ViewBinding implements Unbinder {
    private HelpActivity target;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View pageBackView;

    @UiThread
    public HelpActivity_ViewBinding(HelpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        this.target = target;

        View view;
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mTitle'", TextView.class);
        target.mWebContent = Utils.findRequiredViewAsType(source, R.id.help_webview, "field 'mWebContent'", WebView.class);
        view = Utils.findRequiredView(source, R.id.page_back, "method 'onPageBack'");
        pageBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPageBack();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        HelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mWebContent = null;

        // Removing the listener stops a later tap from calling back into an activity whose
        // bindings are cleared.
        pageBackView.setOnClickListener(null);
        pageBackView = null;
    }
}
