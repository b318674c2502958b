/*
 * Connects GroupLMActivity's title, list and back button to views in its layout, and undoes this
 * on unbind. The constructor fills the activity's fields and hooks the back view to pageBack.
 * unbind clears both and may run only once.
 */
package com.evralix.lmsq.lmportal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class GroupLMActivity_ViewBinding implements Unbinder {
  private GroupLMActivity target;

  private View pageBackView;

  @UiThread
  public GroupLMActivity_ViewBinding(GroupLMActivity target) {
    // With no source view given, the activity's whole decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupLMActivity_ViewBinding(final GroupLMActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view has another type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mTitle'", TextView.class);
    target.rvGroupLm = Utils.findRequiredViewAsType(source, R.id.rv_group_lm, "field 'rvGroupLm'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.page_back, "method 'pageBack'");
    pageBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pageBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupLMActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.rvGroupLm = null;

    pageBackView.setOnClickListener(null);
    pageBackView = null;
  }
}
