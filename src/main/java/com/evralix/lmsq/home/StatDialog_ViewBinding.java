/*
 * Wires StatDialog's views. It looks up the title and count TextViews by id and attaches click
 * listeners to the close and continue buttons, both of which call navigate. Each required lookup
 * throws if its id is absent, so the inflated layout must contain all four ids. unbind clears the
 * fields and listeners once; a second call throws IllegalStateException.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class StatDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes it the guard against unbinding twice.
   */
  private StatDialog target;

  private View continueView;
  private View closeView;

  @UiThread
  public StatDialog_ViewBinding(final StatDialog target, View source) {
    this.target = target;

    target.mStatTitle = Utils.findRequiredViewAsType(source, R.id.stat_dlg_title, "field 'mStatTitle'", TextView.class);
    target.mStatOpen = Utils.findRequiredViewAsType(source, R.id.stat_dlg_open, "field 'mStatOpen'", TextView.class);
    closeView = Utils.findRequiredView(source, R.id.stat_dlg_close, "method 'navigate'");
    // Debounced, so rapid repeated taps reach navigate once rather than several times.
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    continueView = Utils.findRequiredView(source, R.id.stat_dlg_continue, "method 'navigate'");
    continueView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the dialog's view fields and both listeners drops references to the old view tree.
    target.mStatTitle = null;
    target.mStatOpen = null;

    closeView.setOnClickListener(null);
    closeView = null;
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
