/*
 * Connects CailingActivity to its layout. It finds the title, WebView, mobile field and input
 * group by id and writes them into the activity's fields. It also routes clicks on page_back and
 * mobile_input_confirm to naviBack and mobileConfirm. unbind reverses all of this and may be
 * called only once.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class CailingActivity_ViewBinding implements Unbinder {
  private CailingActivity target;

  private View pageBackView;

  private View mobileConfirmView;

  @UiThread
  public CailingActivity_ViewBinding(CailingActivity target) {
    // For an activity, views are found from the window's decor view, so the content layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CailingActivity_ViewBinding(final CailingActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing from the
    // layout or the view has another type.
    target.mPageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mPageTitle'", TextView.class);
    target.mWebContent = Utils.findRequiredViewAsType(source, R.id.ad_webview, "field 'mWebContent'", WebView.class);
    target.mEtMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mEtMobile'", TextInputEditText.class);
    target.mMobileInput = Utils.findRequiredViewAsType(source, R.id.group_input, "field 'mMobileInput'", ViewGroup.class);
    pageBackView = Utils.findRequiredView(source, R.id.page_back, "method 'naviBack'");
    // DebouncingOnClickListener drops clicks that arrive before the main thread handles its next
    // message, so a quick double tap calls naviBack once.
    pageBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.naviBack();
      }
    });
    mobileConfirmView = Utils.findRequiredView(source, R.id.mobile_input_confirm, "method 'mobileConfirm'");
    mobileConfirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mobileConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CailingActivity target = this.target;
    // A second unbind throws here, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPageTitle = null;
    target.mWebContent = null;
    target.mEtMobile = null;
    target.mMobileInput = null;

    pageBackView.setOnClickListener(null);
    pageBackView = null;
    mobileConfirmView.setOnClickListener(null);
    mobileConfirmView = null;
  }
}
