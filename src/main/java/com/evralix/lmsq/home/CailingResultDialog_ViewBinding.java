/*
 * Connects CailingResultDialog to its inflated view. The result label and the ok and nok buttons
 * go into the dialog's fields. Clicks on ok, nok and close all go to navigate with the clicked
 * view, which tells them apart by id. unbind clears the fields and listeners and throws if called
 * twice.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class CailingResultDialog_ViewBinding implements Unbinder {
  private CailingResultDialog target;

  private View okClickView;

  private View nokClickView;

  private View closeClickView;

  /**
   * There is only this constructor, since the dialog binds against the view it inflated itself.
   */
  @UiThread
  public CailingResultDialog_ViewBinding(CailingResultDialog target, View source) {
    this.target = target;

    target.mCailingResultLabel = Utils.findRequiredViewAsType(source, R.id.cailing_result_label, "field 'mCailingResultLabel'", TextView.class);
    View view;
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.cailing_result_ok, "field 'mCailingResultOk' and method 'navigate'");
    target.mCailingResultOk = Utils.castView(view, R.id.cailing_result_ok, "field 'mCailingResultOk'", Button.class);
    okClickView = view;
    okClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cailing_result_nok, "field 'mCailingResultNok' and method 'navigate'");
    target.mCailingResultNok = Utils.castView(view, R.id.cailing_result_nok, "field 'mCailingResultNok'", Button.class);
    nokClickView = view;
    nokClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
    // close is bound only for clicks and is not stored in a field.
    view = Utils.findRequiredView(source, R.id.cailing_result_close, "method 'navigate'");
    closeClickView = view;
    closeClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CailingResultDialog target = this.target;
    // Clearing target first makes any second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCailingResultLabel = null;
    target.mCailingResultOk = null;
    target.mCailingResultNok = null;

    okClickView.setOnClickListener(null);
    okClickView = null;
    nokClickView.setOnClickListener(null);
    nokClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
