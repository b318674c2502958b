/*
 * Routes clicks on the enable and close buttons of EnableAccessibilityTips to its navigate method,
 * which tells them apart by view id. No views are stored in the dialog's fields, so unbind only
 * drops the listeners and the target.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class EnableAccessibilityTips_ViewBinding implements Unbinder {
  private EnableAccessibilityTips target;

  private View enableAccessibilityView;

  private View enableAccessibilityCloseView;

  @UiThread
  public EnableAccessibilityTips_ViewBinding(EnableAccessibilityTips target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the inflated layout lacks this id.
    view = Utils.findRequiredView(source, R.id.enable_accessibility, "method 'navigate'");
    enableAccessibilityView = view;
    enableAccessibilityView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.enable_accessibility_close, "method 'navigate'");
    enableAccessibilityCloseView = view;
    enableAccessibilityCloseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    enableAccessibilityView.setOnClickListener(null);
    enableAccessibilityView = null;
    enableAccessibilityCloseView.setOnClickListener(null);
    enableAccessibilityCloseView = null;
  }
}
