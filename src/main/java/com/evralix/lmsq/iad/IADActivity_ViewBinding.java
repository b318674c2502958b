/*
 * Binds IADActivity's WebView and title TextView and sends clicks on the iad_back view to
 * onBackClick, which takes no view argument. The one-argument constructor uses the window's decor
 * view as the lookup root. unbind clears the fields and the listener, and throws
 * IllegalStateException if it is called a second time.
 */
package com.evralix.lmsq.iad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class IADActivity_ViewBinding implements Unbinder {
  private IADActivity target;

  /**
   * Only the back view carries a listener, so it is the only view kept for unbind.
   */
  private View backView;

  @UiThread
  public IADActivity_ViewBinding(IADActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IADActivity_ViewBinding(final IADActivity target, View source) {
    this.target = target;

    target.webContent = Utils.findRequiredViewAsType(source, R.id.iad_webview, "field 'webContent'", WebView.class);
    target.webTitle = Utils.findRequiredViewAsType(source, R.id.iad_title, "field 'webTitle'", TextView.class);
    backView = Utils.findRequiredView(source, R.id.iad_back, "method 'onBackClick'");
    // Debounced, so quick repeated taps call onBackClick once.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IADActivity target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webContent = null;
    target.webTitle = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
