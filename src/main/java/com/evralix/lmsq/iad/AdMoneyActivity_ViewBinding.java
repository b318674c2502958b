/*
 * Binds AdMoneyActivity's title, poster and progress views and routes clicks from the poster, the
 * progress label and the back button into onAdmoneyAction. The single-argument constructor binds
 * against the activity's decor view, so lookups cover the whole window. Each required lookup
 * throws if its id is missing. unbind nulls the fields and listeners and throws
 * IllegalStateException if it is called again.
 */
package com.evralix.lmsq.iad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class AdMoneyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, marking the bindings as cleared.
   */
  private AdMoneyActivity target;

  /**
   * The click sources are kept so that unbind can remove their listeners.
   */
  private View posterView;
  private View progressView;
  private View backView;

  @UiThread
  public AdMoneyActivity_ViewBinding(AdMoneyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdMoneyActivity_ViewBinding(final AdMoneyActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mTitle'", TextView.class);
    View view;
    // The poster is both a field and a click source, so it is found once, cast to ImageView for
    // the field and given a listener.
    view = Utils.findRequiredView(source, R.id.admoney_poster, "field 'adPoster' and method 'onAdmoneyAction'");
    target.adPoster = Utils.castView(view, R.id.admoney_poster, "field 'adPoster'", ImageView.class);
    posterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAdmoneyAction(p0);
      }
    });
    // Same pattern for the progress label, cast to TextView.
    view = Utils.findRequiredView(source, R.id.admoney_progress, "field 'adProgress' and method 'onAdmoneyAction'");
    target.adProgress = Utils.castView(view, R.id.admoney_progress, "field 'adProgress'", TextView.class);
    progressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAdmoneyAction(p0);
      }
    });
    // The back button is only a click source and has no field in the activity.
    backView = Utils.findRequiredView(source, R.id.page_back, "method 'onAdmoneyAction'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAdmoneyAction(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdMoneyActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.adPoster = null;
    target.adProgress = null;

    posterView.setOnClickListener(null);
    posterView = null;
    progressView.setOnClickListener(null);
    progressView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
